// Stand-in for Firebase ML Vision's FirebaseVisionImage (outside library not served by any
// registry here): a camera frame (NV21 bytes with their metadata). For the tesseract hand-off it
// can write itself, turned upright, as an RGB image file (binary PPM), in plain Java.
package com.google.firebase.ml.vision.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FirebaseVisionImage {

    private final byte[] bytes;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        this.bytes = bytes;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(bytes, metadata);
    }

    /**
     * Writes the frame to the file as a binary PPM, converted from NV21 to RGB and turned clockwise
     * by the metadata's rotation.
     *
     * @throws IOException              when the file cannot be written
     * @throws IllegalArgumentException when the format is not NV21 or the bytes are too few
     */
    public void writeUprightPpm(File file) throws IOException {
        int w = metadata.getWidth(), h = metadata.getHeight();
        // Only NV21 is turned into pixels here, while Firebase ML Vision also takes YV12 frames.
        if (metadata.getFormat() != FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Unsupported image format " + metadata.getFormat() + ", only NV21");
        }
        if (w <= 0 || h <= 0 || bytes == null || bytes.length < w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)) {
            throw new IllegalArgumentException("NV21 frame of " + (bytes == null ? 0 : bytes.length)
                    + " bytes does not hold " + w + "x" + h + " pixels");
        }
        int turns = ((metadata.getRotation() % 4) + 4) % 4;
        int outW = turns % 2 == 0 ? w : h, outH = turns % 2 == 0 ? h : w;
        byte[] rgb = new byte[outW * outH * 3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // NV21: a full-size Y plane, then V,U pairs for each 2x2 block.
                int yy = (bytes[y * w + x] & 0xFF) - 16;
                int uv = w * h + (y / 2) * (2 * ((w + 1) / 2)) + (x / 2) * 2;
                int v = (bytes[uv] & 0xFF) - 128, u = (bytes[uv + 1] & 0xFF) - 128;
                float c = 1.164f * Math.max(yy, 0);
                int r = clamp(c + 1.596f * v), g = clamp(c - 0.813f * v - 0.391f * u), b = clamp(c + 2.018f * u);
                int ox, oy;
                switch (turns) {
                    case 1: ox = h - 1 - y; oy = x; break;
                    case 2: ox = w - 1 - x; oy = h - 1 - y; break;
                    case 3: ox = y; oy = w - 1 - x; break;
                    default: ox = x; oy = y;
                }
                int o = (oy * outW + ox) * 3;
                rgb[o] = (byte) r;
                rgb[o + 1] = (byte) g;
                rgb[o + 2] = (byte) b;
            }
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            out.write(("P6\n" + outW + " " + outH + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(rgb);
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}

// Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (outside library not served by any
// registry here): size, pixel format and rotation of a camera frame. The rotation is the number of
// quarter turns clockwise that make the frame upright; the format is an android.graphics.ImageFormat
// value, as the camera reports it.
package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

public class FirebaseVisionImageMetadata {

    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    private final int width;
    private final int height;
    private final int rotation;
    private final int format;

    private FirebaseVisionImageMetadata(int width, int height, int rotation, int format) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFormat() {
        return format;
    }

    public static class Builder {

        private int width;
        private int height;
        private int rotation = ROTATION_0;
        private int format = IMAGE_FORMAT_NV21;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(width, height, rotation, format);
        }
    }
}

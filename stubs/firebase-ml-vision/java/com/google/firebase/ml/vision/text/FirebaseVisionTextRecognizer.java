// Stand-in for Firebase ML Vision's FirebaseVisionTextRecognizer (outside library not served by any
// registry here): hands the work to Debian's tesseract command (tesseract-ocr with the slk and eng
// languages). processImage writes the frame, upright, to a temporary image, runs
// `tesseract <image> stdout -l slk+eng tsv`, reads its blocks (level 2), lines (4) and words (5)
// with their boxes, and returns a task already completed with them, or failed with the exception
// when tesseract is missing or fails. It runs on the calling thread; the task's listeners then run
// as the Task API runs them (by default on the main thread).
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionTextRecognizer {

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        try {
            return Tasks.forResult(parseTsv(runTesseract(image)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static String runTesseract(FirebaseVisionImage image) throws IOException, InterruptedException {
        File imageFile = File.createTempFile("firebase-ml-vision-", ".ppm");
        File errFile = File.createTempFile("firebase-ml-vision-", ".err");
        try {
            image.writeUprightPpm(imageFile);
            ProcessBuilder builder = new ProcessBuilder("tesseract", imageFile.getAbsolutePath(), "stdout",
                    "-l", "slk+eng", "tsv");
            builder.redirectError(errFile);
            Process process = builder.start();
            String out;
            try (InputStream in = process.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                out = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract exited with " + exit + ": "
                        + new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8).trim());
            }
            return out;
        } finally {
            imageFile.delete();
            errFile.delete();
        }
    }

    /**
     * Columns: level, page_num, block_num, par_num, line_num, word_num, left, top, width, height,
     * conf, text. Empty words, and lines and blocks left without words, are dropped.
     */
    static FirebaseVisionText parseTsv(String tsv) {
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        StringBuilder allText = new StringBuilder();

        Rect blockBox = null, lineBox = null;
        List<FirebaseVisionText.Line> lines = new ArrayList<>();
        List<FirebaseVisionText.Element> words = new ArrayList<>();

        for (String row : tsv.split("\r?\n")) {
            String[] f = row.split("\t", 12);
            if (f.length < 11 || !f[0].matches("\\d+")) continue;
            int level = Integer.parseInt(f[0]);
            int left = Integer.parseInt(f[6]), top = Integer.parseInt(f[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(f[8]), top + Integer.parseInt(f[9]));
            String text = f.length > 11 ? f[11].trim() : "";
            if (level <= 2 || level == 4) {
                endLine(lines, words, lineBox);
                words = new ArrayList<>();
                lineBox = level == 4 ? box : null;
            }
            if (level <= 2) {
                endBlock(blocks, lines, blockBox, allText);
                lines = new ArrayList<>();
                blockBox = level == 2 ? box : null;
            }
            if (level == 5 && !text.isEmpty()) {
                words.add(new FirebaseVisionText.Element(text, box));
            }
        }
        endLine(lines, words, lineBox);
        endBlock(blocks, lines, blockBox, allText);
        return new FirebaseVisionText(allText.toString(), blocks);
    }

    private static void endLine(List<FirebaseVisionText.Line> lines, List<FirebaseVisionText.Element> words, Rect box) {
        if (box == null || words.isEmpty()) return;
        StringBuilder text = new StringBuilder();
        for (FirebaseVisionText.Element word : words) {
            if (text.length() > 0) text.append(' ');
            text.append(word.getText());
        }
        lines.add(new FirebaseVisionText.Line(text.toString(), box, words));
    }

    private static void endBlock(List<FirebaseVisionText.TextBlock> blocks, List<FirebaseVisionText.Line> lines,
                                 Rect box, StringBuilder allText) {
        if (box == null || lines.isEmpty()) return;
        StringBuilder text = new StringBuilder();
        for (FirebaseVisionText.Line line : lines) {
            if (text.length() > 0) text.append('\n');
            text.append(line.getText());
        }
        blocks.add(new FirebaseVisionText.TextBlock(text.toString(), box, lines));
        if (allText.length() > 0) allText.append('\n');
        allText.append(text);
    }
}

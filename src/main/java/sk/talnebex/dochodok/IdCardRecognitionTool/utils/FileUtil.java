/*
 * Turns a detected frame into a cropped, rotated JPEG file: the bytes are first written as a
 * full-quality JPEG temp file in the activity's cache, and Utility then crops and rotates that
 * file into the final image and deletes the temp file.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    private static File createImageFile(Activity activity) throws IOException {
        if(activity == null) return null;
        // createTempFile adds its own unique digits after this timestamp prefix, so two frames
        // saved in the same second still get distinct files.
        String imageFileName = "temp-from-recognition-tool-" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String sdCardPath = activity.getCacheDir() + "/";
        return File.createTempFile(imageFileName, ".jpg", new File(sdCardPath));
    }

    private static File writeByteArrayToFile(byte[] byteArray, int width, int height, int format, Activity activity) {
        File file = null;
        try {
            file = createImageFile(activity);
            FileOutputStream outStream = new FileOutputStream(file);

            // Zero dimensions and format mean the data is already an encoded image
            if( width == 0 & height == 0 & (format == 0)){
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length)
                        .compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            } else {
                // Any other format is given to YuvImage as a raw frame, and the whole width by
                // height rectangle is encoded at quality 100.
                YuvImage yuvimage = new YuvImage(byteArray, format, width,
                        height, null);

                yuvimage.compressToJpeg(new Rect(0, 0, width, height), 100,
                        outStream);
            }


            outStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, the returned file may be null or only partly written.
        return file;
    }

    public static File getResizedFileFromByteArray(
            byte[] byteArray, int width, int height, int format, String fileName, Activity activity){
        // The 90 rotates the crop by 90 degrees, and true keeps only the middle-third strip of the
        // image.
        File resizedFile = Utility.getResizedImageFileUsingSampleSizeTemp(
                writeByteArrayToFile(byteArray, width, height, format, activity), 90,
                true, fileName, activity.getApplicationContext());

        return resizedFile;
    }
}

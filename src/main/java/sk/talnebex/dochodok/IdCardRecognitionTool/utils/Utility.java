/*
 * Image helpers for the recognition flow: a JPEG file is decoded with a memory-aware loader,
 * cropped to a vertical strip, rotated and saved to the cache, alongside small list and date
 * helpers. The loader first reads only the image bounds and picks a power-of-two sample size from
 * a target size. On OutOfMemoryError it retries with a target 100 pixels smaller, and returns null
 * once the target is 500 or below. The resize method deletes its input file once the crop succeeds
 * and returns the saved file or null.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class Utility {

    /**
     * Returns null when the bitmap is null or the stream cannot be opened; the file name is used
     * as given, so an existing cache file with that name is replaced.
     */
    private static File saveBitmap(Bitmap bitmap, String filename, Context context) {
        File saved = null;
        if (bitmap != null) {
            FileOutputStream out = null;
            try {

                String sdCardPath = context.getCacheDir() + "/";
                out = new FileOutputStream(sdCardPath +filename);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                saved = new File(sdCardPath + filename);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    private static double[] getScaledWidthAndHeight(final double IMAGE_MAX_SIZE, int width, int height) {
        double scaledHeight;
        double scaledWidth;
        // If either side is already at most the limit, both are returned unchanged, so only images
        // larger than the limit in both directions get a scaled size.
        if (width <= IMAGE_MAX_SIZE || height <= IMAGE_MAX_SIZE) {
            scaledWidth = width;
            scaledHeight = height;
        } else {
            double ratio;
            boolean widthIsLonger = width > height;
            if (widthIsLonger) {
                ratio = width / height;
                scaledWidth = IMAGE_MAX_SIZE;
                scaledHeight = height - (int) ((width - IMAGE_MAX_SIZE) / ratio);
            } else {
                ratio = height / width;
                scaledWidth = width - (height - IMAGE_MAX_SIZE) / ratio;
                scaledHeight = IMAGE_MAX_SIZE;
            }
        }
        return new double[]{scaledWidth, scaledHeight}   ;
    }

    private static Bitmap loadBitmapWithRespectToMemory(File storageFile, double IMAGE_MAX_SIZE){
        try{
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(storageFile.getAbsolutePath(), options);

            double[] wh = getScaledWidthAndHeight(IMAGE_MAX_SIZE, options.outWidth, options.outHeight);
            // A limit of zero or below means no target: the sample size stays 1, and the limit
            // becomes 1024 only to seed the retry path.
            if(IMAGE_MAX_SIZE > 0){
                options.inSampleSize = calculateInSampleSize(options, (int)wh[0], (int)wh[1]);
            } else {
                IMAGE_MAX_SIZE = 1024;
            }

            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(storageFile.getAbsolutePath(), options);
        }
        catch(OutOfMemoryError e){
            // Starting from the unlimited call: a failure at 1024 retries with 924, 824, 724, 624,
            // 524 and then 424, and a failure at 424 returns null.
            return IMAGE_MAX_SIZE > 500 ? loadBitmapWithRespectToMemory(storageFile,
                    IMAGE_MAX_SIZE-100) : null;
        }
    }

    public static File getResizedImageFileUsingSampleSizeTemp(File storageFile,
                                                              int degrees, boolean removeSuffix, String fileName, Context context) {
        Bitmap output;
        try {

            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A null bitmap from the loader makes the next line throw, and the catch below turns
            // that into a null result.
            output = loadBitmapWithRespectToMemory(storageFile, -1);

            // With removeSuffix, a width of 1200 gives x = 400 and a crop width of (1200 - 400) /
            // 2 = 400, so columns 400 to 799, the middle third, are kept at full height.
            int x = removeSuffix ? output.getWidth() / 3 : 0;
            int width = removeSuffix ? (output.getWidth() - x) / 2 : output.getWidth();
            int y = 0;
            int height = output.getHeight();

            // The matrix rotates the cropped region by degrees while it is copied; filtering is
            // off.
            Bitmap temp = Bitmap.createBitmap(output,x, y,width, height,matrix,false);

            // createBitmap can return the source bitmap itself, so the source is recycled only
            // when a new bitmap was made.
            if (output != temp)
                output.recycle();
            output = temp;

            String fileNameTemp = "image-from-recognition-tool-" + fileName + ".jpg";
            // The input file is deleted only after the crop has succeeded; if an exception occurs,
            // it stays in the cache.
            storageFile.getAbsoluteFile().delete();
            return Utility.saveBitmap(output, fileNameTemp, context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int getFileRotation(File file) throws IOException {
        final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        int rotation = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }

        return rotation;
    }
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000 by 3000 image with a 1000 by 750 target halves to 2000 by 1500. Since
        // 1500 / 1 > 750 and 2000 / 1 > 1000, the size doubles to 2. Then 1500 / 2 = 750 ends the
        // loop, so the sample size is 2.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    public static <T> ArrayList deleteDuplicatesFromList(List<T> list){
        // Passing the items through a HashSet removes those equal by equals and hashCode, but the
        // list order is not kept.
        return new ArrayList<>(new HashSet<T>(list));
    }
    public static String getFormattedDate(long dateToFormat, String format){
        // dateToFormat is in milliseconds since the epoch and is formatted in the default time
        // zone and locale.
        return new SimpleDateFormat(format).format(new Date(dateToFormat));
    }
}

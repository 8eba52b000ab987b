/*
 * Shrinks an image file so it fits inside a maximum width and height, then writes it out in a
 * chosen format and quality. compressImage opens the destination stream and delegates to
 * decodeSampledBitmapFromFile. That method reads the source bounds first, works out an
 * aspect-preserving target size, and decodes at a power-of-two sample size from
 * calculateInSampleSize. It then scales the result onto a canvas of the exact target size and
 * rotates it according to the EXIF orientation tag. For a 90-degree tag, it may also swap the old
 * height and width stored on the model file.
 */
package com.synodor.android.ImagesCompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressorImageUtil {

    private CompressorImageUtil() {
    }

    /**
     * Returns a File for destinationPath once the compressed bytes are written; any IOException
     * from opening or writing the stream reaches the caller.
     */
    static File compressImage(com.synodor.android.model.file.File file, File fileObj, float maxWidth, float maxHeight,
                              Bitmap.CompressFormat compressFormat, int quality,
                              String destinationPath) throws IOException {

        FileOutputStream out = null;
        // Missing parent directories are created first so that opening the FileOutputStream on
        // destinationPath can succeed.
        File fani = new File(destinationPath).getParentFile();
        if (!fani.exists()) {
            fani.mkdirs();
        }

        try {
            out = new FileOutputStream(destinationPath);
            decodeSampledBitmapFromFile(file, fileObj, maxWidth, maxHeight)
                    .compress(compressFormat, quality, out);
        } finally {
            // Runs whether or not decoding or compression threw, so the stream is flushed and
            // closed before any exception propagates.
            if (out != null) {
                out.flush();
                out.close();
            }
        }

        return new File(destinationPath);
    }

    static Bitmap decodeSampledBitmapFromFile(com.synodor.android.model.file.File file, File fileObj, float maxWidth,
                                              float maxHeight)
            throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: only outWidth and outHeight are filled in, so the target size can be
        // chosen before any pixels are allocated.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(fileObj.getAbsolutePath(), options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Example with max 1280x1280 and a 4000x3000 source: imgRatio 1.33 exceeds maxRatio 1, so
        // the scale is 1280/4000 = 0.32, giving 1280x960. Images already within both limits keep
        // their size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // Turns off density scaling, so the decoded size depends only on inSampleSize.
        options.inScaled = false;

        // Must come after inJustDecodeBounds is cleared, because options still holds the source
        // bounds that calculateInSampleSize reads.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        try {
            // Decodes at a power-of-two reduced size no smaller than the target. The remaining
            // downscaling happens through the canvas matrix below.
            bmp = BitmapFactory.decodeFile(fileObj.getAbsolutePath(), options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap  scaledBitmap = null;

        try {
            scaledBitmap = Bitmap
                    .createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Maps the decoded bitmap onto the target size, e.g. 300/1000 = 0.3 horizontally.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        // The source is drawn with its centre on this point and scaled about the same point, so it
        // fills the target bitmap exactly.
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        // Only the scaled copy is returned, so the decoded source is released here.
        bmp.recycle();

        ExifInterface exif;
        try {
            exif = new ExifInterface(fileObj.getAbsolutePath());
            // Orientation values follow the EXIF standard: 6, 3 and 8 mean rotate by 90, 180 and
            // 270 degrees. A missing tag yields 0, which leaves the identity matrix.
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);

                int temp_height = file.getOldHeight();
                int temp_width = file.getOldWidth();

                // After a 90-degree turn, the stored dimensions are made portrait by putting the
                // larger value in the height.
                if (temp_height < temp_width){
                    file.setOldHeight(temp_width);
                    file.setOldWidth(temp_height);
                }

            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Produces the rotated copy with filtering on. If the EXIF file cannot be read, the
            // unrotated scaled bitmap is returned instead.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Picks the largest power of two that keeps the decoded image at least as large as the
     * requested size. For 4000x3000 toward 1280x960, halves are 2000x1500: sample 1 passes, sample
     * 2 gives 1000 < 1280, so 2 is returned and the decode is 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >=
                    reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}

/*
 * Stand-in for com.android.camera.CropImage, the crop screen of the android-cropimage library,
 * which no registry serves (README, "Stand-ins"). It crops without asking: the largest centred
 * region of the source image in the requested aspect. The result holds the source (or the
 * requested output) URI and the extras cropRect (in image pixels), width and height.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getData();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        if (source != null) {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            } catch (IOException | SecurityException e) {
                bounds.outWidth = 0;
            }
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Rect crop = centredCrop(bounds.outWidth, bounds.outHeight,
                request.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 1),
                request.getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 1));
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        setResult(RESULT_OK, new Intent()
                .setData(output != null ? output : source)
                .putExtra("cropRect", crop)
                .putExtra("width", crop.width())
                .putExtra("height", crop.height()));
        finish();
    }

    /**
     * The largest rectangle of aspect aspectX:aspectY centred in a width by height image.
     */
    static Rect centredCrop(int width, int height, int aspectX, int aspectY) {
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }
}

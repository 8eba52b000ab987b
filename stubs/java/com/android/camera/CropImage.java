/*
 * Stand-in for com.android.camera.CropImage, the crop screen of the android-cropimage library,
 * which no registry serves (README, "Stand-ins"). It shows the source image in the app's
 * RoundedMaskImageView, which the user pinches and drags under a round window; OK returns the
 * square of the image inside that window: the extras cropRect (in image pixels), width and
 * height, and the source (or the requested output) URI.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class CropImage extends Activity {

    /**
     * Images are shown at most this many pixels on a side; the crop is reported in full-size
     * pixels.
     */
    private static final int MAX_SHOWN_SIDE = 2048;

    private RoundedMaskImageView imageView;
    private int imageWidth;
    private int imageHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView = new RoundedMaskImageView(this);
        imageView.setImageBitmap(bitmap);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> finishWithCrop());

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(buttons);
        setContentView(screen);
    }

    private Bitmap decode(Uri source) {
        if (source == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(imageWidth, imageHeight) / options.inSampleSize > MAX_SHOWN_SIDE) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * The window is the largest circle centred in the view; its square, mapped back through the
     * image's matrix, is the crop.
     */
    private void finishWithCrop() {
        int side = Math.min(imageView.getWidth(), imageView.getHeight());
        RectF window = new RectF((imageView.getWidth() - side) / 2f, (imageView.getHeight() - side) / 2f,
                (imageView.getWidth() + side) / 2f, (imageView.getHeight() + side) / 2f);
        Matrix viewToImage = new Matrix();
        imageView.getImageMatrix().invert(viewToImage);
        viewToImage.mapRect(window);
        float toPixels = (float) imageWidth / imageView.getDrawable().getIntrinsicWidth();
        Rect crop = new Rect(Math.round(window.left * toPixels), Math.round(window.top * toPixels),
                Math.round(window.right * toPixels), Math.round(window.bottom * toPixels));
        if (!crop.intersect(0, 0, imageWidth, imageHeight)) {
            crop.set(0, 0, imageWidth, imageHeight);
        }
        // where the window reaches past the image, the crop is the square centred in what it shows
        int cropSide = Math.min(crop.width(), crop.height());
        crop.inset((crop.width() - cropSide) / 2, (crop.height() - cropSide) / 2);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        setResult(RESULT_OK, new Intent()
                .setData(output != null ? output : getIntent().getData())
                .putExtra("cropRect", crop)
                .putExtra("width", crop.width())
                .putExtra("height", crop.height()));
        finish();
    }
}

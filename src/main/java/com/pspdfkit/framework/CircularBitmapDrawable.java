package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.utilities.DimensionUtils;

/**
 * Draws a drawable's shape cut out of a colored circle.
 */
public final class CircularBitmapDrawable extends Drawable {

    private final Bitmap circleBitmap;
    private final Paint paint;

    /**
     * Initialize.
     *
     * @param context   Android context to use for creating the circular bitmap.
     * @param toConvert Drawable to draw inside the circular bitmap.
     * @param color The color of the circle.
     */
    public CircularBitmapDrawable(@NonNull final Context context, @NonNull final Drawable toConvert, @ColorInt int color) {
        // Drawables without a bitmap are rendered at their intrinsic size, or at 1x1 when they
        // have none.
        Bitmap bitmap;

        // Grab the bitmap from the drawable. Generate it if we have to.
        if (toConvert instanceof BitmapDrawable && ((BitmapDrawable)toConvert).getBitmap() != null) {
            bitmap = ((BitmapDrawable)toConvert).getBitmap();
        } else {
            // Supports intrinsic size of > 0.
            if (toConvert.getIntrinsicWidth() > 0 && toConvert.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(
                        toConvert.getIntrinsicWidth(),
                        toConvert.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            // Draw the contents of the drawable to the bitmap.
            final Canvas bitmapCanvas = new Canvas(bitmap);
            toConvert.setBounds(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight());
            toConvert.draw(bitmapCanvas);
        }

        // Get the bitmap size.
        final int drawableWidth = bitmap.getWidth();
        final int drawableHeight = bitmap.getHeight();
        // The circle is 8dp larger than the bitmap on each side.
        final int shadowLength = DimensionUtils.dpToPx(context, 8) * 2;
        // For example, at density 2 the border is 32px in total, so a 48px-wide bitmap gives an
        // 80px square with radius 40. Only the width sets the size.
        final int shadowSize = drawableWidth + shadowLength;
        final float radius = (float)shadowSize / 2f;

        circleBitmap = Bitmap.createBitmap(shadowSize, shadowSize, Bitmap.Config.ARGB_8888);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Set bounds.
        setBounds(0, 0, shadowSize, shadowSize);

        // Setup the paint to prepare to cut the image.
        final Paint eraser = new Paint();
        eraser.setAntiAlias(true);
        // The circle uses the given color's RGB at a fixed alpha of 240.
        eraser.setColor(Color.argb(240, Color.red(color), Color.green(color), Color.blue(color)));
        // Tells the canvas to create a hole in this image.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        // Paint the circle bitmap.
        final Canvas canvas = new Canvas(circleBitmap);

        // Draw the original bitmap onto the canvas, we'll use this to cut.
        canvas.drawBitmap(bitmap, (float)(shadowSize - drawableWidth) / 2f, (float)(shadowSize - drawableHeight) / 2f, null);
        // Draw the circle; it is kept only where the bitmap is transparent, cutting the bitmap's shape out of it.
        canvas.drawCircle(radius, radius, radius, eraser);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Draw the generated circular bitmap.
        canvas.drawBitmap(circleBitmap, 0, 0, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * The intrinsic size is the square circle bitmap, not the source drawable.
     */
    @Override
    public int getIntrinsicWidth() {
        return circleBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return circleBitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

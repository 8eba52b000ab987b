package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.pspdfkit.framework.utilities.DimensionUtils;

/**
 * Draws a filled circle on top of a radial black-to-transparent gradient, with an optional icon
 * in the center and an optional ring outline.
 */
public final class RadialBadgeDrawable extends Drawable {

    /**
     * Evenly spaced stops because positions are null: opaque black at the center, half alpha
     * midway, fully transparent at the radius.
     */
    @ColorInt private static final int[] GRADIENT_COLORS = new int[]{
            ColorUtils.setAlphaComponent(Color.BLACK, 255),
            ColorUtils.setAlphaComponent(Color.BLACK, 128),
            ColorUtils.setAlphaComponent(Color.BLACK, 0)
    };

    private final Paint fillPaint = new Paint();
    private final Paint gradientPaint = new Paint();
    private final int innerInset;
    private final int contentInset;
    private final int ringInset;
    private Paint ringPaint;
    private int centerX;
    private int centerY;
    private float radius;
    private Drawable contentDrawable;

    public RadialBadgeDrawable(@NonNull Context context, @ColorInt int iconColor) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(iconColor);

        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
        gradientPaint.setDither(true);

        // Define the gradient dimensions.
        innerInset = DimensionUtils.dpToPx(context, 4);
        // Content sits 16dp inside the edge. At 2x density a 48px radius leaves a 16px half-side,
        // which is a 32px icon box.
        contentInset = innerInset + DimensionUtils.dpToPx(context, 12);
        // The ring path sits 8dp inside the edge, with the 3dp stroke centered on that path.
        ringInset = innerInset + DimensionUtils.dpToPx(context, 4);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 3));
        // Transparent means no ring; draw skips the ring for exactly this color.
        ringPaint.setColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw the round radial gradient background.
        canvas.drawCircle(centerX, centerY, radius, gradientPaint);
        // Inset by 4dp so an outer band of the gradient stays visible around the fill.
        canvas.drawCircle(centerX, centerY, radius - innerInset, fillPaint);

        // Render the icon if set on top of the gradient.
        if (contentDrawable != null) {
            contentDrawable.draw(canvas);
        }

        // Render the ring around on top if a non-transparent color was set.
        if (ringPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, radius - ringInset, ringPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        centerX = bounds.centerX();
        centerY = bounds.centerY();
        // The smaller half-side keeps the circle inside non-square bounds; 100x60 gives a radius
        // of 30.
        radius = Math.min(bounds.width() / 2.0f, bounds.height() / 2.0f);

        // Make the gradient span the entire circle.
        gradientPaint.setShader(new RadialGradient(centerX, centerY, radius, GRADIENT_COLORS, null, Shader.TileMode.CLAMP));

        // Make the content span a small area in the center of the gradient.
        if (contentDrawable != null) {
            int dimension = (int) (radius - contentInset);
            contentDrawable.setBounds(centerX - dimension, centerY - dimension, centerX + dimension, centerY + dimension);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because the gradient fades out and the corners outside the circle stay
        // empty.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Do nothing.
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Do nothing.
    }

    /**
     * Sets the content drawable being displayed inside the badge.
     *
     * @param drawable The content drawable.
     */
    public void setContentDrawable(@NonNull Drawable drawable) {
        contentDrawable = drawable;

        // Before the first bounds change the center and radius are zero; onBoundsChange recomputes
        // these bounds.
        int dimension = (int) (radius - contentInset);
        drawable.setBounds(centerX - dimension, centerY - dimension, centerX + dimension, centerY + dimension);
        invalidateSelf();
    }

    /**
     * Sets the color of the circular ring drawn around the badge center.
     *
     * @param ringColor The new ring color. Transparent means there's no ring.
     */
    public void setRingColor(@ColorInt int ringColor) {
        ringPaint.setColor(ringColor);
        invalidateSelf();
    }
}

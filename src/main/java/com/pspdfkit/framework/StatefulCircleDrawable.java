/*
 * Draws a stack of concentric circles centered on the bounds' size: a knob disc that is white when
 * enabled and gray when not, the fill color over it, and an optional stroke ring. Alpha, color
 * filter, enabled state and bounds are kept in fields. Every change to them goes through
 * updatePaints, which rebuilds the fill from scratch. Fill colors below full alpha use a
 * checkerboard shader sized by the bounds width.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.framework.utilities.DimensionUtils;

/**
 * Color circle drawable with an optional border ring.
 */
public final class StatefulCircleDrawable extends Drawable {
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final Paint knobPaint;
    private final float radius;
    private final float strokeRadius;
    @ColorInt private final int color;
    @ColorInt private final int fillColor;
    private int alpha = 255;
    @Nullable private ColorFilter colorFilter;
    private boolean enabled = true;
    @Nullable private CheckerboardShaderFactory shaderFactory;

    /**
     * Create a color circle drawable.
     *
     * @param context Android context to configure the drawable with.
     * @param color Color of the border.
     */
    @NonNull
    public static StatefulCircleDrawable create(@NonNull final Context context, @ColorInt final int color) {
        // Ring only: a transparent fill with zero radius, and a 2dp stroke at 9dp.
        return new StatefulCircleDrawable(context, color, Color.TRANSPARENT, 0.0f, 9.0f, 2.0f);
    }

    public static StatefulCircleDrawable create(@NonNull Context context, @ColorInt int color, @ColorInt int fillColor) {
        // An 8dp fill disc inside a 1dp ring at 10dp.
        return new StatefulCircleDrawable(context, color, fillColor, 8.0f, 10.0f, 1.0f);
    }

    public static StatefulCircleDrawable create(@NonNull Context context, @ColorInt int color, @ColorInt int fillColor, float radius, float strokeRadius, float strokeWidth) {
        return new StatefulCircleDrawable(context, color, fillColor, radius, strokeRadius, strokeWidth);
    }

    /**
     * Initialize.
     *
     * @param context Android context to configure the drawable with.
     * @param color Color of the border.
     */
    private StatefulCircleDrawable(@NonNull Context context, @ColorInt int color, @ColorInt int fillColor, float radius, float strokeRadius, float strokeWidth) {
        this.color = color;
        this.fillColor = fillColor;
        fillPaint = new Paint();
        strokePaint = new Paint();
        knobPaint = new Paint();
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DimensionUtils.dpToPx(context, strokeWidth));
        strokePaint.setAntiAlias(true);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(Color.WHITE);
        // Radii are stored in pixels; the stroke width above is converted the same way.
        this.radius = DimensionUtils.dpToPx(context, radius);
        this.strokeRadius = DimensionUtils.dpToPx(context, strokeRadius);
        // A transparent fill, as from the first factory, also takes this path, since its alpha is
        // 0.
        if (Color.alpha(fillColor) != 255) {
            shaderFactory = new CheckerboardShaderFactory(context);
        }
        updatePaints();
    }

    private void updatePaints() {
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        if (shaderFactory == null) {
            fillPaint.setColor(fillColor);
        } else {
            // Tile size follows the current bounds width, so the shader must be rebuilt whenever
            // the bounds change.
            fillPaint.setShader(shaderFactory.createShader(getBounds().width(), fillColor));
        }
        fillPaint.setAlpha(alpha);
        fillPaint.setColorFilter(colorFilter);
        // Setting alpha on the stroke paint replaces the alpha of the border color.
        strokePaint.setAlpha(alpha);
        knobPaint.setColor(enabled ? Color.WHITE : Color.GRAY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        final int width = getBounds().width();
        final int height = getBounds().height();
        // The center is half the bounds' width and height, measured from the canvas origin.
        final float centerX = width / 2.0f;
        final float centerY = height / 2.0f;

        // The knob sits 1px inside the fill circle, so a translucent fill shows it beneath while
        // the fill covers its edge.
        canvas.drawCircle(centerX, centerY, radius - 1.0f, knobPaint);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // A zero or negative stroke radius skips the ring.
        if (strokeRadius > 0) {
            canvas.drawCircle(centerX, centerY, strokeRadius, strokePaint);
        }
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        updatePaints();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        updatePaints();
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Only the fill is filtered; the field lets later rebuilds reapply the filter.
        this.colorFilter = colorFilter;
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean result = false;

        boolean foundEnabledState = false;
        // Enabled means state_enabled appears in the set; the result is true only when that flips,
        // telling the framework to redraw.
        for (final int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                foundEnabledState = true;
                break;
            }
        }
        if (foundEnabledState != enabled) {
            result = true;
        }
        enabled = foundEnabledState;
        updatePaints();

        return result;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Required for the framework to deliver state changes to onStateChange.
        return true;
    }
}

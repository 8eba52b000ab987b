/*
 * A gradient drawable with a solid fill, initial bounds of width by height, and a border taking
 * the paint's color and truncated stroke width.
 */
package com.pspdfkit.framework;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

/**
 * A gradient drawable with stroke paint.
 */
public final class PaintedGradientDrawable extends GradientDrawable {
    public PaintedGradientDrawable(int color, int width, int height, Paint paint) {
        setColor(color);
        setBounds(0, 0, width, height);
        setStroke((int) paint.getStrokeWidth(), paint.getColor());
    }
}

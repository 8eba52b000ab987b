/*
 * A gradient drawable with a fill color and a half-width border, shifted sideways by the offset
 * paint's stroke width when drawn. Without canvas translation, it resizes itself on every draw to
 * the canvas clip, inset on all sides and moved horizontally. With canvas translation, it gets
 * 15px rounded corners and is drawn through a temporarily translated canvas.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import androidx.annotation.NonNull;

public final class OffsetGradientDrawable extends GradientDrawable {

    private final int offsetAmount;
    private final boolean useCanvasTranslation;
    private final boolean offsetLeft;
    private final boolean offsetRight;

    public OffsetGradientDrawable(int color, int width, int height,
                                  Paint borderPaint,
                                  Paint offsetPaint,
                                  boolean useCanvasTranslation,
                                  boolean offsetLeft,
                                  boolean offsetRight) {
        offsetAmount = (int)offsetPaint.getStrokeWidth();
        this.useCanvasTranslation = useCanvasTranslation;
        this.offsetLeft = offsetLeft;
        this.offsetRight = offsetRight;
        setColor(color);
        setBounds(0, 0, width, height);
        if (useCanvasTranslation) {
            setCornerRadius(15);
        }
        // Integer-halves the truncated stroke width, so a 5.5 width gives a 2px border.
        setStroke((int)borderPaint.getStrokeWidth() / 2, borderPaint.getColor());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!useCanvasTranslation) {
            Rect rect = new Rect(canvas.getClipBounds());
            // A 0,0,100,40 clip with offset 4 becomes 4,4,96,36, then 0,4,92,36 with offsetLeft;
            // setting both flags cancels the shift.
            rect.inset(offsetAmount, offsetAmount);
            if (offsetLeft) {
                rect.offset(-offsetAmount, 0);
            }
            if (offsetRight) {
                rect.offset(+offsetAmount, 0);
            }
            setBounds(rect);
        } else {
            canvas.save();
            if (offsetLeft) {
                canvas.translate(-offsetAmount, 0);
            }
            if (offsetRight) {
                canvas.translate(+offsetAmount, 0);
            }
        }
        super.draw(canvas);
        if (useCanvasTranslation) {
            canvas.restore();
        }
    }
}

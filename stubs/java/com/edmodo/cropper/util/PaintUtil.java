/*
 * Stand-in for com.edmodo.cropper's PaintUtil in the version the app was written against
 * (Resources, stroke widths divided by the view's scale, a base overlay), which no registry
 * serves (README, "Stand-ins"). Widths are in dp; the overlays darken, the lines are light.
 */
package com.edmodo.cropper.util;

import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;

public class PaintUtil {

    private static final int LINE_COLOR = 0xAAFFFFFF;

    private static Paint stroke(Resources resources, float widthDp, int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
                resources.getDisplayMetrics()));
        return paint;
    }

    private static Paint fill(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    /** The crop window's border, 1dp at scale 1. */
    public static Paint newBorderPaint(Resources resources, float scale) {
        Paint paint = stroke(resources, 1, LINE_COLOR);
        paint.setStrokeWidth(paint.getStrokeWidth() / scale);
        return paint;
    }

    /** The rule-of-thirds lines inside the window. */
    public static Paint newGuidelinePaint(Resources resources) {
        return stroke(resources, 1, LINE_COLOR);
    }

    /** The darkening outside the crop window. */
    public static Paint newSurroundingAreaOverlayPaint(Resources resources) {
        return fill(0x80000000);
    }

    /** The lighter darkening laid over the whole view, under the surrounding overlay. */
    public static Paint newBaseOverlayPaint(Resources resources) {
        return fill(0x33000000);
    }

    /** The window's corner marks, 3dp at scale 1, opaque white. */
    public static Paint newCornerPaint(Resources resources, float scale) {
        Paint paint = stroke(resources, 3, 0xFFFFFFFF);
        paint.setStrokeWidth(paint.getStrokeWidth() / scale);
        return paint;
    }
}

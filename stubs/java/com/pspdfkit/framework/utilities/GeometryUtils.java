// Stand-in for the PDF SDK's internal geometry helpers.
package com.pspdfkit.framework.utilities;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.List;

public final class GeometryUtils {
    private GeometryUtils() { }

    public static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }
    public static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    public static boolean areNearlyEqual(float a, float b) { return Math.abs(a - b) < 0.001f; }

    /** Largest power of two not above the ratio, for BitmapFactory's inSampleSize. */
    public static int computeSampleSize(int ratio) { return ratio <= 1 ? 1 : Integer.highestOneBit(ratio); }

    public static RectF unionBoundingBoxes(List<RectF> rects) {
        RectF union = new RectF();
        for (RectF r : rects) union.union(r);
        return union;
    }

    /** Intersection of the lines through (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4), or null if parallel. */
    public static PointF intersectLines(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (d == 0f) return null;
        float a = x1 * y2 - y1 * x2;
        float b = x3 * y4 - y3 * x4;
        return new PointF((a * (x3 - x4) - (x1 - x2) * b) / d, (a * (y3 - y4) - (y1 - y2) * b) / d);
    }
}

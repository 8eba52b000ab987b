// Stand-in for the PDF SDK's internal drawing and rectangle helpers.
package com.pspdfkit.framework.utilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class RectUtils {
    private RectUtils() { }

    public static void transformPath(Path src, Path dst, Matrix matrix) { src.transform(matrix, dst); }
    public static void drawRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) { canvas.drawRect(left, top, right, bottom, paint); }

    public static PointF getCenter(RectF rect) { return new PointF(rect.centerX(), rect.centerY()); }

    /** PDF rectangles are y-up: top is above bottom. */
    public static RectF createRect(float x, float y, float width, float height) { return new RectF(x, y, x + width, y - height); }
    public static RectF createCenteredRect(float cx, float cy, float width, float height) {
        return new RectF(cx - width / 2, cy + height / 2, cx + width / 2, cy - height / 2);
    }

    public static void clampToBounds(RectF rect, RectF bounds) { constrainToBounds(rect, bounds); }

    /** Moves rect inside bounds (both y-up), keeping its size where it fits. */
    public static void constrainToBounds(RectF rect, RectF bounds) {
        float dx = 0, dy = 0;
        if (rect.left < bounds.left) dx = bounds.left - rect.left; else if (rect.right > bounds.right) dx = bounds.right - rect.right;
        if (rect.bottom < bounds.bottom) dy = bounds.bottom - rect.bottom; else if (rect.top > bounds.top) dy = bounds.top - rect.top;
        rect.offset(dx, dy);
    }

    public static int invertColor(int color) { return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color)); }

    public static int adjustColor(int color, boolean toGrayscale, boolean invertColors) {
        if (toGrayscale) {
            int gray = (int) (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color));
            color = Color.argb(Color.alpha(color), gray, gray, gray);
        }
        return invertColors ? invertColor(color) : color;
    }

    public static List<RectF> copyRects(List<RectF> rects) {
        List<RectF> copy = new ArrayList<>(rects.size());
        for (RectF r : rects) copy.add(new RectF(r));
        return copy;
    }
}

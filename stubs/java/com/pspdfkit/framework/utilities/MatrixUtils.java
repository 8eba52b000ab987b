// Stand-in for the PDF SDK's internal matrix helpers.
package com.pspdfkit.framework.utilities;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.utils.Size;

import java.util.List;

public final class MatrixUtils {
    private MatrixUtils() { }

    private static Matrix inverse(Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return inverse;
    }

    public static void mapPoint(PointF point, Matrix matrix) { mapPoint(point, point, matrix); }

    public static void mapPoint(PointF src, PointF dst, Matrix matrix) {
        float[] pts = {src.x, src.y};
        matrix.mapPoints(pts);
        dst.set(pts[0], pts[1]);
    }

    public static void mapPointInverse(PointF point, Matrix matrix) { mapPoint(point, point, inverse(matrix)); }
    public static void mapPoints(List<PointF> points, Matrix matrix) { for (PointF p : points) mapPoint(p, matrix); }
    public static void mapPointsInverse(List<PointF> points, Matrix matrix) { mapPoints(points, inverse(matrix)); }
    public static void toPdfPoint(PointF point, Matrix pdfToView) { mapPointInverse(point, pdfToView); }
    public static void convertViewPointToPdfPoint(PointF point, Matrix pdfToView) { mapPointInverse(point, pdfToView); }
    public static void mapRect(RectF rect, Matrix matrix) { matrix.mapRect(rect); }
    public static void mapRect(RectF src, RectF dst, Matrix matrix) { matrix.mapRect(dst, src); }
    public static void mapRectInverse(RectF rect, Matrix matrix) { inverse(matrix).mapRect(rect); }
    public static void mapRectInverse(RectF src, RectF dst, Matrix matrix) { inverse(matrix).mapRect(dst, src); }

    /** View rectangles are y-down, PDF rectangles y-up: the result keeps top above bottom in PDF terms. */
    public static void convertViewRectToPdfRect(RectF rect, Matrix pdfToView) {
        mapRectInverse(rect, pdfToView);
        float top = rect.top;
        rect.top = rect.bottom;
        rect.bottom = top;
    }

    public static float scaleValue(float value, Matrix matrix) { return mapLength(value, matrix); }

    public static float mapLength(float length, Matrix matrix) { return matrix.mapRadius(length); }

    public static Size toPdfSize(float length, Matrix pdfToView) {
        float pdf = mapLength(length, inverse(pdfToView));
        return new Size(pdf, pdf);
    }
}

/*
 * Records freehand ink both as lists of points and as one Path that is drawn. updateFromPoint
 * extends the live stroke with a quadratic segment per point, while setStrokes replaces all
 * strokes and rebuilds the path from SplineBuilder splines. The strokes list always ends with the
 * current stroke. drawContent draws one-point strokes as dots, then the path scaled by zoomScale.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.pspdfkit.framework.utilities.RectUtils;

import java.util.ArrayList;
import java.util.List;

public final class InkDrawable extends BaseDrawable {

    /**
     * Set by setStrokes and updateFromPoint; only clearDirty resets it.
     */
    private boolean dirty;

    private final List<List<PointF>> strokes = new ArrayList<>();

    /**
     * Reused on every zoomed draw so no path or matrix is allocated per frame.
     */
    private final Path scaledPath = new Path();
    private final Matrix scaleMatrix = new Matrix();

    private List<PointF> currentStroke = new ArrayList<>(500);

    private Path strokePath = new Path();

    public InkDrawable(final int color, final float width, final float opacity) {
        super(color, width, opacity);

        // The live stroke is in strokes from the start, so points added later appear in
        // getStrokes.
        strokes.add(currentStroke);
    }

    public InkDrawable() {
        this(Color.TRANSPARENT, 1.0f, 1.0f);
    }

    public final void setStrokes(final List<List<PointF>> strokes) {
        this.strokes.clear();
        this.dirty = true;
        strokePath.reset();
        this.strokes.addAll(strokes);
        // A fresh list follows the given strokes, so the next updateFromPoint begins with a moveTo
        // instead of joining the last stroke.
        currentStroke = new ArrayList<>(500);
        this.strokes.add(currentStroke);

        for (List<PointF> points : strokes) {
            // Strokes under two points are skipped because SplineBuilder throws for them;
            // drawContent draws lone points as dots.
            if (points.size() >= 2) {
                SplineBuilder.addSplineToPath(strokePath, points);
            }
        }
    }

    @Override
    public final void updateFromPoint(final PointF point, Matrix docMatrix, float zoomScale) {
        dirty = true;
        if (currentStroke.isEmpty()) {
            strokePath.moveTo(point.x, point.y);
        } else {
            // Build a Bézier curve based on the lastly added point as the starting point and
            // the new point as the end point should the new point be added to the stroke.
            final PointF lastPoint = currentStroke.get(currentStroke.size() - 1);
            // With last point (0,0) and new point (10,4) the segment ends at (5,2), so the path
            // trails the newest point by half a segment.
            strokePath.quadTo(lastPoint.x,
                    lastPoint.y,
                    (lastPoint.x + point.x) / 2.0f,
                    (lastPoint.y + point.y) / 2.0f);
        }
        // The caller's PointF object is stored, not a copy.
        currentStroke.add(point);
    }

    @Override
    protected final void applyPaint(final Paint strokePaint, final Paint fillPaint, Matrix docMatrix, float zoomScale) {
        super.applyPaint(strokePaint, fillPaint, docMatrix, zoomScale);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Round caps and joins, and no dash left on the shared paint by another drawable.
        strokePaint.setPathEffect(null);
    }

    @Override
    protected final void drawContent(final Canvas canvas, final Paint strokePaint, final Paint fillPaint, final float zoomScale) {
        // Strokes with a single point are drawn as points.
        for (List<PointF> stroke : strokes) {
            if (stroke.size() == 1) {
                PointF p = stroke.get(0);
                // Scaled by zoomScale to match the path, which is scaled the same way below.
                canvas.drawPoint(p.x * zoomScale, p.y * zoomScale, strokePaint);
            }
        }

        if (!strokePath.isEmpty()) {
            if (zoomScale == 1.0f) {
                canvas.drawPath(strokePath, strokePaint);
            } else {
                scaleMatrix.setScale(zoomScale, zoomScale);
                RectUtils.transformPath(strokePath, scaledPath, scaleMatrix);
                canvas.drawPath(scaledPath, strokePaint);
            }
        }
    }

    public final List<List<PointF>> getStrokes() {
        return strokes;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final void clearDirty() {
        dirty = false;
    }
}

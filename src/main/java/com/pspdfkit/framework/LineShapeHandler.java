/*
 * Builds and updates a two-point LineAnnotation from a LineModel. The endpoints are the first two
 * of the model's points after mapping into annotation space, and any further points are ignored.
 * Style, line ends included, comes from the inherited updateStyle, and reading an annotation back
 * into the model is left to the inherited isHitWithin.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;
import java.util.Objects;

/**
 * Handler for the line object and creation mode.
 */
public final class LineShapeHandler extends AbstractPolylineShapeHandler<LineModel> {

    public LineShapeHandler() {
        super(new LineModel());
    }

    public LineShapeHandler(@ColorInt int color, @ColorInt int fillColor, float width, float alpha,
                            BorderStylePreset borderStylePreset,
                            Pair<LineEndType, LineEndType> lineEnds) {
        super(new LineModel(color, fillColor, width, alpha, borderStylePreset, lineEnds));
    }

    @Override
    public final Annotation findAnnotation(int pageIndex, @NonNull Matrix matrix, float pageScale) {
        final PointF pointA = getStartPoint(matrix, pageScale);
        final PointF pointB = getEndPoint(matrix, pageScale);
        // Both getters return null together, since each does so only for fewer than two points.
        if (pointA == null || pointB == null) {
            return null;
        }
        LineAnnotation lineAnnotation = new LineAnnotation(pageIndex, pointA, pointB);
        updateStyle(lineAnnotation);
        return lineAnnotation;
    }

    @Override
    public final boolean isHit(@NonNull Annotation annotation, @NonNull Matrix matrix, float pageScale) {
        // A wrong annotation type throws rather than returning false.
        if (!(annotation instanceof LineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a LineAnnotation to this shape.");
        }

        final PointF pointA = getStartPoint(matrix, pageScale);
        final PointF pointB = getEndPoint(matrix, pageScale);
        if (pointA == null || pointB == null) {
            return false;
        }

        boolean changed = false;
        final LineAnnotation lineAnnotation = (LineAnnotation) annotation;

        Pair<PointF, PointF> points = lineAnnotation.getPoints();
        // A difference in either endpoint rewrites both.
        if (!Objects.equals(points.first, pointA) || !Objects.equals(points.second, pointB)) {
            changed = true;
            lineAnnotation.setPoints(pointA, pointB);
        }
        // Style is written even when the points were already equal.
        changed |= updateStyle(annotation);

        return changed;
    }

    private PointF getStartPoint(Matrix matrix, float pageScale) {
        final List<PointF> scaledPoints = getScaledPoints(matrix, pageScale);
        // Fewer than two points gives no line.
        if (scaledPoints.size() < 2) {
            return null;
        }
        return scaledPoints.get(0);
    }

    private PointF getEndPoint(Matrix matrix, float pageScale) {
        final List<PointF> scaledPoints = getScaledPoints(matrix, pageScale);
        if (scaledPoints.size() < 2) {
            return null;
        }
        // This is index 1, not the last point: with three points the end is the second one.
        return scaledPoints.get(1);
    }
}

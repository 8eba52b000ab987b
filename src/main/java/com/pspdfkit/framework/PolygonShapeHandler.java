/*
 * Builds and updates a PolygonAnnotation from a point shape. Points are mapped into annotation
 * space by getScaledPoints, and the inherited updateStyle copies colour, width, fill and border
 * style, with no line ends involved.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

public final class PolygonShapeHandler extends PointsShapeHandler<PolylineShape> {

    public PolygonShapeHandler() {
        super(new PolylineShape());
    }

    public PolygonShapeHandler(@ColorInt int color, @ColorInt int fillColor, float width, float alpha,
                               BorderStylePreset borderStylePreset) {
        super(new PolylineShape(color, fillColor, width, alpha, borderStylePreset));
    }

    @Override
    public final Annotation findAnnotation(int pageIndex, @NonNull Matrix matrix, float pageScale) {
        final List<PointF> scaledPoints = getScaledPoints(matrix, pageScale);
        // Fewer than two points yields no annotation.
        if (scaledPoints.size() < 2) {
            return null;
        }

        PolygonAnnotation polygon = new PolygonAnnotation(pageIndex, scaledPoints);
        updateStyle(polygon);
        return polygon;
    }

    @Override
    public final boolean isHit(@NonNull Annotation annotation, @NonNull Matrix matrix, float pageScale) {
        if (!(annotation instanceof PolygonAnnotation)) {
            // A wrong type throws instead of reporting no change.
            throw new IllegalArgumentException("You need to pass a PolygonAnnotation to this shape.");
        }

        boolean changed = false;
        final List<PointF> scaledPoints = getScaledPoints(matrix, pageScale);
        if (scaledPoints.size() < 2) {
            // Too few points leaves the annotation untouched, its style included.
            return false;
        }

        PolygonAnnotation polygon = (PolygonAnnotation) annotation;

        if (!polygon.getPoints().equals(scaledPoints)) {
            changed = true;
            polygon.setPoints(scaledPoints);
        }

        changed |= updateStyle(annotation);

        return changed;
    }
}

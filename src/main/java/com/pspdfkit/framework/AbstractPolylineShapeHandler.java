/*
 * Builds and syncs polyline annotations from a drawable that has points and two line ends, for
 * handlers whose shape type extends LineEndsShape. In the shape-to-annotation direction
 * (findAnnotation, isHit), shape points are mapped into annotation space and then updateStyle
 * runs, adding line ends to the inherited colour, width and border copying. In the
 * annotation-to-shape direction (isHitWithin), the parents first pull style and points, then line
 * ends are pulled here. Fewer than two points means no annotation is created and none is changed.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;
import com.pspdfkit.framework.utilities.AnnotationUtils;

import java.util.List;
import java.util.Objects;

abstract class AbstractPolylineShapeHandler<ShapeDelegate extends LineEndsShape> extends PointsShapeHandler<ShapeDelegate> {

    public AbstractPolylineShapeHandler(ShapeDelegate model) {
        super(model);
    }

    @Override
    public Annotation findAnnotation(int pageIndex, @NonNull Matrix matrix, float pageScale) {
        final List<PointF> scaledPoints = getScaledPoints(matrix, pageScale);
        // Fewer than two points cannot form a polyline, so no annotation is created.
        if (scaledPoints.size() < 2) {
            return null;
        }

        PolylineAnnotation polyline = new PolylineAnnotation(pageIndex, scaledPoints);
        // The new annotation starts with default style; this copies the shape's colour, width,
        // border and line ends onto it.
        updateStyle(polyline);
        return polyline;
    }

    @Override
    public boolean isHit(@NonNull Annotation annotation, @NonNull Matrix matrix, float pageScale) {
        // Only the annotation's type is checked here; a wrong type is treated as a caller error
        // and throws instead of returning false.
        if (!(annotation instanceof PolylineAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolylineAnnotation to this shape.");
        }

        boolean changed = false;
        final List<PointF> scaledPoints = getScaledPoints(matrix, pageScale);
        // With fewer than two points the annotation is left untouched, its style included.
        if (scaledPoints.size() < 2) {
            return false;
        }

        PolylineAnnotation polyline = (PolylineAnnotation) annotation;
        // Points are replaced only on a difference, so the return value reports a real change.
        if (!polyline.getPoints().equals(scaledPoints)) {
            changed = true;
            polyline.setPoints(scaledPoints);
        }

        changed |= updateStyle(annotation);

        return changed;
    }

    @Override
    protected final boolean updateStyle(@NonNull Annotation annotation) {
        boolean changed = super.updateStyle(annotation);

        Pair<LineEndType, LineEndType> lineEnds = AnnotationUtils.getLineEnds(annotation);
        Pair<LineEndType, LineEndType> modelLineEnds = shape.getLineEnds();
        // The pairs are compared whole, so a difference in either end rewrites both ends; a null
        // end on the shape is written as LineEndType.NONE, so a model pair (null, X) becomes
        // (NONE, X) on the annotation.
        if (!Objects.equals(lineEnds, modelLineEnds)) {
            changed |= AnnotationUtils.setLineEnds(annotation,
                modelLineEnds.first != null ? modelLineEnds.first : LineEndType.NONE,
                modelLineEnds.second != null ? modelLineEnds.second : LineEndType.NONE);
        }

        return changed;
    }

    @Override
    public boolean isHitWithin(Annotation annotation, Matrix matrix, float pageScale,
                               boolean markAsDirty) {
        boolean changed = super.isHitWithin(annotation, matrix, pageScale, markAsDirty);

        Pair<LineEndType, LineEndType> lineEnds = AnnotationUtils.getLineEnds(annotation);
        // A null pair from the annotation is ignored, so the shape keeps its current ends rather
        // than losing them.
        if (!Objects.equals(lineEnds, shape.getLineEnds()) && lineEnds != null) {
            changed = true;
            shape.setLineEnds(lineEnds);
        }

        return changed;
    }

    @Override
    public boolean matchesStyle(int color, int fillColor, float width, BorderStyle style,
                                final BorderEffect effect, final float intensity,
                                List<Integer> dashArray, float alpha,
                                Pair<LineEndType, LineEndType> lineEnds) {
        // The parent compares every style value except lineEnds, so the ends are checked here.
        return super.matchesStyle(color, fillColor, width, style, effect, intensity, dashArray, alpha, lineEnds)
                && Objects.equals(shape.getLineEnds(), lineEnds);
    }
}

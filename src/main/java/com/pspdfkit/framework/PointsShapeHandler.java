/*
 * Handles shapes made of a list of points, moving them between the drawable and an annotation.
 * isHitWithin reads the annotation's points, maps them into the drawable's page-scale space and
 * stores them. getScaledPoints does the reverse for subclasses that build or update annotations. A
 * hash of the last points read avoids remapping unchanged input, and updateFromPoint clears that
 * hash so the next read compares again.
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
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PointsShapeHandler<ShapeDelegate extends PointShape> extends FillableShapeHandler<ShapeDelegate> {

    /**
     * Hash of the annotation points last read; zero means none is remembered, so the next
     * isHitWithin remaps.
     */
    private int lastPointsHash;

    PointsShapeHandler(ShapeDelegate shape) {
        super(shape);
    }

    @Override
    public final void updateFromPoint(@NonNull PointF locationInView, @NonNull Matrix matrix, float pageScale) {
        // Touch input changes the shape's points, so the remembered hash no longer reflects them.
        lastPointsHash = 0;
        super.updateFromPoint(locationInView, matrix, pageScale);
    }

    @Override
    public boolean isHitWithin(Annotation annotation, Matrix matrix, float pageScale, boolean markAsDirty) {
        boolean changed = super.isHitWithin(annotation, matrix, pageScale, markAsDirty);

        final List<PointF> polylinePoints = AnnotationUtils.getPoints(annotation);
        final int polylinePointsHash = polylinePoints.hashCode();
        // An equal hash skips the whole mapping and comparison; the new hash is stored even if the
        // points end up not being set.
        if (lastPointsHash != polylinePointsHash) {
            lastPointsHash = polylinePointsHash;

            // Applies matrix and then divides by pageScale: with an identity matrix and pageScale
            // 2, (20, 10) becomes (10, 5).
            final Matrix translation = new Matrix(matrix);
            float inverse = 1.0f / pageScale;
            translation.postScale(inverse, inverse);

            List<PointF> polylinePointsInPageScale = new ArrayList<>(polylinePoints.size());
            for (PointF point : polylinePoints) {
                PointF pointI = new PointF();
                MatrixUtils.mapPoint(point, pointI, translation);
                polylinePointsInPageScale.add(pointI);
            }

            // Check that the points aren't the same as other points
            List<PointF> shapePoints = shape.getPoints();
            // A shape with fewer than two points is always overwritten, even by an equal list.
            if (shapePoints.size() < 2 || !polylinePointsInPageScale.equals(shapePoints)) {
                changed = true;
                shape.setPoints(polylinePointsInPageScale);

                if (markAsDirty) {
                    // finish is called only when the caller asked for the shape to be marked as
                    // changed.
                    shape.finish();
                }
            }
        }

        return changed;
    }

    @NonNull
    protected final List<PointF> getScaledPoints(@NonNull Matrix matrix, float pageScale) {
        // Inverse of the mapping in isHitWithin: multiply by pageScale, then map through the
        // inverse of matrix, so (10, 5) with identity and scale 2 gives (20, 10). New points are
        // returned, leaving the shape's own points unchanged.
        List<PointF> scaledPoints = new ArrayList<>(shape.getPoints().size());
        for (PointF point : shape.getPoints()) {
            PointF scaledPoint = new PointF();
            scaledPoint.set(point.x * pageScale, point.y * pageScale);
            MatrixUtils.mapPointInverse(scaledPoint, matrix);
            scaledPoints.add(scaledPoint);
        }
        return scaledPoints;
    }

    public final void setClosed(boolean closed) {
        shape.setReplaceLastPoint(closed);
    }

    public final void clearPoints() {
        shape.removeLastPoint();
    }

    public final void notifyChanged() {
        shape.finish();
    }

    /**
     * The lineEnds argument is not compared here; AbstractPolylineShapeHandler adds that check.
     * Floats are compared exactly.
     */
    public boolean matchesStyle(int color, int fillColor, float width, BorderStyle style,
                                final BorderEffect effect, final float intensity,
                                List<Integer> dashArray, float alpha,
                                Pair<LineEndType, LineEndType> lineEnds) {
        return shape.getColor() == color
            && shape.getBorderColor() == fillColor
            && shape.getStrokeWidth() == width
            && shape.getBorderStyle() == style
            && shape.getBorderEffect() == effect
            && shape.getBorderEffectIntensity() == intensity
            && Objects.equals(shape.getDashArray(), dashArray)
            && shape.getOpacity() == alpha;
    }
}

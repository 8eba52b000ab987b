/*
 * Creates and updates square or circle annotations from a rectangle shape, according to the
 * shape's kind. The rectangle is kept in page-scale space. findAnnotation and isHit map it into
 * annotation space with getScaledBounds, while isHitWithin maps the annotation's bounding box back
 * and stores it before syncing style. A rectangle with no width or height produces no annotation
 * and leaves an existing annotation's bounds as they are.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public final class RectShapeHandler extends FillableShapeHandler<RectOrOvalShape> {

    public RectShapeHandler(@NonNull RectOrOvalShape.ShapeKind shapeKind) {
        super(new RectOrOvalShape(shapeKind));
    }

    public RectShapeHandler(@ColorInt int borderColor, @ColorInt int fillColor, float borderWidth, float opacity,
                            BorderStylePreset borderStylePreset,
                            RectOrOvalShape.ShapeKind shapeKind) {
        super(new RectOrOvalShape(borderColor, fillColor, borderWidth, opacity, borderStylePreset, shapeKind));
    }

    @Override
    public final Annotation findAnnotation(int pageIndex, @NonNull Matrix matrix, float pageScale) {
        RectF region = getScaledBounds(matrix, pageScale);
        if (region == null) {
            return null;
        }

        ShapeAnnotation annotation = null;
        // Any kind other than SQUARE or CIRCLE leaves the annotation null, and null is returned.
        if (shape.getShapeKind() == RectOrOvalShape.ShapeKind.SQUARE) {
            annotation = new SquareAnnotation(pageIndex, region);
        } else if (shape.getShapeKind() == RectOrOvalShape.ShapeKind.CIRCLE) {
            annotation = new CircleAnnotation(pageIndex, region);
        }

        if (annotation == null) return null;
        updateStyle(annotation);
        return annotation;
    }

    @Override
    public final boolean isHit(@NonNull Annotation annotation, @NonNull Matrix matrix,
                               float pageScale) {
        // The shape's kind and the annotation type must agree; a mismatch throws.
        if (shape.getShapeKind() == RectOrOvalShape.ShapeKind.SQUARE &&
            !(annotation instanceof SquareAnnotation)
           ) {
            throw new IllegalArgumentException("You need to pass a SquareAnnotation to this shape.");
        }

        if (shape.getShapeKind() == RectOrOvalShape.ShapeKind.CIRCLE &&
            !(annotation instanceof CircleAnnotation)
           ) {
            throw new IllegalArgumentException(
            "You need to pass a CircleAnnotation to this shape.");
        }

        boolean changed = false;
        final RectF scaledBounds = getScaledBounds(matrix, pageScale);
        // Empty bounds skip the geometry, but style is still written below.
        if (scaledBounds != null && !scaledBounds.equals(annotation.getBoundingBox())) {
            changed = true;
            annotation.setBoundingBox(scaledBounds);
        }

        changed |= updateStyle(annotation);

        return changed;
    }

    @Override
    public final boolean isHitWithin(Annotation annotation, Matrix matrix, float pageScale, boolean markAsDirty) {
        // Applies matrix and then divides by pageScale: with identity and pageScale 2, a box from
        // (20, 10) to (60, 30) becomes (10, 5) to (30, 15).
        final Matrix translation = new Matrix(matrix);
        float inverse = 1.0f / pageScale;
        translation.postScale(inverse, inverse);

        final RectF boundingBox = annotation.getBoundingBox();
        final RectF rectInPageScale = new RectF();
        MatrixUtils.mapRect(boundingBox, rectInPageScale, translation);

        final RectF localBoundingBox = shape.getRect();
        boolean changed = false;
        if (!rectInPageScale.equals(localBoundingBox)) {
            changed = true;

            shape.setRect(rectInPageScale);
            if (markAsDirty) {
                // super.setState reaches the base handler, which passes the state on to the shape.
                super.setState(RenderableShape.RenderState.DIRTY);
            }
        }

        // Style is pulled after the rectangle, so both are read on every call.
        changed |= super.isHitWithin(annotation, matrix, pageScale, markAsDirty);

        return changed;
    }

    private RectF getScaledBounds(@NonNull Matrix matrix, float pageScale) {
        RectF bounds = shape.getRect();
        // Zero or negative size means nothing has been drawn yet, so null signals that there are
        // no bounds.
        if (bounds.width() <= 0.0f || bounds.height() <= 0.0f) {
            return null;
        }

        final RectF boundsInDrawingScale = new RectF(bounds);
        // Each edge is multiplied by pageScale: with scale 2, (1, 2, 3, 4) becomes (2, 4, 6, 8),
        // which is then mapped through the inverse of matrix.
        boundsInDrawingScale.left *= pageScale;
        boundsInDrawingScale.right *= pageScale;
        boundsInDrawingScale.top *= pageScale;
        boundsInDrawingScale.bottom *= pageScale;

        RectF result = new RectF();
        MatrixUtils.mapRectInverse(boundsInDrawingScale, result, matrix);

        return result;
    }
}

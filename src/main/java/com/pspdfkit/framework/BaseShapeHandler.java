/*
 * Holds one drawable shape and moves style between it and an annotation in two directions.
 * updateStyle, reached through isHit, writes the shape's colour, opacity and stroke width onto the
 * annotation. isHitWithin, which hitTest also calls, reads the same values back into the shape.
 * Both return true only when some value differed. Drawing, point input and render state are passed
 * straight to the shape, and subclasses extend the syncing methods and call up to them.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;

/**
 * Base implementation for all shape handlers.
 */
class BaseShapeHandler<DrawingShape extends BaseDrawable> implements AnnotationShapeRenderable {

    /**
     * Both directions of syncing read and write this one drawable; it is set once at construction.
     */
    @NonNull protected final DrawingShape shape;

    BaseShapeHandler(@NonNull DrawingShape shape) {
        this.shape = shape;
    }

    @Override
    public boolean isHit(@NonNull Annotation annotation, @NonNull Matrix matrix, float pageScale) {
        // At this level only style is copied; subclasses also write geometry before calling
        // updateStyle.
        return updateStyle(annotation);
    }

    /**
     * Updates style of the given annotation to match style of the current shape object.
     *
     * @param annotation Annotation to update style for.
     * @return Returns true if style of this annotation differed from style of the current shape.
     */
    protected boolean updateStyle(@NonNull Annotation annotation) {
        boolean changed = false;
        boolean shouldUpdate = shape.getColor() != annotation.getColor();

        if (shouldUpdate) {
            changed = true;
            annotation.setColor(shape.getColor());
        }

        // Opacity on the shape is paired with alpha on the annotation.
        if (shape.getOpacity() != annotation.getAlpha()) {
            changed = true;
            annotation.setAlpha(shape.getOpacity());
        }

        // Floats are compared exactly, so any tiny difference counts as a change. Ink annotations
        // keep their width as line width; every other type keeps it as border width.
        if (shape.getStrokeWidth() != getStrokeWidth(annotation)) {
            changed = true;
            if (annotation.getType() == AnnotationType.INK) {
                ((InkAnnotation) annotation).setLineWidth(shape.getStrokeWidth());
            } else {
                annotation.setBorderWidth(shape.getStrokeWidth());
            }
        }

        return changed;
    }

    @Override
    public boolean isHitWithin(Annotation annotation, Matrix matrix, float pageScale,
                               boolean markAsDirty) {
        boolean changed = false;
        // Reverse of updateStyle: the annotation's values overwrite the shape's, field by field,
        // each counted as a change only if it differed.
        if (shape.getColor() != annotation.getColor()) {
            changed = true;
            shape.setColor(annotation.getColor());
        }

        if (shape.getOpacity() != annotation.getAlpha()) {
            changed = true;
            shape.setOpacity(annotation.getAlpha());
        }

        if (shape.getStrokeWidth() != getStrokeWidth(annotation)) {
            changed = true;
            shape.setStrokeWidth(getStrokeWidth(annotation));
        }

        return changed;
    }

    private static float getStrokeWidth(@NonNull Annotation annotation) {
        // Casts on the type tag rather than on instanceof, so it relies on an INK-typed annotation
        // being an InkAnnotation.
        return annotation.getType() == AnnotationType.INK ? ((InkAnnotation) annotation).getLineWidth() : annotation.getBorderWidth();
    }

    @Override
    public final boolean hitTest(@NonNull Annotation annotation, @NonNull Matrix matrix,
                                 float pageScale) {
        // Always passes markAsDirty as true, so subclasses that honour the flag mark the shape as
        // changed when geometry is pulled in.
        return isHitWithin(annotation, matrix, pageScale, true);
    }

    @Override
    public final void drawWithMatrix(@NonNull Canvas canvas, @NonNull Paint drawPaint,
                                     @NonNull Paint handlesPaint,
                                     @NonNull Matrix matrix, float pageScale) {
        shape.drawWithMatrix(canvas, drawPaint, handlesPaint, matrix, pageScale);
    }

    @Override
    public final void drawClipped(@NonNull Canvas canvas,
                                  @NonNull Paint drawPaint,
                                  @NonNull Paint handlesPaint,
                                  @NonNull Matrix matrix, float pageScale) {
        shape.drawClipped(canvas, drawPaint, handlesPaint, matrix, pageScale);
    }

    @Override
    public void updateFromPoint(@NonNull PointF locationInView, @NonNull Matrix matrix,
                                float pageScale) {
        shape.updateFromPoint(locationInView, matrix, pageScale);
    }

    @Override
    public final int getState() {
        return shape.getState();
    }

    @Override
    public void setState(final int state) {

        shape.setState(state);
    }

    @Override
    public Annotation findAnnotation(int pageIndex, @NonNull Matrix matrix, float pageScale) {
        // No annotation type is known at this level; subclasses that can create one override this.
        return null;
    }
}

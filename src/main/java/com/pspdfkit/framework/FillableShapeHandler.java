/*
 * Extends the base style syncing with fill and border values, again in both directions.
 * updateStyle first copies colour, opacity and width through the base class. It then copies fill
 * colour, border style, border effect, effect intensity and dash pattern onto the annotation.
 * isHitWithin reads the same values back into the shape, and in both directions the shape's border
 * colour is paired with the annotation's fill colour.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Base implementation for all shapes that have fill.
 */
class FillableShapeHandler<DrawingShape extends BorderedDrawable> extends BaseShapeHandler<DrawingShape> {

    FillableShapeHandler(@NonNull DrawingShape shape) {
        super(shape);
    }

    @Override
    protected boolean updateStyle(@NonNull Annotation annotation) {
        boolean changed = super.updateStyle(annotation);
        boolean shouldUpdate;

        // The shape's border colour is what ends up as the annotation's fill colour.
        shouldUpdate = shape.getBorderColor() != annotation.getFillColor();
        if (shouldUpdate) {
            changed = true;
            annotation.setFillColor(shape.getBorderColor());
        }

        shouldUpdate = shape.getBorderStyle() != annotation.getBorderStyle();
        if (shouldUpdate) {
            changed = true;
            annotation.setBorderStyle(shape.getBorderStyle());
        }

        shouldUpdate = shape.getBorderEffect() != annotation.getBorderEffect();
        if (shouldUpdate) {
            changed = true;
            annotation.setBorderEffect(shape.getBorderEffect());
        }

        // Intensity is a float and is compared exactly.
        shouldUpdate = shape.getBorderEffectIntensity() != annotation.getBorderEffectIntensity();
        if (shouldUpdate) {
            changed = true;
            annotation.setBorderEffectIntensity(shape.getBorderEffectIntensity());
        }

        // Objects.equals treats two null arrays as equal and otherwise compares the lists element
        // by element.
        shouldUpdate = !Objects.equals(shape.getDashArray(), annotation.getBorderDashArray());
        if (shouldUpdate) {
            changed = true;
            final List<Integer> dashArray = shape.getDashArray();
            // A new list is handed over, so later changes to the shape's dash list do not alter
            // the annotation; null stays null.
            annotation.setBorderDashArray(dashArray == null ? null : new ArrayList<>(dashArray));
        }

        return changed;
    }

    @Override
    public boolean isHitWithin(Annotation annotation, Matrix matrix, float pageScale, boolean markAsDirty) {
        // Base values are pulled first; every check below adds to the same change flag.
        boolean changed = super.isHitWithin(annotation, matrix, pageScale, markAsDirty);

        if (shape.getBorderColor() != annotation.getFillColor()) {
            changed = true;
            shape.setBorderColor(annotation.getFillColor());
        }

        if (shape.getBorderStyle() != annotation.getBorderStyle()) {
            changed = true;
            shape.setBorderStyle(annotation.getBorderStyle());
        }

        if (shape.getBorderEffect() != annotation.getBorderEffect()) {
            changed = true;
            shape.setBorderEffect(annotation.getBorderEffect());
        }

        if (shape.getBorderEffectIntensity() != annotation.getBorderEffectIntensity()) {
            changed = true;
            shape.setBorderEffectIntensity(annotation.getBorderEffectIntensity());
        }

        if (!Objects.equals(shape.getDashArray(), annotation.getBorderDashArray())) {
            changed = true;
            shape.setDashArray(annotation.getBorderDashArray());
        }

        return changed;
    }
}

/*
 * Shape drawable whose paint color follows a ColorStateList as the drawable state changes. It
 * keeps the current color for states the list does not cover.
 */
package com.pspdfkit.framework;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class TintedShapeDrawable extends ShapeDrawable {
    private ColorStateList tint;

    public TintedShapeDrawable(Shape shape, ColorStateList colorStateList) {
        super(shape);
        this.tint = colorStateList;
        applyTint();
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        // The non-short-circuit | makes applyTint run even when the shape itself reports a change.
        return super.onStateChange(stateSet) | applyTint();
    }

    @Override
    public final boolean isStateful() {
        // Without a tint the drawable reports itself as stateless.
        return this.tint != null;
    }

    private boolean applyTint() {
        ColorStateList colorStateList = this.tint;
        if (colorStateList != null) {
            getPaint().setColor(colorStateList.getColorForState(getState(), getPaint().getColor()));
            invalidateSelf();
            return true;
        }
        return false;
    }
}

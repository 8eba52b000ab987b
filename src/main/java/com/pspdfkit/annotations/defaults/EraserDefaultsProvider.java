/*
 * Supplies fixed eraser thickness bounds of 10 to 40, with the default equal to the minimum; it
 * reports no supported annotation properties and never forces defaults.
 */
package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * Provides the thickness values for the eraser tool.
 */
@Deprecated
public class EraserDefaultsProvider implements AnnotationDefaultsThicknessProvider {

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // An empty set rather than null, as the NonNull contract requires.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultThickness() {
        return 10.0f;
    }

    @Override
    public float getMaxThickness() {
        return 40.0f;
    }

    @Override
    public float getMinThickness() {
        return 10.0f;
    }
}

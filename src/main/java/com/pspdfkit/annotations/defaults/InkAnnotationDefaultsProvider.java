/*
 * Supplies defaults for ink annotations: the INK tool color resolved with the stored context, the
 * plain color palette, live preview, alpha from 0 to 1 defaulting to 1, thickness from 1 to 40
 * defaulting to 10, and the AUTOMATIC aggregation strategy. Every value is either fixed or
 * computed on each call, nothing is cached, and defaults are never forced.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pspdfkit.configuration.annotations.AnnotationAggregationStrategy;
import com.pspdfkit.framework.utilities.Utilities;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Provides default values for ink annotations.
 */
@Deprecated
public class InkAnnotationDefaultsProvider implements AnnotationAggregationStrategyDefaultsProvider, AnnotationDefaultsAlphaProvider
        , AnnotationDefaultsColorProvider, AnnotationDefaultsPreviewProvider, AnnotationDefaultsThicknessProvider {

    /**
     * Protected so subclasses can resolve resources; in this class it is used only for the default
     * color.
     */
    protected final Context context;

    public InkAnnotationDefaultsProvider(@NonNull Context context) {
        this.context = context;
    }

    @Override
    @ColorInt
    public int getDefaultColor() {
        return AnnotationUtils.getToolColor(context, AnnotationTool.INK);
    }

    @Override
    @NonNull
    @ColorInt
    public int[] getAvailableColors() {
        return Utilities.toIntArray(AnnotationUtils.colorPalette);
    }

    @Override
    public @NonNull EnumSet<AnnotationProperty> getSupportedProperties() {
        // Besides the properties backed by the implemented interfaces, ANNOTATION_NOTE is listed
        // as supported; a new set is returned on each call.
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS, AnnotationProperty.ANNOTATION_NOTE, AnnotationProperty.ANNOTATION_ALPHA);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public float getDefaultAlpha() {
        return 1.0f;
    }

    @Override
    public float getDefaultThickness() {
        return 10.0f;
    }

    @Override
    public float getMaxAlpha() {
        return 1.0f;
    }

    @Override
    public float getMaxThickness() {
        return 40.0f;
    }

    @Override
    public float getMinAlpha() {
        return 0.0f;
    }

    @Override
    public float getMinThickness() {
        return 1.0f;
    }

    @Override
    public @NonNull AnnotationAggregationStrategy getAggregationStrategy() {
        // Returned as a constant, so every ink annotation created with these defaults uses the
        // same strategy.
        return AnnotationAggregationStrategy.AUTOMATIC;
    }
}

package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/**
 * This interface allows setting available and default border styles of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsBorderStyleProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default border style preset of a new annotation.
     *
     * @return the default border style preset.
     */
    @NonNull
    BorderStylePreset getDefaultBorderStylePreset();

    /**
     * Returns a List of available border style presets.
     *
     * @return The list of available border style presets.
     */
    @NonNull
    List<BorderStylePreset> getBorderStylePresets();

}

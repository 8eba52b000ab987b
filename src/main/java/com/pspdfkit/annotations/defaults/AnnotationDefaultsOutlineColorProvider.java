package com.pspdfkit.annotations.defaults;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * This interface allows setting available and default outline colors of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsOutlineColorProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default outline color of a new annotation.
     *
     * @return The default outline color.
     */
    @ColorInt
    int getDefaultOutlineColor();

    /**
     * Returns the current list of available outline colors.
     *
     * @return The list of available outline colors.
     */
    @NonNull
    @ColorInt
    int[] getAvailableOutlineColors();
}

package com.pspdfkit.annotations.defaults;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * This interface allows setting available and default fill colors of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsFillColorProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default fill color of a new annotation.
     *
     * @return The default fill color.
     */
    @ColorInt
    int getDefaultFillColor();

    /**
     * Returns the current list of available fill colors.
     *
     * @return The list of available fill colors.
     */
    @NonNull
    @ColorInt
    int[] getAvailableFillColors();
}

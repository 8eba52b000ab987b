package com.pspdfkit.annotations.defaults;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * This interface allows setting available and default border colors of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsColorProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default border color of a new annotation.
     *
     * @return The default border color.
     */
    @ColorInt
    int getDefaultColor();

    /**
     * Returns the current list of available border colors.
     *
     * @return The list of available border colors.
     */
    @NonNull
    @ColorInt
    int[] getAvailableColors();

}

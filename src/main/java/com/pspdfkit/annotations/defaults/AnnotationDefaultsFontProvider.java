package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.fonts.Font;

import java.util.List;

/**
 * This interface allows setting available and default fonts of an annotation.
 */
@Deprecated
public interface AnnotationDefaultsFontProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default font of a new annotation.
     *
     * @return The default font.
     */
    @NonNull
    Font getDefaultFont();

    /**
     * Returns a List of available fonts.
     *
     * @return The list of available fonts.
     */
    @NonNull
    List<Font> getAvailableFonts();

}

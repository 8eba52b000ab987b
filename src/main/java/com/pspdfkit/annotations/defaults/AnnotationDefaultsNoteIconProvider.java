package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

/**
 * This interface allows setting icon names and default icon of a note annotation.
 */
@Deprecated
public interface AnnotationDefaultsNoteIconProvider extends AnnotationDefaultsProvider {

    /**
     * Returns the default icon name of a new annotation.
     *
     * @return the default icon name.
     */
    @NonNull
    String getDefaultIconName();

    /**
     * Returns the available icon names.
     *
     * @return The array of available icon names.
     */
    @NonNull
    String[] getAvailableIconNames();

}

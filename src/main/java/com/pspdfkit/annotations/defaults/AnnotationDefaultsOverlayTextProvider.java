/*
 * Declares a deprecated provider of the default overlay text for new annotations.
 */
package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

@Deprecated
public interface AnnotationDefaultsOverlayTextProvider extends AnnotationDefaultsProvider {

    @NonNull
    String getDefaultOverlayText();

}

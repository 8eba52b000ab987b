package com.pspdfkit.annotations.defaults;

import androidx.annotation.NonNull;

import java.util.EnumSet;

/**
 * Simple interface that allows setting various default properties for an annotation.
 */
@Deprecated
public interface AnnotationDefaultsProvider {

    /**
     * Returns the set of {@link AnnotationProperty} values that defines which properties
     * are supported by this interface.
     *
     * @return an {@link EnumSet} of supported {@link AnnotationProperty} values.
     */
    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();

    /**
     * Returns whether the default annotation properties returned from the {@link AnnotationDefaultsProvider}s
     * should be forced on the annotation.
     *
     * @return true if defaults should be used for all properties, false otherwise.
     */
    boolean forceDefaults();

}

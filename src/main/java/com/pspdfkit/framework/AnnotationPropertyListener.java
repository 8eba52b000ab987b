package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * <p>
 * An interface for classes that want to be notified of individual property
 * changes on an annotation object.
 * </p>
 */
public interface AnnotationPropertyListener {
    /**
     * Callback called when an annotation property is changed.
     *
     * @param annotation The annotation object that has been changed.
     * @param propertyId ID of the property that was changed.
     * @param oldValue old value of the property.
     * @param newValue new value of the property.
     */
    void onAnnotationPropertyChange(@NonNull Annotation annotation, int propertyId, @Nullable Object oldValue, @Nullable Object newValue);
}

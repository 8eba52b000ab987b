/*
 * Records one annotation property change as a property ID with its values before and after, tied
 * to the page index and object number read from the annotation at construction.
 */
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * An undo/redo action of a single property change.
 */
public final class PropertyChangeEdit extends AnnotationEditBase {

    final int propertyId;

    @Nullable
    final Object oldValue;

    @Nullable
    final Object newValue;

    public PropertyChangeEdit(Annotation annotation, int propertyId, @Nullable Object oldValue, @Nullable Object newValue) {
        super(annotation.getPageIndex(), annotation.getObjectNumber());
        this.propertyId = propertyId;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}

/*
 * Undoes and redoes single property changes on annotations. Each request finds the target
 * annotation through the inherited object-number lookup and writes the edit's old value for undo,
 * or its new value for redo, into the annotation's property map. It then tells the fragment the
 * annotation changed. canUndo and canRedo report only whether that annotation can currently be
 * found.
 */
package com.pspdfkit.framework;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/* Handles undo and redo of a PropertyChangeEdit by setting the stored property value. */
public final class PropertyEditUndo extends AnnotationLookup {

    @NonNull
    private final PdfFragment fragment;

    public PropertyEditUndo(
        @NonNull AnnotationDataSource annotationProvider,
        @NonNull SparseIntArray objectNumberMap,
        @NonNull PdfFragment fragment,
        @NonNull UndoRedoExecutor.UndoExecutorListener<? super PropertyChangeEdit> listener
    ) {
        super(annotationProvider, objectNumberMap, PropertyChangeEdit.class, listener);
        this.fragment = fragment;
    }

    /**
     * findAnnotation throws when the annotation is missing, so any exception here means the edit
     * cannot be applied.
     */
    private boolean checkUndo(PropertyChangeEdit undo) {
        try {
            findAnnotation(undo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkRedo(PropertyChangeEdit undo) {
        try {
            findAnnotation(undo);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The map is changed and stored back through setProperties before the fragment is notified, so
     * the notification comes after the stored change.
     */
    private void applyProperty(Annotation annotation, int propertyId, @Nullable Object value) {
        final AnnotationPropertyMap properties = annotation.getInternal().getProperties();
        properties.setObject(propertyId, value);
        annotation.getInternal().setProperties(properties);

        fragment.notifyAnnotationHasChanged(annotation);
    }

    @Override
    protected final void doUndo(@NonNull UndoEdit edit) throws UndoEditFailedException {
        // The cast sits outside the try, so an edit of another type raises ClassCastException
        // instead of UndoEditFailedException.
        final PropertyChangeEdit undo = (PropertyChangeEdit) edit;
        // Any failure, including a missing annotation, is wrapped with its cause in
        // UndoEditFailedException.
        try {
            final Annotation annotation = findAnnotation(undo);

            applyProperty(annotation, undo.propertyId, undo.oldValue);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo operation.", e);
        }
    }

    @Override
    protected final void doRedo(@NonNull UndoEdit edit) throws RedoEditFailedException {
        final PropertyChangeEdit undo = (PropertyChangeEdit) edit;
        try {
            final Annotation annotation = findAnnotation(undo);
            applyProperty(annotation, undo.propertyId, undo.newValue);
        } catch (Exception e) {
            throw new RedoEditFailedException("Could not perform redo operation.", e);
        }
    }

    @Override
    public final boolean canRedo(@NonNull UndoEdit edit) {
        return checkRedo((PropertyChangeEdit) edit);
    }

    @Override
    public final boolean canUndo(@NonNull UndoEdit edit) {
        return checkUndo((PropertyChangeEdit) edit);
    }
}

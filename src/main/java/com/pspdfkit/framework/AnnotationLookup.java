/*
 * Base for undo executors that find the annotation an edit targets. The edit's stored object
 * number is first followed through a remapping table, then the page index and resolved number go
 * to the annotation data source. putObjectNumber adds a link, so edits recorded under an old
 * number still reach the annotation after it is renumbered.
 */
package com.pspdfkit.framework;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.utilities.Preconditions;

import java.util.Locale;

public abstract class AnnotationLookup<T extends AnnotationEditBase> extends UndoRedoExecutor<T> {

    /**
     * Maps an old object number to its replacement; it is supplied by the caller, so every holder
     * of the same array sees added links.
     */
    private final SparseIntArray objectNumberMap;

    @NonNull
    protected final AnnotationDataSource annotationProvider;

    /*package*/ AnnotationLookup(@NonNull AnnotationDataSource annotationProvider, @NonNull SparseIntArray objectNumberMap, Class<T> clazz, UndoRedoExecutor.UndoExecutorListener<? super T> listener) {
        super(clazz, listener);
        Preconditions.checkNotNull(annotationProvider, "annotationProvider may not be null.");
        Preconditions.checkNotNull(objectNumberMap, "objectNumberMap may not be null.");

        this.annotationProvider = annotationProvider;
        this.objectNumberMap = objectNumberMap;
    }

    /**
     * Unlike lookupAnnotation, throws IllegalStateException naming the resolved number and the
     * page when nothing is found.
     */
    final @NonNull Annotation findAnnotation(@NonNull AnnotationEditBase editBase) {
        final Annotation annotation = lookupAnnotation(editBase);
        if (annotation == null) {
            throw new IllegalStateException(
                    String.format(Locale.ENGLISH, "Annotation with object number %d on page with index %d was not found.", resolveObjectNumber(editBase.objectNumber), editBase.pageIndex));
        }
        return annotation;
    }

    public final @Nullable
    Annotation lookupAnnotation(@NonNull AnnotationEditBase editBase) {
        return annotationProvider.getAnnotation(editBase.pageIndex, resolveObjectNumber(editBase.objectNumber));
    }

    final void putObjectNumber(int oldObjectNumber, int newObjectNumber) {
        objectNumberMap.put(oldObjectNumber, newObjectNumber);
    }

    /* Follows the chain of object number remappings until reaching one that is not remapped. */
    final int resolveObjectNumber(int oldObjectNumber) {
        while (true) {
            final int objectNumber = objectNumberMap.get(oldObjectNumber, oldObjectNumber);
            if (objectNumber == oldObjectNumber) {
                return objectNumber;
            } else {
                oldObjectNumber = objectNumber;
            }
        }
    }
}

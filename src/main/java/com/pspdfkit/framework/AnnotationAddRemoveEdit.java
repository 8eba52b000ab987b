package com.pspdfkit.framework;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;

import java.util.Objects;

/**
 * An undo/redo action for adding or removing an annotation object.
 */
public final class AnnotationAddRemoveEdit extends AnnotationEditBase {

    public enum Operation {
        ADD_ANNOTATION,
        REMOVE_ANNOTATION
    }

    @NonNull
    /* package */ final AnnotationPropertyMap properties;

    @NonNull
    /* package */ final AnnotationType type;

    @NonNull
    /* package */ final Operation action;

    @Nullable
    /* package */ final Bitmap bitmap;

    @Nullable
    /* package */ final AppearanceStreamGenerator appearanceStreamGenerator;

    /**
     * Constructs an edit operation for removing an annotation object.
     *
     * @param annotation The annotation object that was removed.
     * @return An edit instance for removing an annotation.
     */
    @NonNull
    public static AnnotationAddRemoveEdit createRemoval(@NonNull Annotation annotation) {
        return new AnnotationAddRemoveEdit(annotation, Operation.REMOVE_ANNOTATION);
    }

    /**
     * Constructs an edit operation for adding an annotation object.
     *
     * @param annotation The annotation object that was added.
     * @return An edit instance for adding an annotation.
     */
    @NonNull
    public static AnnotationAddRemoveEdit createAddition(@NonNull Annotation annotation) {
        return new AnnotationAddRemoveEdit(annotation, Operation.ADD_ANNOTATION);
    }

    /**
     * Snapshots the annotation when the edit is created: page, object number, a new property map
     * built from its current properties, type, generator and, for stamps, the bitmap.
     */
    private AnnotationAddRemoveEdit(@NonNull Annotation annotation, @NonNull Operation op) {
        super(annotation.getPageIndex(), annotation.getObjectNumber());
        this.action = op;
        this.properties = new AnnotationPropertyMap(annotation.getInternal().getProperties());
        this.type = annotation.getType();
        this.appearanceStreamGenerator = annotation.getAppearanceStreamGenerator();
        // Only stamps carry a bitmap. The cast relies on every STAMP-typed annotation being a
        // StampAnnotation.
        if (this.type == AnnotationType.STAMP) {
            this.bitmap = ((StampAnnotation) annotation).getBitmap();
        } else {
            this.bitmap = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof AnnotationAddRemoveEdit)) {
            return false;
        }

        AnnotationAddRemoveEdit other = (AnnotationAddRemoveEdit) o;
        // Equality ignores pageIndex and objectNumber from the base class. Two edits with
        // identical content for different annotations therefore compare equal.
        return Objects.equals(properties, other.properties) &&
                type == other.type &&
                action == other.action &&
                Objects.equals(bitmap, other.bitmap) &&
                Objects.equals(appearanceStreamGenerator, other.appearanceStreamGenerator);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, keeping the two consistent.
        return Objects.hash(properties, type, action, bitmap, appearanceStreamGenerator);
    }
}

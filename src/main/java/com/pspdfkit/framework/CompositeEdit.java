package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

/**
 * Represents a combined change consisting of multiple edits that are undone and redone together.
 */
public class CompositeEdit implements UndoEdit {
    @NonNull private final List<? extends UndoEdit> edits;

    /** Creates a new {@link UndoEdit} consisting of multiple {@link UndoEdit}s. */
    public CompositeEdit( @NonNull final List<? extends UndoEdit> edits) {
        // The list is stored as given. Later changes to it by the caller show up in getEdits,
        // equals and hashCode.
        this.edits = edits;
    }

    /**
     * Returns all edits encapsulated by this edit.
     */
    @NonNull
    public final List<? extends UndoEdit> getEdits() {
        return edits;
    }

    @Override
    public boolean equals( @Nullable final Object o) {
        if (this == o) return true;
        if (!(o instanceof CompositeEdit)) return false;

        final CompositeEdit that = (CompositeEdit) o;
        // Equal only when both lists hold equal edits in the same order, so the contained edits'
        // equals decides.
        return Objects.equals(edits, that.edits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(edits);
    }
}

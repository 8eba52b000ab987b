package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Handler that can undo and redo edits of a certain class.
 * Whether the operations are possible can be checked using {@link #canUndo(UndoEdit)} and {@link #canRedo(UndoEdit)}.
 */
public interface Undoable<E extends UndoEdit> {
    /** Returns a class of the edits this handler can handle. */
    @NonNull
    Class<? extends UndoEdit> getEditClass();

    /**
     * Undoes the given edit. Throws an {@link UndoEditFailedException} whenever an attempt to undo cannot be completed successfully.
     * Whether the operation is possible should be checked with {@link #canUndo(UndoEdit)} first.
     */
    void undo( @NonNull E edit) throws UndoEditFailedException;

    /**
     * Redoes the given edit. Throws a {@link RedoEditFailedException} whenever an attempt to redo cannot be completed successfully.
     * Whether the operation is possible should be checked with {@link #canRedo(UndoEdit)} first.
     */
    void redo( @NonNull E edit) throws RedoEditFailedException;

    /**
     * Returns whether the given edit can be undone by the {@link #undo(UndoEdit)} method.
     */
    boolean canUndo( @NonNull E edit);

    /**
     * Returns whether the given edit can be redone by the {@link #redo(UndoEdit)} method.
     */
    boolean canRedo( @NonNull E edit);
}

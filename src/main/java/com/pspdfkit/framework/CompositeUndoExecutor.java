package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * This executor allows undoing multiple undoable edits at once. Edits that should be undone in one go are
 * passed as one {@link CompositeEdit}; each contained edit is handled by the undoable registered for it.
 */
public final class CompositeUndoExecutor extends UndoRedoExecutor<CompositeEdit> {
    @NonNull private final EditHandlerRegistry registry;

    public CompositeUndoExecutor(@NonNull final EditHandlerRegistry registry) {
        super(CompositeEdit.class);
        this.registry = registry;
    }

    @Override
    public final void doUndo(@NonNull final CompositeEdit edit) throws UndoEditFailedException {
        // Undo in reverse order of the recorded edits.
        for (int i = edit.getEdits().size() - 1; i >= 0; i--) {
            final UndoEdit _edit = edit.getEdits().get(i);
            // Each edit goes to the handler registered for its exact runtime class.
            final Undoable<? super UndoEdit> undoable = registry.getHandler(_edit);
            undoable.undo(_edit);
        }
    }

    @Override
    public final void doRedo(@NonNull final CompositeEdit edit) throws RedoEditFailedException {
        // Redo replays the edits in recorded order, the opposite of undo.
        for (final UndoEdit _edit: edit.getEdits()) {
            final Undoable<? super UndoEdit> undoable = registry.getHandler(_edit);
            undoable.redo(_edit);
        }
    }

    @Override
    public final boolean canUndo(@NonNull final CompositeEdit edit) {
        // An empty composite can never be undone. Only the first recorded edit is checked for
        // undo.
        if (!edit.getEdits().isEmpty()) {
            final UndoEdit _edit = edit.getEdits().get(0);
            final Undoable<? super UndoEdit> undoable = registry.getHandler(_edit);

            // Returns false when no handler is registered for the edit's class.
            return undoable != null && undoable.canUndo(_edit);
        }
        return false;
    }

    @Override
    public final boolean canRedo(@NonNull final CompositeEdit edit) {
        if (!edit.getEdits().isEmpty()) {
            // Only the last recorded edit is checked for redo, and an empty composite gives false.
            final UndoEdit _edit = edit.getEdits().get(edit.getEdits().size() - 1);
            final Undoable<? super UndoEdit> undoable = registry.getHandler(_edit);

            return undoable != null && undoable.canRedo(_edit);
        }
        return false;
    }
}

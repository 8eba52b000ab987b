package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * This registry saves all {@link Undoable}s and provides the correct {@link Undoable} for a given edit.
 */
public final class EditHandlerRegistry {
    @NonNull
    private final HashMap<Class<? extends UndoEdit>, Undoable<UndoEdit>> handlers;

    /**
     * Creates an empty {@link EditHandlerRegistry}.
     */
    @SuppressWarnings("unchecked")
    public EditHandlerRegistry() {
        this.handlers = new HashMap();
    }

    /**
     * Registers an {@link Undoable} for the edit class it handles.
     */
    @SuppressWarnings("unchecked")
    public final <T extends UndoEdit> void register(@NonNull final Undoable<T> undoable) {
        // The map is keyed by getEditClass. Registering a second handler for the same class
        // replaces the first.
        handlers.put(undoable.getEditClass(), (Undoable<UndoEdit>) undoable);
    }

    /**
     * Returns the undoable for a given edit or null if there is none for this edit.
     */
    @Nullable
    @SuppressWarnings("WeakerAccess")
    public final <T extends UndoEdit> Undoable<? super T> getHandler(@NonNull final T edit) {
        // Lookup uses the edit's exact runtime class. An instance of a subclass of a registered
        // class gets null.
        final Class<? extends UndoEdit> type = edit.getClass();
        //noinspection unchecked
        return (Undoable<? super T>) handlers.get(type);
    }
}

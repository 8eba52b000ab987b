package com.pspdfkit.framework;

/**
 * Marker interface for objects that represent an undoable and redoable edit.
 */
public interface UndoEdit {
}

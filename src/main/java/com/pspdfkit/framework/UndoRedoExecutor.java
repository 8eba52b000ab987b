package com.pspdfkit.framework;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import com.pspdfkit.framework.utilities.Preconditions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Base class implementing the {@link Undoable} interface for objects that provide a way for undoing and
 * redoing of a certain edit. It takes an optional {@link UndoExecutorListener} for listening to performed
 * undo and redo events. This listener will always be invoked on the main thread.
 */
public abstract class UndoRedoExecutor<T extends UndoEdit> implements Undoable<T> {
    /**
     * Listener interface called by UndoRedoExecutor objects whenever an undo or redo is executed. It will
     * always be called on the main thread. Subclasses of {@link UndoRedoExecutor} can accept an optional
     * {@link UndoExecutorListener} for listening to undo/redo events.
     */
    public interface UndoExecutorListener<T extends UndoEdit> {
        /**
         * Called whenever an edit is undone or redone, after the edit has been handled.
         *
         * @param executor The executor that performed the edit.
         * @param edit     The undo or redo edit that was handled.
         */
        void onUndoRedo( UndoRedoExecutor<? extends T> executor, final T edit);
    }

    @NonNull
    private final Class<T> editClass;
    @Nullable private final UndoExecutorListener<? super T> listener;

    protected UndoRedoExecutor( @NonNull final Class<T> editClass) {
        this(editClass, null);
    }

    protected UndoRedoExecutor( @NonNull final Class<T> editClass, @Nullable final UndoExecutorListener<? super T> listener) {
        // The class must be non-null because getEditClass serves as the key under which
        // EditHandlerRegistry stores this handler.
        Preconditions.checkNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }

    @Override
    public final void undo( @NonNull final T edit) throws UndoEditFailedException {
        // The listener is notified only after doUndo returns normally. If doUndo throws, no
        // notification is sent.
        doUndo(edit);
        notifyListener(edit);
    }

    protected abstract void doUndo( @NonNull T edit) throws UndoEditFailedException;

    @Override
    public final void redo( @NonNull final T edit) throws RedoEditFailedException {
        doRedo(edit);
        notifyListener(edit);
    }

    protected abstract void doRedo( @NonNull T edit) throws RedoEditFailedException;

    /** Returns a class of the edits this undoable can handle. */
    @Override
    @NonNull
    public final Class<T> getEditClass() {
        return editClass;
    }

    private void notifyListener( final T edit) {

        final UndoExecutorListener<? super T> undoListener = this.listener;
        if (undoListener == null) {
            return;
        }


        // The listener is always posted to the main thread, even when undo or redo already runs
        // there. It therefore runs later, after undo() or redo() has returned.
        Observable.just(undoListener)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_undoExecutorListener -> {
            // Exceptions from the listener are logged and never rethrown. By the time the listener
            // runs, the caller of undo() or redo() has already returned.
            try {
                _undoExecutorListener.onUndoRedo(this, edit);
            } catch (Exception e) {
                PdfLog.e("PSPDFKit.UndoRedo", e, "UndoExecutorListener listener threw unexpected exception");
            }
        });
    }
}

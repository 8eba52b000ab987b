package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for aggregating multiple edits into one, for instance interactive edits that are not applied instantly. Edits can be recorded using
 * {@link #record(UndoEdit)} after starting recording with {@link #startRecording()}. After recording is stopped they will be passed to the
 * given {@link EditCallback}. If only one edit was recorded it will be passed to the sink as is. If multiple edits were recorded, they will be
 * passed together as a {@link CompositeEdit}.
 */
public abstract class EditRecorder<T extends UndoEdit> {
    @NonNull private final EditCallback sink;
    private boolean recording = false;
    @NonNull protected List<T> pending = new ArrayList<>();

    protected EditRecorder(@NonNull final EditCallback sink) {
        this.sink = sink;
    }

    /** Starts recording edits to be converted to a CompositeEdit when recording is stopped. */
    public void startRecording() {
        // Pending edits are not cleared here. Calling start again before stop keeps adding to the
        // same batch.
        recording = true;
    }

    /** To be called by child classes to record anything relevant in form of {@link UndoEdit}s. */
    protected final void record(@NonNull final T edit) {
        // All calls for recording an edit will be ignored until recording was started with startRecording().
        if (recording) {
            pending.add(edit);
        }
    }

    /**
     * Stops recording edits and directly passes the recorded edit to the sink. If more than one edit was recorded, they will all be wrapped
     * in a single {@link CompositeEdit}.
     */
    public void stopRecording() {
        // Recording ends even when nothing was recorded.
        recording = false;

        if (pending.size() == 0) {
            // Nothing happened -- nothing to notify.
            return;
        }

        // A single edit reaches the sink unwrapped. For example, three recorded edits arrive as
        // one CompositeEdit holding those three.
        final UndoEdit edit = pending.size() == 1 ? pending.get(0) : new CompositeEdit(pending);
        sink.onEdit(edit);
        // A fresh list is assigned rather than clearing the old one, because a delivered
        // CompositeEdit keeps a reference to that list. Clearing it would empty an edit the sink
        // already holds. If onEdit throws, the recorded edits stay pending.
        pending = new ArrayList<>();
    }

}

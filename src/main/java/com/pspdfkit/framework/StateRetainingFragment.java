/*
 * Keeps saved view state and an arbitrary retained object for a fragment across recreation. Saved
 * bundles stay pending until a StateListener reports them restored, and setStateListener replays
 * any pending bundle to the new listener. Instance retention is switched on only while a retained
 * object is set and the fragment has no parent, applied in onCreate or immediately once created.
 */
package com.pspdfkit.framework;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class StateRetainingFragment extends Fragment {

    private StateListener stateListener;
    private Object retainedObject;
    private Bundle pendingState;
    private boolean created;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only top-level fragments can be retained, so nested ones skip this even with an object
        // set.
        if (retainedObject != null && getParentFragment() == null) {
            setRetainInstance(true);
        }
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        created = true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unconsumed state is copied in first so it survives another save when no listener
        // restored it yet.
        final Bundle pendingState = this.pendingState;
        if (pendingState != null) {
            outState.putAll(pendingState);
        }
        final StateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onSaveState(outState);
        }
        // Keeping outState as pending lets a listener set later still restore what was just saved.
        this.pendingState = outState;
    }

    /**
     * Sets the listener that saves and restores state. See {@link Fragment#onSaveInstanceState(Bundle)}
     */
    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;

        // If there is pending state, hand it to the new listener.
        if (pendingState != null) {
            restoreState(pendingState);
        }
    }

    private void restoreState(Bundle savedState) {
        // The bundle stays pending unless a listener exists and returns true.
        pendingState = savedState;
        final StateListener stateListener = this.stateListener;
        if (stateListener != null && stateListener.onRestoreState(savedState)) {
            pendingState = null;
        }
    }

    public Object getRetainedObject() {
        return retainedObject;
    }

    public void setRetainedObject(Object retainedObject) {
        this.retainedObject = retainedObject;
        // Before onCreate the flag is left for onCreate to apply.
        if (created) {
            setRetainInstance(retainedObject != null && getParentFragment() == null);
        }
    }
}

package com.pspdfkit.framework;

import android.os.Bundle;

/**
 * Level of indirection between {@link com.pspdfkit.framework.StateRetainingFragment} and the views
 * whose state it controls.
 */
public interface StateListener {
    /**
     * To handle savedState
     */
    void onSaveState(Bundle savedState);

    /**
     * To handle savedState.
     *
     * @return true if it's been successfully handled.
     */
    boolean onRestoreState(Bundle savedState);
}

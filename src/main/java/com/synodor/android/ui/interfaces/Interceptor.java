/*
 * Single-method callback that receives an intercepted touch MotionEvent.
 */
package com.synodor.android.ui.interfaces;

import android.view.MotionEvent;

public interface Interceptor {
    public void onIntercepted(MotionEvent ev);
}

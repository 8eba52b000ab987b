/*
 * Gesture listener that reports every single tap-up as handled, so a GestureDetector using it
 * returns true for plain taps.
 */
package com.synodor.android.emailIntegtration;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }
}

// Stand-in for the PDF SDK's internal MultiGestureDetector: turns touch events into taps, scrolls and long presses, and reports when fingers leave the screen.
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MultiGestureDetector {
    public abstract static class MultiGestureListener extends GestureDetector.SimpleOnGestureListener {
        public void physicalTouchUp(MotionEvent e) { }
        public void physicalTouchCanceled(MotionEvent e) { }
    }

    private final GestureDetector detector;
    private final MultiGestureListener listener;

    public MultiGestureDetector(Context context, MultiGestureListener listener, byte flags) {
        this.listener = listener;
        this.detector = new GestureDetector(context, listener);
        detector.setOnDoubleTapListener(null);
    }

    public void setLongPressEnabled(boolean enabled) { detector.setIsLongpressEnabled(enabled); }
    public void enableDoubleTap() { detector.setOnDoubleTapListener(listener); }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) listener.physicalTouchUp(event);
        else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) listener.physicalTouchCanceled(event);
        return handled;
    }
}

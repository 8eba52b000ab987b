package com.pspdfkit.framework;

/**
 * Gesture types that a {@link GestureHandler} can accept.
 */
public enum GestureType {
    /**
     * A tap event.
     */
    Tap,
    /**
     * Two rapid successive {@link #Tap} events.
     */
    DoubleTap,
    /**
     * A long press has been detected.
     *
     * Please note that when a handler confirms a long press, all other long press handlers
     * receive an {@link GestureHandler#onTouchCancel(android.view.MotionEvent)} invocation.
     */
    LongPress,
    /**
     * A scrolling operation.
     */
    Scroll
}

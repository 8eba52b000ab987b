package com.pspdfkit.framework;

import android.view.MotionEvent;

/**
 * Under GestureDispatcher, one touch runs in this order: claimsTouch, onTouchDown, then
 * acceptsGesture for each type the handler is registered under, then the gesture callbacks, and
 * finally onTouchUp or onTouchCancel. A handler that claims the touch gets these callbacks on its
 * own. Gesture callbacks go only to handlers that accepted that type on the down. Returning true
 * from a gesture callback stops later handlers of that type from receiving it.
 */
public interface GestureHandler {

    /**
     * For a given gesture, return whether or not the handler can process a given gesture.
     *
     * @param type the type of gesture
     * @param ev   the event that triggered the gesture
     * @return true if the handler can process the gesture of this type
     */
    boolean acceptsGesture(GestureType type, MotionEvent ev);

    /**
     * For a given MotionEvent, return whether or not the handler claims it exclusively. A handler
     * that claims the touch receives the callbacks of this touch on its own.
     */
    boolean claimsTouch(MotionEvent ev);

    /**
     * A {@link MotionEvent#ACTION_DOWN} has occurred. Can be used for initializing state or other
     * resources required for handling touches.
     *
     * @param ev the motion event that triggered the action
     */
    void onTouchDown(MotionEvent ev);

    /**
     * The touch has been released. Should be used to free state or resources
     * associated with {@link #onTouchDown(MotionEvent)}.
     *
     * @param ev the motion event that triggered the action
     */
    void onTouchUp(MotionEvent ev);

    /**
     * The touch has been cancelled, or another handler has confirmed a long press.
     */
    void onTouchCancel(MotionEvent ev);

    /**
     * Gesture handler callback for {@link GestureType#Tap} events. Beware that this only happens
     * after a double-tap has been disambiguated, therefore be aware that there will be a small
     * delay associated with every tap.
     *
     * @param ev the motion event that triggered the tap
     * @return true if the event was handled
     */
    boolean onSingleTap(MotionEvent ev);

    /**
     * Gesture handler callback for {@link GestureType#LongPress} events. Review {@link
     * GestureType#LongPress} for more details about the impacts of handling a long press.
     *
     * @param ev the motion event from
     *           {@link android.view.GestureDetector.SimpleOnGestureListener#onLongPress(MotionEvent)}
     *           that triggered the tap
     * @return true if the event was handled
     */
    boolean onLongPressConfirmed(MotionEvent ev);

    /**
     * Gesture handler callback for {@link GestureType#DoubleTap} events.
     *
     * @param ev the motion event from
     *           {@link android.view.GestureDetector.SimpleOnGestureListener#onDoubleTap(MotionEvent)}
     *           that triggered the tap
     * @return true if the event was handled
     */
    boolean onDoubleTapped(MotionEvent ev);

    /**
     * Gesture handler callback for {@link GestureType#Scroll} events.
     *
     * @param e1        the event from {@link MotionEvent#ACTION_DOWN} that started the scroll
     * @param e2        the event from the most recent {@link MotionEvent#ACTION_MOVE}
     * @param scrollX   the scrolled distance along the x axis
     * @param scrollY   the scrolled distance along the y axis
     * @return true if the event was handled
     */
    boolean onScroll(MotionEvent e1, MotionEvent e2, float scrollX,
                     float scrollY);
}

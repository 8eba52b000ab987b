/*
 * Extends SwipeRefreshLayout so the pull-to-refresh gesture starts only on clearly vertical drags.
 * Each intercepted down records where the touch began, and on a move the layout refuses to
 * intercept unless the drag is at least 60 pixels vertically, more vertical than horizontal, and
 * the app-wide scrolling flag is off; in every other case the parent class decides. Registered
 * interceptors receive every intercepted and touch event after that decision.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synodor.android.ConvoMain;
import com.synodor.android.ui.interfaces.Interceptor;

import java.util.HashSet;
import java.util.Set;

/**
 * Custom SwipeRefreshLayout implementation avoiding pull to refresh when horizontal scroll is done
 */

public class SwipeRefreshLayoutWithInterceptEvent extends SwipeRefreshLayout{
    /**
     * A set, so adding the same interceptor twice notifies it once; iteration order is
     * unspecified.
     */
    private Set<Interceptor> listeners = new HashSet<>();
    private float downX;
    private float downY;

    public SwipeRefreshLayoutWithInterceptEvent(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithInterceptEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds an interceptor that is notified of every intercepted and touch event.
     */
    public void addInterceptorListener(Interceptor listener) {
        listeners.add(listener);
    }

    /**
     * Reset the set of interceptors added
     */
    public void resetInterceptorListeners() {
        listeners.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = handleInterceptTouchEvent(event);
        // Listeners are notified after the decision is made but before it is returned, whatever
        // the result.
        notifyListeners(event);
        return result;
    }

    private boolean handleInterceptTouchEvent(MotionEvent event) {

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Clears the shared scrolling flag at the start of each gesture so an earlier
                // scroll does not block this one.
                ConvoMain.context.setIsScrolling(false);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reset so a finished gesture's start point is not reused by a later move.
                downX = 0;
                downY = 0;
                break;

            case MotionEvent.ACTION_MOVE: {

                // Distances are measured from the down point. Example: down at (100,100) and a
                // move to (130,150) give 30 and 50, under 60, so no intercept; a move to (120,200)
                // gives 20 and 100, a vertical drag, so the parent decides.
                float distanceX = calculateDistanceX(event);
                float distanceY = calculateDistanceY(event);

                boolean verticalScroll = true;

                //device is scrolling.
                if (ConvoMain.context.getIsScrolling()) {
                    verticalScroll = false;
                }

                //if move is horizontal
                if (distanceX > distanceY) {
                    verticalScroll = false;
                }

                //move very less
                if (distanceY < 60) {
                    return false;
                }

                if(!verticalScroll){
                    return false;
                }

                //if Y scroll of more than 60
                return super.onInterceptTouchEvent(event);
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private float calculateDistanceX(MotionEvent event) {
        return Math.abs(downX - event.getX());
    }

    private float calculateDistanceY(MotionEvent event) {
        return Math.abs(downY - event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        notifyListeners(event);
        return super.onTouchEvent(event);
    }

    private void notifyListeners(MotionEvent event) {
        for (Interceptor interceptor: listeners) {
            interceptor.onIntercepted(event);
        }
    }
}

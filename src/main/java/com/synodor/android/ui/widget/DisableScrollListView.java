/*
 * ListView whose scrolling can be switched off and which leaves mostly horizontal drags to its
 * children. It records where each gesture starts. On a move, it declines to intercept when
 * scrolling is off, when the drag is more horizontal than vertical and under 60 px vertically, or
 * when the hosting Context reports that a child is scrolling. The Context must implement
 * OnChildHandlingScroll, or the casts throw ClassCastException.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;

import com.synodor.android.listeners.OnChildHandlingScroll;

public class DisableScrollListView extends ListView {

    /**
     * Every constructor sets this to true, so scrolling starts enabled.
     */
    private boolean scrollEnabled;
    private Context context;
    private float downX;
    private float downY;

    public DisableScrollListView(Context context) {
        super(context);
        this.context = context;
        this.scrollEnabled = true;
    }

    public DisableScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.scrollEnabled = true;
    }

    public DisableScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.scrollEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {

            // Each new gesture clears the host's scrolling flag, so a child scroll from an earlier
            // gesture does not block this one.
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                ((OnChildHandlingScroll) context).setIsScrolling(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downX = 0;
                downY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // A drag of dx 40 and dy 30 is left to the children, because dy is under 60 and dx
                // is larger; a drag of dx 40 and dy 80 goes to the ListView's own intercept logic.
                float dx = calculateDistanceX(event);
                float dy = calculateDistanceY(event);
                // leave mostly horizontal drags and child scrolling to the children
                if(!scrollEnabled || dy < 60 && dx >dy || ((OnChildHandlingScroll) context).getIsScrolling()) {
                    return false;
                }
                break;

        }

        //Handle ListView touch events.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off, move events are consumed before they reach ListView, so the list
        // does not move while taps and other actions still pass through.
        if (!scrollEnabled && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Absolute distance from the down point, so the drag direction does not matter.
     */
    private float calculateDistanceX(MotionEvent event) {
        return Math.abs(downX - event.getX());
    }

    private float calculateDistanceY(MotionEvent event) {
        return Math.abs(downY - event.getY());
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}

/*
 * Turns raw touch events on a view into swipe calls on an OnBoardingFragment. A down event records
 * the start point and tells the fragment a swipe began. Each move reports the horizontal distance
 * and direction, and the up event reports the final distance before choosing a direction. downX
 * and downY persist between events, so move and up handling depends on ACTION_DOWN having arrived
 * first.
 */
package com.synodor.android.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.synodor.android.ui.OnBoardingFragment;

public class OnBoardingSwipeListener implements View.OnTouchListener
{
    /**
     * With MIN_DISTANCE at zero, any nonzero movement counts as a swipe. Raising it would make
     * small drags be ignored in both the move and up cases.
     */
    static final int MIN_DISTANCE = 0;
    private float downX, downY, upX, upY;
    private OnBoardingFragment fragment;

    public OnBoardingSwipeListener(OnBoardingFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = event.getX();
                downY = event.getY();
                fragment.onSwipeStart();
                // Returning true consumes the down event, so the view keeps receiving the move and
                // up events that follow.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                upX = event.getX();
                upY = event.getY();

                float deltaX = downX - upX;


                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE)
                {
                    // left or right swipe
                    if(deltaX < 0){
                        // Direction code 1 means the finger is right of its start point, and 0
                        // (below) means left. Example: down at x=100 and now at x=160 gives
                        // deltaX=-60, so the call is duringSwipe(60, 1).
                        fragment.duringSwipe(Math.abs(downX - event.getX()), 1);
                        onLeftToRightSwipe(); //left to right
                    }
                    if(deltaX > 0){
                        fragment.duringSwipe(Math.abs(downX - event.getX()), 0);
                        onRightToLeftSwipe();//right to left
                    }
                }
                return true;


            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                float deltaX = downX - upX;


                float deltaY = downY - upY;

                // swipe horizontal?
                if(Math.abs(deltaX) > MIN_DISTANCE)
                {
                    // Horizontal wins here: whenever deltaX is nonzero this branch returns, so a
                    // diagonal drag never reaches the vertical checks.
                    fragment.onSwipeEnd(Math.abs(deltaX));
                    // left or right


                    if(deltaX < 0) { onLeftToRightSwipe(); return true; } //left to right
                    if(deltaX > 0) { onRightToLeftSwipe(); return true; }//right to left
                }

                // swipe vertical?
                if(Math.abs(deltaY) > MIN_DISTANCE){
                    // top or down
                    if(deltaY < 0) { onTopToBottomSwipe(); return true; }//top to bottom
                    if(deltaY > 0) { onBottomToTopSwipe(); return true; }//bottom to top
                }

                // With MIN_DISTANCE at zero, this is reached only when the up point equals the
                // down point on both axes, as in a tap, and the event is left unconsumed.
                return false;
            }
        }
        // Any other action, such as ACTION_CANCEL, is not consumed.
        return false;
    }

    /**
     * These are empty hooks for subclasses. onLeftToRightSwipe and onRightToLeftSwipe also fire on
     * every qualifying move, not only on release.
     */
    public void onRightToLeftSwipe() {

    }

    public void onLeftToRightSwipe() {

    }

    public void onTopToBottomSwipe() {

    }

    public void onBottomToTopSwipe() {

    }
}

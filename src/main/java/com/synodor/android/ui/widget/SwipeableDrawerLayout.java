/*
 * Filters which touch gestures this DrawerLayout may take from its children while an outside flag
 * marks the comment drawer as open. A down event at or right of a set horizontal boundary records
 * that pointer's start point and arms a check. Move events then measure each pointer's offset from
 * its start. On a move, the parent's interception logic runs only for a rightward drag past one
 * threshold with little vertical drift; otherwise children keep the gesture. Callers must keep the
 * open flag and the boundary in step with the drawer.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.synodor.android.util.Log;

public class SwipeableDrawerLayout extends DrawerLayout {

    private static final String LOG_TAG = "SwipeableDrawerLayout";

    /**
     * Set true when a down is tracked and cleared on any up or cancel; a move can only be
     * intercepted while it is true.
     */
    boolean evaluateAngle = false;
    /**
     * Indexed by pointer id and grown on demand by ensureMotionHistorySizeForId.
     */
    private float[] mInitialMotionX;
    private float[] mInitialMotionY;
    private float[] mLastMotionX;
    private float[] mLastMotionY;
    private boolean isCommentDrawerOpened = false;
    /**
     * Horizontal boundary: downs left of it go to DrawerLayout without being tracked.
     */
    private float drawerOuterPosition = 0;
    /**
     * A move's dx must be strictly greater than this, and its absolute dy strictly less than
     * ythresh, before the parent may intercept.
     */
    private float xthresh = 30;
    private float ythresh = 25;


    public SwipeableDrawerLayout(Context context) {
        this(context, null);
    }

    public SwipeableDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Logs each event and otherwise leaves touch handling entirely to DrawerLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(LOG_TAG, "pullToRefreshTouchListener "+
                event.getAction()+" " + event.getX() + " " + event.getY());
        boolean ret = super.onTouchEvent(event);
        Log.d(LOG_TAG, "pullToRefreshTouchListener return value "+ ret);
        return ret;
    }

    public boolean isCommentDrawerOpened() {
        return isCommentDrawerOpened;
    }

    public float getXthresh() {
        return xthresh;
    }

    public void setXthresh(float xthresh) {
        this.xthresh = xthresh;
    }

    public float getYthresh() {
        return ythresh;
    }

    public void setYthresh(float ythresh) {
        this.ythresh = ythresh;
    }

    public void setIsCommentDrawerOpened(boolean commentDrawerOpened) {
        isCommentDrawerOpened = commentDrawerOpened;
    }

    public void setDrawerOuterPosition(float drawerOuterPosition) {
        this.drawerOuterPosition = drawerOuterPosition;
    }

    private void saveInitialMotion(float x, float y, int pointerId) {
        ensureMotionHistorySizeForId(pointerId);
        // The chained assignment makes the last and initial positions equal at the start of a
        // gesture.
        mLastMotionX[pointerId] = mInitialMotionX[pointerId] = x;
        mLastMotionY[pointerId] = mInitialMotionY[pointerId] = y;
    }

    /**
     * Grows all four arrays together to pointerId + 1 and copies old values, so they always share
     * one length. For example, ids 0 then 3 give length 1 then 4, with slots 1 and 2 left at zero.
     */
    private void ensureMotionHistorySizeForId(int pointerId) {
        if (mInitialMotionX == null || (mInitialMotionX.length <= pointerId)) {
            float[] imx = new float[pointerId + 1];
            float[] imy = new float[pointerId + 1];
            float[] lmx = new float[pointerId + 1];
            float[] lmy = new float[pointerId + 1];

            if (mInitialMotionX != null) {
                System.arraycopy(mInitialMotionX, 0, imx, 0, mInitialMotionX.length);
                System.arraycopy(mInitialMotionY, 0, imy, 0, mInitialMotionY.length);
                System.arraycopy(mLastMotionX, 0, lmx, 0, mLastMotionX.length);
                System.arraycopy(mLastMotionY, 0, lmy, 0, mLastMotionY.length);
            }

            mInitialMotionX = imx;
            mInitialMotionY = imy;
            mLastMotionX = lmx;
            mLastMotionY = lmy;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag off, interception is exactly DrawerLayout's.
        if(isCommentDrawerOpened) {
            // Start at zero, so a move with no tracked pointer gives dx 0, which fails the
            // threshold test.
            Float x_val = 0.0f, y_val = 0.0f ;
            final int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int actionIndex = MotionEventCompat.getActionIndex(event);
                    final float x = MotionEventCompat.getX(event, actionIndex);
                    final float y = MotionEventCompat.getY(event, actionIndex);
                    // An untracked down leaves evaluateAngle as it was.
                    if(x < drawerOuterPosition) {
                        return super.onInterceptTouchEvent(event);
                    }
                    final int pointerId = MotionEventCompat.getPointerId(event, actionIndex);

                    Log.d(LOG_TAG, "Saving initial motion");
                    saveInitialMotion(x, y, pointerId);
                    evaluateAngle = true;
                    return super.onInterceptTouchEvent(event);
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any one pointer disarms the check, even if others stay down.
                    evaluateAngle = false;
                    return super.onInterceptTouchEvent(event);
                case MotionEvent.ACTION_MOVE: {
                    // Offset of each pointer from its saved initial position
                    final int pointerCount = MotionEventCompat.getPointerCount(event);
                    // Each tracked pointer overwrites x_val and y_val, so the last one in the
                    // event decides.
                    for (int i = 0; i < pointerCount; i++) {
                        final int pointerId = MotionEventCompat.getPointerId(event, i);
                        final float x = MotionEventCompat.getX(event, i);
                        final float y = MotionEventCompat.getY(event, i);
                        // Skips pointer ids that have no recorded start, such as ids larger than
                        // any saved so far.
                        if (pointerId >= 0 && mInitialMotionX != null && mInitialMotionY != null &&
                                pointerId < mInitialMotionX.length
                                && pointerId < mInitialMotionY.length) {
                            x_val = x - mInitialMotionX[pointerId];
                            y_val = y - mInitialMotionY[pointerId];
                            Log.d(LOG_TAG, "dx = " + x_val + " dy " + y_val);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    evaluateAngle = false;
                    return super.onInterceptTouchEvent(event);
            }

            Log.d(LOG_TAG, "Intercepting Parent "
                    + evaluateAngle+" action = "+action+" dx = "+ x_val+" dy "+y_val +" Math.abs(dy) "+Math.abs(y_val) +" dx /Math.abs(dy) " +(y_val == 0 ? y_val:(x_val / Math.abs(y_val))));
            // With the default thresholds of 30 and 25, dx 40 with dy -10 passes and DrawerLayout
            // decides. Dx 40 with dy 30 fails, and so does dx -40, because only rightward drags
            // count.
            if(evaluateAngle && x_val > xthresh && Math.abs(y_val) < ythresh) {
                Log.d(LOG_TAG, "Overriding onParent");
                return super.onInterceptTouchEvent(event);
            } else {
                // Returning false leaves the event with the child views.
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

}

package com.synodor.android.ui.drawee;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns one- and two-finger touches into a transform relative to where the gesture began: a
 * translation of the fingers' centre, a scale from the change of their distance and a rotation
 * from the change of their angle, around the pivot where the gesture began. Double taps and
 * flings are passed on as such.
 */
public class TransformGestureDetector {

    public interface Listener {
        void onGestureBegin(TransformGestureDetector detector);

        void onGestureUpdate(TransformGestureDetector detector);

        void onGestureEnd(TransformGestureDetector detector);

        void onDoubleTap(TransformGestureDetector detector);

        void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private static final int MAX_POINTERS = 2;

    private final GestureDetector mTapDetector;
    private Listener mListener = null;

    private boolean mGestureInProgress;
    private int mPointerCount;
    private final int[] mId = new int[MAX_POINTERS];
    private final float[] mStartX = new float[MAX_POINTERS];
    private final float[] mStartY = new float[MAX_POINTERS];
    private final float[] mCurrentX = new float[MAX_POINTERS];
    private final float[] mCurrentY = new float[MAX_POINTERS];
    private float mDblTapX;
    private float mDblTapY;

    public static TransformGestureDetector newInstance(Context context) {
        return new TransformGestureDetector(context);
    }

    public TransformGestureDetector(Context context) {
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mDblTapX = e.getX();
                mDblTapY = e.getY();
                if (mListener != null) {
                    mListener.onDoubleTap(TransformGestureDetector.this);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mListener != null) {
                    mListener.onFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        reset();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Forgets the pointers; a gesture in progress ends without notice.
     */
    public void reset() {
        mGestureInProgress = false;
        mPointerCount = 0;
        for (int i = 0; i < MAX_POINTERS; i++) {
            mId[i] = MotionEvent.INVALID_POINTER_ID;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        mTapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                updateCurrent(event);
                if (!mGestureInProgress && mPointerCount > 0) {
                    startGesture();
                }
                if (mGestureInProgress && mListener != null) {
                    mListener.onGestureUpdate(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The set of fingers changed: the running gesture ends and a new one starts from
                // the fingers that remain.
                stopGesture();
                reset();
                int action = event.getActionMasked();
                boolean lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL;
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                    int skip = lifting ? event.getActionIndex() : -1;
                    for (int i = 0; i < event.getPointerCount() && mPointerCount < MAX_POINTERS; i++) {
                        if (i == skip) {
                            continue;
                        }
                        mId[mPointerCount] = event.getPointerId(i);
                        mCurrentX[mPointerCount] = mStartX[mPointerCount] = event.getX(i);
                        mCurrentY[mPointerCount] = mStartY[mPointerCount] = event.getY(i);
                        mPointerCount++;
                    }
                    if (mPointerCount > 0) {
                        startGesture();
                    }
                }
                break;
        }
        return true;
    }

    private void updateCurrent(MotionEvent event) {
        for (int i = 0; i < mPointerCount; i++) {
            int index = event.findPointerIndex(mId[i]);
            if (index != -1) {
                mCurrentX[i] = event.getX(index);
                mCurrentY[i] = event.getY(index);
            }
        }
    }

    private void startGesture() {
        mGestureInProgress = true;
        if (mListener != null) {
            mListener.onGestureBegin(this);
        }
    }

    private void stopGesture() {
        if (mGestureInProgress) {
            mGestureInProgress = false;
            if (mListener != null) {
                mListener.onGestureEnd(this);
            }
        }
    }

    /**
     * Starts the gesture again from the fingers' current positions, after the listener changed
     * its transform by itself.
     */
    public void restartGesture() {
        if (!mGestureInProgress) {
            return;
        }
        stopGesture();
        for (int i = 0; i < mPointerCount; i++) {
            mStartX[i] = mCurrentX[i];
            mStartY[i] = mCurrentY[i];
        }
        startGesture();
    }

    public boolean isGestureInProgress() {
        return mGestureInProgress;
    }

    private float centre(float[] values) {
        float sum = 0;
        for (int i = 0; i < mPointerCount; i++) {
            sum += values[i];
        }
        return mPointerCount > 0 ? sum / mPointerCount : 0;
    }

    public float getPivotX() {
        return centre(mStartX);
    }

    public float getPivotY() {
        return centre(mStartY);
    }

    public float getTranslationX() {
        return centre(mCurrentX) - centre(mStartX);
    }

    public float getTranslationY() {
        return centre(mCurrentY) - centre(mStartY);
    }

    public float getScale() {
        if (mPointerCount < 2) {
            return 1;
        }
        float startSpan = (float) Math.hypot(mStartX[1] - mStartX[0], mStartY[1] - mStartY[0]);
        float currentSpan = (float) Math.hypot(mCurrentX[1] - mCurrentX[0], mCurrentY[1] - mCurrentY[0]);
        return startSpan > 0 ? currentSpan / startSpan : 1;
    }

    /**
     * @return the rotation in radians
     */
    public float getRotation() {
        if (mPointerCount < 2) {
            return 0;
        }
        float startAngle = (float) Math.atan2(mStartY[1] - mStartY[0], mStartX[1] - mStartX[0]);
        float currentAngle = (float) Math.atan2(mCurrentY[1] - mCurrentY[0], mCurrentX[1] - mCurrentX[0]);
        return currentAngle - startAngle;
    }

    public float getDblTapX() {
        return mDblTapX;
    }

    public float getDblTapY() {
        return mDblTapY;
    }
}

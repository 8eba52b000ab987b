package com.synodor.android.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.synodor.android.ui.drawee.DefaultZoomableController;
import com.synodor.android.ui.drawee.TransformGestureDetector;
import com.synodor.android.ui.drawee.ZoomableDraweeView;

/**
 * Zoomable controller that can move to a new transform over a given time. Subclasses supply the
 * animation; a touch stops a running one.
 */
public abstract class AbstractAnimatedZoomableController extends DefaultZoomableController {

    private boolean mIsAnimating;
    private final float[] mStartValues = new float[9];
    private final float[] mStopValues = new float[9];
    private final float[] mCurrentValues = new float[9];
    private final Matrix mNewTransform = new Matrix();
    private final Matrix mWorkingTransform = new Matrix();

    public AbstractAnimatedZoomableController(TransformGestureDetector gestureDetector, ZoomableDraweeView image) {
        super(gestureDetector, image);
    }

    @Override
    public void reset() {
        stopAnimation();
        mWorkingTransform.reset();
        mNewTransform.reset();
        super.reset();
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    protected void setAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
    }

    /**
     * Zooms to the given scale so that the image point (relative, 0..1) lands on the view point.
     *
     * @param limitFlags which limits apply to the target transform (LIMIT_* bits)
     * @param durationMs 0 or less sets the transform at once
     * @param onAnimationComplete run when the transform is reached; may be null
     */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint, @LimitFlag int limitFlags,
                            long durationMs, Runnable onAnimationComplete) {
        calculateZoomToPointTransform(mNewTransform, scale, imagePoint, viewPoint, limitFlags);
        setTransform(mNewTransform, durationMs, onAnimationComplete);
    }

    public void setTransform(Matrix newTransform, long durationMs, Runnable onAnimationComplete) {
        if (durationMs <= 0) {
            stopAnimation();
            setTransform(newTransform);
            if (onAnimationComplete != null) {
                onAnimationComplete.run();
            }
        } else {
            setTransformAnimated(newTransform, durationMs, onAnimationComplete);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsAnimating) {
            stopAnimation();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the transform to start the animation from.
     */
    protected void startAnimationFrom(Matrix newTransform) {
        getTransform().getValues(mStartValues);
        newTransform.getValues(mStopValues);
    }

    /**
     * The transform at the given fraction (0..1) of the way from the start to the target.
     */
    protected Matrix getTransformAt(float fraction) {
        for (int i = 0; i < 9; i++) {
            mCurrentValues[i] = (1 - fraction) * mStartValues[i] + fraction * mStopValues[i];
        }
        mWorkingTransform.setValues(mCurrentValues);
        return mWorkingTransform;
    }

    protected abstract void setTransformAnimated(Matrix newTransform, long durationMs, Runnable onAnimationComplete);

    protected abstract void stopAnimation();
}

package com.synodor.android.ui.drawee;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.animation.DecelerateInterpolator;

import com.synodor.android.ui.AbstractAnimatedZoomableController;

/**
 * Animated zoomable controller that moves between transforms with a ValueAnimator.
 */
public class AnimatedZoomableController extends AbstractAnimatedZoomableController {

    private final ValueAnimator mValueAnimator;

    public static AnimatedZoomableController newInstance(ZoomableDraweeView view) {
        return new AnimatedZoomableController(TransformGestureDetector.newInstance(view.getContext()), view);
    }

    public AnimatedZoomableController(TransformGestureDetector gestureDetector, ZoomableDraweeView image) {
        super(gestureDetector, image);
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void setTransformAnimated(final Matrix newTransform, long durationMs, final Runnable onAnimationComplete) {
        stopAnimation();
        setAnimating(true);
        startAnimationFrom(newTransform);
        mValueAnimator.setDuration(durationMs);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTransform(getTransformAt((float) animation.getAnimatedValue()));
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                setAnimating(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAnimating(false);
                getDetector().restartGesture();
                if (!cancelled && onAnimationComplete != null) {
                    onAnimationComplete.run();
                }
            }
        });
        mValueAnimator.start();
    }

    @Override
    protected void stopAnimation() {
        if (isAnimating()) {
            mValueAnimator.cancel();
        }
        mValueAnimator.removeAllUpdateListeners();
        mValueAnimator.removeAllListeners();
    }
}

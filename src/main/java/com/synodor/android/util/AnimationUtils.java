/*
 * Builds view animations: a grow-then-shrink scale pulse, a height expand and collapse driven by
 * layout params, and a pop-in bounce. createBounceAnimation returns a set that is not started, for
 * the caller to start, while expand, collapse and bounce start their animation at once.
 */
package com.synodor.android.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;

public class AnimationUtils {


    /**
     * The grow phase scales X and Y together from smallScale to largeScale and the shrink phase
     * returns them, each phase lasting duration, so the whole pulse takes twice duration. The
     * bounce interpolator set on the outer set is applied to its child animations.
     */
    public static AnimatorSet createBounceAnimation(View view, int duration, float smallScale, float largeScale) {

        // Animation for scale property
        ObjectAnimator growerX = ObjectAnimator.ofFloat(view, View.SCALE_X, smallScale, largeScale);
        ObjectAnimator growerY = ObjectAnimator.ofFloat(view, View.SCALE_Y, smallScale, largeScale);
        
        ObjectAnimator shrinkerX = ObjectAnimator.ofFloat(view, View.SCALE_X, largeScale, smallScale);
        ObjectAnimator shrinkerY = ObjectAnimator.ofFloat(view, View.SCALE_Y, largeScale, smallScale);

        AnimatorSet growerSet = new AnimatorSet();
        growerSet.playTogether(growerX, growerY);
        growerSet.setDuration(duration);

        AnimatorSet shrinkerSet = new AnimatorSet();
        shrinkerSet.playTogether(shrinkerX, shrinkerY);
        shrinkerSet.setDuration(duration);
        
        AnimatorSet bounceAnimatorSet = new AnimatorSet();
        bounceAnimatorSet.setInterpolator(new android.view.animation.BounceInterpolator());
        bounceAnimatorSet.play(growerSet).before(shrinkerSet);

        return bounceAnimatorSet;
    }

    public static void expand(final View v, long duration, Animation.AnimationListener listener) {
        // Measures the view at the parent's exact width with unbounded height to find its natural
        // height; the parent must already be laid out, or its width is 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The view is made visible at 1 pixel tall and then grows frame by frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height follows the interpolated fraction; for example, target 200 at fraction
                // 0.25 gives 50. On the final frame it becomes WRAP_CONTENT, so later content
                // changes can resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if(listener != null){
            a.setAnimationListener(listener);
        }

        a.setDuration(duration);
        v.startAnimation(a);
    }

    public static void collapse(final View v, long duration, Animation.AnimationListener listener) {
        // Starts from the last measured height, so the view should already have been laid out.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is set to GONE rather than to height 0, and its
                // layout height keeps the last value set. Example: initial 200 at fraction 0.5
                // gives 200 - 100 = 100.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if(listener != null){
            a.setAnimationListener(listener);
        }

        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Scales the view from nothing to full size over 500 ms with a bounce, starting immediately.
     */
    public static void bounce(View view){
        ObjectAnimator growerX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f);
        ObjectAnimator growerY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f);

        AnimatorSet bounceAnimatorSet = new AnimatorSet();
        bounceAnimatorSet.playTogether(growerX, growerY);
        bounceAnimatorSet.setInterpolator(new BounceInterpolator());
        bounceAnimatorSet.setDuration(500);
        bounceAnimatorSet.start();
    }
}

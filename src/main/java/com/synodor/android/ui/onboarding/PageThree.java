/*
 * Plays a one-time onboarding scene. A poster and post fade in while the post scales up with
 * overshoot, then a hero image, two white overlays, markup and a comment appear together, and
 * eight dashes pop in one after another. onCreateView only inflates the layout, onViewCreated
 * binds the views, and setMenuVisibility starts the scene the first time the page is shown after
 * binding. completeAnimation fast-forwards the running sequence to its end.
 */
package com.synodor.android.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.synodor.android.R;

public class PageThree extends OnBoardingPage {
    AnimatorSet animatorSet;

    /**
     * Length in milliseconds of the main fades and scales.
     */
    public static final int DURATION = 1000;
    View imageViewPoster, imageViewPost, imageViewComment,
            imageViewMarkup, imageViewHero, whiteOverlay, whiteOverlayTwo, dash1, dash2, dash3, dash4, dash5, dash6, dash7, dash8;

    /**
     * Set when the scene starts, so that setMenuVisibility runs it only once.
     */
    boolean animated = false;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.onboarding_page_three, container, false);
    }

    /**
     * The views are bound here, not in onCreateView; setMenuVisibility checks imageViewHero to
     * know that binding has happened.
     */
    public void onViewCreated (View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        imageViewHero = view.findViewById(R.id.imageViewHero);
        imageViewPoster = view.findViewById(R.id.imageViewPoster);
        imageViewMarkup = view.findViewById(R.id.imageViewMarkup);
        imageViewComment = view.findViewById(R.id.imageViewComment);
        imageViewPost = view.findViewById(R.id.imageViewPost);
        whiteOverlay = view.findViewById(R.id.whiteOverlay);
        whiteOverlayTwo = view.findViewById(R.id.whiteOverlayTwo);
        dash1 = view.findViewById(R.id.dash1);
        dash2= view.findViewById(R.id.dash2);
        dash3= view.findViewById(R.id.dash3);
        dash4= view.findViewById(R.id.dash4);
        dash5= view.findViewById(R.id.dash5);
        dash6= view.findViewById(R.id.dash6);
        dash7= view.findViewById(R.id.dash7);
        dash8= view.findViewById(R.id.dash8);

    }

    // Animate only once, when the page becomes visible and its views exist
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Calls that arrive before onViewCreated are ignored, and a later call with true starts
        // the scene. Once it has started, both the flag and animatorSet block any rerun.
        if (visible && !animated && animatorSet == null && imageViewHero != null){
            animated = true;
            startAnimations();
        }

    }

    private void startAnimations() {
        animatorSet = new AnimatorSet();

        ObjectAnimator scalePost = ObjectAnimator.ofPropertyValuesHolder(imageViewPost,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1));
        // A tension of 1 carries the post slightly past full size before it settles at 1.
        scalePost.setInterpolator(new OvershootInterpolator(1f));
        scalePost.setDuration(DURATION);

        // The group below changes only alpha and scale, so these two views are made visible first.
        imageViewPoster.setVisibility(View.VISIBLE);
        imageViewPost.setVisibility(View.VISIBLE);
        AnimatorSet other = new AnimatorSet();
        other.playTogether(
                ObjectAnimator.ofPropertyValuesHolder(imageViewPoster,
                        PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(DURATION),
                ObjectAnimator.ofPropertyValuesHolder(imageViewPost,
                        PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(DURATION)
                , scalePost
        );

        AnimatorSet second = new AnimatorSet();

        ObjectAnimator scaleComment = ObjectAnimator.ofPropertyValuesHolder(imageViewComment,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(DURATION);
        scaleComment.setInterpolator(new JellyBounceInterpolator());

        ObjectAnimator scaleMarkup = ObjectAnimator.ofPropertyValuesHolder(imageViewMarkup,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(500);



        // The hero fades over 1000 ms, the overlays have no duration set and use the
        // ObjectAnimator default of 300 ms, the markup takes 500 ms and the comment 1000 ms, so
        // the group lasts 1000 ms.
        second.playTogether(ObjectAnimator.ofPropertyValuesHolder(imageViewHero,
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(DURATION),

                ObjectAnimator.ofPropertyValuesHolder(whiteOverlay,
                        PropertyValuesHolder.ofFloat("alpha",0,1)),

                ObjectAnimator.ofPropertyValuesHolder(whiteOverlayTwo,
                        PropertyValuesHolder.ofFloat("alpha",0,1)),
                scaleMarkup,
                scaleComment
        );

        // Timeline: 1000 ms for the first group, 1000 ms for the second, then 8 dashes at 60 ms
        // each, about 2480 ms in total.
        animatorSet.playSequentially(other,second,
                getAnimator(dash1),
                getAnimator(dash2),
                getAnimator(dash3),
                getAnimator(dash4),
                getAnimator(dash5),
                getAnimator(dash6),
                getAnimator(dash7),
                getAnimator(dash8)
        );

        animatorSet.start();
    }

    /**
     * Needs animatorSet built by startAnimations, or it throws NullPointerException. The listener
     * restarts the set each time it ends, so the sequence loops; each call registers one more
     * listener.
     */
    private void startSecondAnimations() {

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animatorSet.start();
            }
        });
        animatorSet.start();
    }

    /**
     * Pops a view from zero size and transparent to full size and opaque in 60 ms, with the
     * default interpolator.
     */
    ObjectAnimator getAnimator(View view){
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)
        ).setDuration(60);
    }

    // Restarts a running animation with zero duration so it jumps to its end state
    @Override
    public void completeAnimation() {
        // Returns without action when the scene was never built or has already finished.
        if (animatorSet == null || !animatorSet.isRunning()){
            return;
        }
        animatorSet.cancel();
        animatorSet.setDuration(0);
        animatorSet.start();
    }
}

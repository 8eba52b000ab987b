/*
 * Runs a one-time onboarding animation on three stacked ViewGroups. dropBox fades in while moving
 * from twitter's position to its own. gmail and then twitter slide down from that same top
 * position, each pushing the views below it down one slot. A delayed visibility check starts the
 * chain, and the parent set's end listener launches the last slide. completeAnimation replays the
 * chain with 1 ms durations.
 */
package com.synodor.android.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.synodor.android.R;

public class PageFour extends OnBoardingPage {

    ViewGroup imageViewDropBox, imageViewGmail, imageViewTwitter;

    AnimatorSet animatorSet;
    ObjectAnimator slideOne, slideTwo;
    boolean animated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_page_four, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewDropBox = view.findViewById(R.id.dropBox);
        imageViewGmail = view.findViewById(R.id.gmail);
        imageViewTwitter = view.findViewById(R.id.twitter);

        // Posted so the heights are read after layout, since getHeight() is still 0 inside
        // onViewCreated. This gives dropBox and twitter at least gmail's height.
        imageViewDropBox.post(
            new Runnable() {
                @Override
                public void run() {
                    imageViewDropBox.setMinimumHeight(imageViewGmail.getHeight());
                    imageViewTwitter.setMinimumHeight(imageViewGmail.getHeight());
                }
            }
        );
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Runs 300 ms after the call. A non-null imageViewTwitter means the views are bound, and
        // the animated flag with the null set limits the chain to one start.
        new Handler().postDelayed(() -> {
            if (animatorSet == null && menuVisible && !animated && imageViewTwitter != null) {
                animated = true;
                startAnimations();
            }
        }, 300);
        super.setMenuVisibility(menuVisible);
    }

    private void startAnimations() {
        animatorSet = new AnimatorSet();
        AnimatorSet firstSetHeadSets = new AnimatorSet();

        // Starts dropBox at twitter's current Y and moves it to its own laid-out Y.
        ObjectAnimator alapha = ObjectAnimator.ofPropertyValuesHolder(
            imageViewDropBox,
            PropertyValuesHolder.ofFloat("Y", imageViewTwitter.getY(), imageViewDropBox.getY())
        );

        alapha.setDuration(1200);

        // Built now, so it captures gmail's height and margins and dropBox's Y before any of them
        // move.
        slideOne = slideDownAnimation(imageViewGmail, imageViewTwitter.getY(), imageViewDropBox);
        imageViewDropBox.setVisibility(View.VISIBLE);

        firstSetHeadSets.playTogether(
            alapha,
            ObjectAnimator.ofPropertyValuesHolder(
                imageViewDropBox,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            ).setDuration(1200)
        );

        animatorSet.playSequentially(
            firstSetHeadSets, slideOne);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Built at the end, so it reads gmail's and dropBox's positions after slideOne
                // moved them. A set duration of 1 means completeAnimation replayed the chain, so
                // this slide also takes 1 ms.
                slideTwo = slideDownAnimation(imageViewTwitter, imageViewTwitter.getY(), imageViewGmail, imageViewDropBox);

                if (animatorSet.getDuration() == 1) {
                    slideTwo.setDuration(1);
                }
                slideTwo.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Slides viewOne down from startY while fading it in, and pushes each of views below it once
     * they meet. views must hold at least one view. The end Y is views[0]'s Y minus half of its
     * height plus both margins. Example: Y 500, height 100, margins 10 and 10 give 500 - 60 = 440.
     */
    ObjectAnimator slideDownAnimation(final View viewOne, float startY, final View... views) {
        float marginBottom = ((RelativeLayout.LayoutParams) viewOne.getLayoutParams()).bottomMargin;
        float marginTop = ((RelativeLayout.LayoutParams) views[0].getLayoutParams()).topMargin;
        float height = viewOne.getHeight();

        float twoY = views[0].getY();

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
            viewOne,
            PropertyValuesHolder.ofFloat("Y", startY, views[0].getY() - (views[0].getHeight() + marginBottom + marginTop) / 2f),
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).setDuration(1200);

        animator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                viewOne.setVisibility(View.VISIBLE);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // The push starts once viewOne's bottom, plus both margins, reaches views[0]'s
                // starting Y. Example: height 100 and margins 10 and 10 give a 120 px slot. With
                // twoY 500, pushing starts at value 380. At value 400, views[0] goes to 520 and
                // views[1] to 640.
                if (height + value + marginBottom + marginTop >= twoY) {
                    // Stack the pushed views one slot apart below the sliding view
                    for (int i = 0; i < views.length; i++) {
                        views[i].setY((i + 1) * (height + marginBottom + marginTop) + value);
                    }
                }
            }
        });
        return animator;
    }

    /**
     * Restarting the set with duration 1 makes both children finish at once, and its end listener
     * then creates slideTwo at 1 ms. A running slideTwo is cancelled and the chain replayed the
     * same way.
     */
    @Override
    public void completeAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet.setDuration(1);
            animatorSet.start();
        }

        if (slideTwo != null && slideTwo.isRunning()) {
            slideTwo.cancel();
            animatorSet.cancel();
            animatorSet.setDuration(1);
            animatorSet.start();
        }
    }
}

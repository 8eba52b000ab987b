/*
 * An onboarding page that plays a staged bar animation once the page becomes visible.
 * setMenuVisibility records visibility and, once the views exist and no run has begun, posts
 * startAnimations to the ball view. startAnimations moves and scales the first three bars onto
 * scaled placeholder views, fades the last three and pops in the ball. When that set ends, two
 * slide-down stages run one after the other, each bringing a new top bar down and pushing the bars
 * beneath it. completeAnimation fast-forwards by giving animatorSet a 1 ms duration, which the
 * chained listeners read as a signal to run their own stages in 1 ms.
 */
package com.synodor.android.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synodor.android.R;

public class PageTwo extends OnBoardingPage {
    private ImageView imageViewBall;
    /**
     * Last value passed to setMenuVisibility, so onCreateView can start the animation if the page
     * was made visible before its views existed.
     */
    private boolean menuShown;

    ImageView imageViewBarTop, imageViewBarTopTwo, imageViewBarOne, imageViewBarTwo, imageViewBarThree, imageViewBarFour, imageViewBarFive, imageViewBarSix;
    private ImageView imageViewBarOneTarget, imageViewBarTwoTarget, imageViewBarThreeTarget, imageViewBarFourTarget, imageViewBarFiveTarget, imageViewBarSixTarget;
    private float barTopY;
    ObjectAnimator slideOne;
    ObjectAnimator slideTwo;
    /**
     * Replaced on every slideDownAnimation call, so completeAnimation can only cancel the fade
     * from the most recent slide stage.
     */
    ObjectAnimator lastItemFade;
    /**
     * Null until the first startAnimations call; setMenuVisibility uses this to start only once,
     * and a duration of exactly 1 means fast-forward mode.
     */
    AnimatorSet animatorSet;


    /**
     * Final scale shared by the placeholder views, the bars grown in getAnimator and the bars that
     * slide down, so they all end the same size.
     */
    final float scaleFactor = 1.4f;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.onboarding_page_two, container, false);

        imageViewBarOne = view.findViewById(R.id.imageViewBarOne);
        imageViewBarTwo = view.findViewById(R.id.imageViewBarTwo);
        imageViewBarThree = view.findViewById(R.id.imageViewBarThree);
        imageViewBarFour = view.findViewById(R.id.imageViewBarFour);
        imageViewBarFive = view.findViewById(R.id.imageViewBarFive);
        imageViewBarSix = view.findViewById(R.id.imageViewBarSix);
        imageViewBarTop = view.findViewById(R.id.imageViewBarTop);
        imageViewBarTopTwo = view.findViewById(R.id.imageViewBarTopTwo);

        imageViewBarOneTarget = view.findViewById(R.id.imageViewBarOneTarget);
        // Placeholders are scaled up front so they show the same size the moving bars grow to.
        imageViewBarOneTarget.setScaleX(scaleFactor);
        imageViewBarOneTarget.setScaleY(scaleFactor);
        imageViewBarTwoTarget = view.findViewById(R.id.imageViewBarTwoTarget);
        imageViewBarTwoTarget.setScaleX(scaleFactor);
        imageViewBarTwoTarget.setScaleY(scaleFactor);
        imageViewBarThreeTarget = view.findViewById(R.id.imageViewBarThreeTarget);
        imageViewBarThreeTarget.setScaleX(scaleFactor);
        imageViewBarThreeTarget.setScaleY(scaleFactor);
        imageViewBarFourTarget = view.findViewById(R.id.imageViewBarFourTarget);
        imageViewBarFourTarget.setScaleX(scaleFactor);
        imageViewBarFourTarget.setScaleY(scaleFactor);
        imageViewBarFiveTarget = view.findViewById(R.id.imageViewBarFiveTarget);
        imageViewBarFiveTarget.setScaleX(scaleFactor);
        imageViewBarFiveTarget.setScaleY(scaleFactor);
        imageViewBarSixTarget = view.findViewById(R.id.imageViewBarSixTarget);
        imageViewBarSixTarget.setScaleX(scaleFactor);
        imageViewBarSixTarget.setScaleY(scaleFactor);
        imageViewBall = view.findViewById(R.id.imageViewBall);
        // An earlier setMenuVisibility(true) call found imageViewBall null and skipped the start,
        // so replay it now that the views exist.
        if (menuShown) {
            setMenuVisibility(true);
        }
        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        menuShown = visible;

        // Posting to the ball view defers startAnimations so the positions and sizes it reads come
        // from a laid-out view rather than zeros.
        if (visible && animatorSet == null && imageViewBall != null) {
            imageViewBall.post(new Runnable() {
                @Override
                public void run() {
                    startAnimations();
                }
            });
        }
    }

    void startAnimations() {
        animatorSet = new AnimatorSet();
        // All seven animators play together; wrapping them in animatorSet means its end listener
        // fires only after the longest has finished.
        AnimatorSet barAnimators = new AnimatorSet();
        barAnimators.playTogether(getAnimator(imageViewBarOne, imageViewBarOneTarget),
                getAnimator(imageViewBarTwo, imageViewBarTwoTarget),
                getAnimator(imageViewBarThree, imageViewBarThreeTarget),
                getAlphaAnimator(imageViewBarFour, imageViewBarFourTarget),
                getAlphaAnimator(imageViewBarFive, imageViewBarFiveTarget),
                getAlphaAnimator(imageViewBarSix, imageViewBarSixTarget),
                getBallAnimator(imageViewBall));


        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The new bar starts one bar height above the top bar, e.g. top bar at Y=200 with
                // height 60 gives startY=140.
                final float startY = imageViewBarTop.getY() - imageViewBarTop.getHeight();
                slideOne = slideDownAnimation(imageViewBarTop, startY, imageViewBarOne, imageViewBarTwo, imageViewBarThree);
                // Fast-forward mode was set by completeAnimation or reset, so this stage finishes
                // in 1 ms as well.
                if (animatorSet.getDuration() == 1) {
                    slideOne.setDuration(1);
                }
                slideOne.start();
                slideOne.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //Adjust some measurement to prepare for second bar slide down
                        ViewGroup.LayoutParams layoutParams = imageViewBarTopTwo.getLayoutParams();
                        layoutParams.height = imageViewBarTop.getHeight();
                        layoutParams.width = imageViewBarTop.getWidth();
                        imageViewBarTopTwo.setLayoutParams(layoutParams);
                        //second bar slide down
                        slideTwo = slideDownAnimation(imageViewBarTopTwo, startY, imageViewBarTop, imageViewBarOne, imageViewBarTwo);
                        if (animatorSet.getDuration() == 1) {
                            slideTwo.setDuration(1);
                        }
                        slideTwo.start();


                    }
                });

            }
        });

        animatorSet.playSequentially(barAnimators);

        barTopY = imageViewBarTop.getY();

        animatorSet.start();
    }


    /**
     * Slides firstView from startValue down to the Y that views[0] has now while fading it in.
     * Once firstView plus margins reaches views[0], each entry of views is stacked at a fixed
     * pitch below firstView, so they move down together, and the last one starts fading out at
     * that first contact. Needs a non-empty views array, RelativeLayout params on firstView and
     * views[0], and a non-null animatorSet.
     */
    ObjectAnimator slideDownAnimation(final View firstView, final float startValue, final View... views) {
        firstView.setScaleY(scaleFactor);
        firstView.setScaleX(scaleFactor);


        // Read before anything moves, so firstView ends exactly where views[0] began.
        final float endValue = views[0].getY();

        // A one-element array gives the anonymous listener a flag it can change while the local
        // reference stays final.
        final boolean started[] = {false};

        ObjectAnimator slideDown = ObjectAnimator.ofPropertyValuesHolder(firstView,
                PropertyValuesHolder.ofFloat("Y", startValue, endValue),
                PropertyValuesHolder.ofFloat("alpha", 0.0f, 1f)).setDuration(2000);

        lastItemFade = ObjectAnimator.ofPropertyValuesHolder(views[views.length - 1],
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));

        // The fade takes 1000 ms normally and 1 ms in fast-forward mode.
        lastItemFade.setDuration(animatorSet.getDuration() != 1 ? 1000l : 1l);
        slideDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The view is made visible at start; its alpha is already animating up from 0.
                firstView.setVisibility(View.VISIBLE);
            }
        });
        // Pitch between stacked bars is firstView's height plus its bottom margin plus views[0]'s
        // top margin.
        final float endMargin = ((RelativeLayout.LayoutParams) firstView.getLayoutParams()).bottomMargin;
        final float startMargin = ((RelativeLayout.LayoutParams) views[0].getLayoutParams()).topMargin;

        final float sameTopHeight = firstView.getHeight();
        final float targetTop = views[0].getY();

        slideDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Example: height 60 and margins 10 and 10 give a pitch of 80; with targetTop 300,
                // pushing starts at value 220, where views[0] is set to 300, so it does not jump.
                if ((value + sameTopHeight + endMargin + startMargin) >= targetTop) {
                    if (!started[0]) {
                        started[0] = true;
                        lastItemFade.start();
                    }
                    for (int i = 0, length = views.length; i < length; i++) {
                        View view = views[i];
                        // Entry i sits (i+1) pitches below firstView; at the end value views[0] is
                        // one pitch below its old position.
                        view.setY(value + ((i + 1) * (sameTopHeight + endMargin + startMargin)));
                    }
                }
            }
        });
        return slideDown;
    }


    /**
     * The ball grows from nothing to full size over 1 s, overshooting with tension 2.0 before
     * settling.
     */
    private ObjectAnimator getBallAnimator(ImageView imageView) {
        ObjectAnimator animSet = ObjectAnimator.ofPropertyValuesHolder(imageView,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f));

        animSet.setInterpolator(new OvershootInterpolator(2.0f));

        return animSet.setDuration(1000);
    }

    /**
     * Start values are read when the animator is built, so the bar moves from where it is now onto
     * the target's position while growing to scaleFactor.
     */
    private ObjectAnimator getAnimator(ImageView currentImageView, ImageView targetImageView) {
        ObjectAnimator animSet = ObjectAnimator.ofPropertyValuesHolder(currentImageView,
                PropertyValuesHolder.ofFloat("scaleX", currentImageView.getScaleX(), scaleFactor),
                PropertyValuesHolder.ofFloat("scaleY", currentImageView.getScaleY(), scaleFactor),
                PropertyValuesHolder.ofFloat("X", currentImageView.getX(), targetImageView.getX()),
                PropertyValuesHolder.ofFloat("Y", currentImageView.getY(), targetImageView.getY()));
        return animSet.setDuration(1000);
    }

    /**
     * Same move as getAnimator but without scaling, fading the bar out instead.
     */
    private ObjectAnimator getAlphaAnimator(ImageView currentImageView, ImageView targetImageView) {
        ObjectAnimator animSet = ObjectAnimator.ofPropertyValuesHolder(currentImageView,
                PropertyValuesHolder.ofFloat("X", currentImageView.getX(), targetImageView.getX()),
                PropertyValuesHolder.ofFloat("Y", currentImageView.getY(), targetImageView.getY()),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0f));

        return animSet.setDuration(1000);
    }

    @Override
    public void completeAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            reset();
        }

        if (slideOne != null && slideOne.isRunning()) {
            // The duration is set before the cancel so slideOne's end listener, fired by the
            // cancel, creates slideTwo in 1 ms mode.
            animatorSet.setDuration(1);
            slideOne.cancel();
            reset();
        }

        if (slideTwo != null && slideTwo.isRunning()) {
            slideTwo.cancel();
            reset();
        }

        if (lastItemFade != null && lastItemFade.isRunning()) {
            lastItemFade.cancel();
            reset();
        }

    }

    /**
     * Setting an AnimatorSet's duration applies it to every child animation, so the
     * cancel-then-start replays the bar stage in 1 ms with its stored start and end values.
     */
    private void reset() {
        animatorSet.setDuration(1);
        animatorSet.cancel();
        animatorSet.start();
    }

}

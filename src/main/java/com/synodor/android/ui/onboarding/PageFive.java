/*
 * Runs a one-time onboarding animation. Three person images pop in and travel along a single
 * curved path, then every face cross-fades to a smiling drawable. A delayed visibility check
 * starts the chain. A parent AnimatorSet pops in two people, and its listeners then launch the
 * path animations, a delayed popup of the third person and the final drawable swap. Fields keep
 * each animator so completeAnimation can cut it short. A duration of 1 on the parent set is the
 * shared signal that makes every later step finish in 1 ms.
 */
package com.synodor.android.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.synodor.android.R;

public class PageFive extends OnBoardingPage {
    public static final int DURATION = 1000;
    ImageView imageViewPersonOne, imageViewPersonTwo, imageViewPersonTop, imageViewCenter, imageViewPersonThree, imageViewSmiles, bottom;

    ValueAnimator firstCurve, secondCurve, thirdCurve, fourthCurve;
    AnimatorSet personThree, animatorSet;
    /**
     * Set once the chain has started, so later visibility changes never start it again.
     */
    boolean animated = false;
    private Path curvedPath;
    /**
     * Distance of the cubic control point from the path's midpoint; startAnimations computes it
     * before getCurvePath reads it.
     */
    private float curve;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_page_five, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageViewPersonOne = view.findViewById(R.id.personOne);
        imageViewPersonTwo = view.findViewById(R.id.personTwo);
        imageViewPersonThree = view.findViewById(R.id.personThree);
        imageViewPersonTop = view.findViewById(R.id.personTop);
        imageViewSmiles = view.findViewById(R.id.smiles);
        imageViewCenter = view.findViewById(R.id.center);
        bottom = view.findViewById(R.id.bottom);

    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // The check runs 300 ms after the call, using the flags and views as they are then. A
        // non-null imageViewPersonOne means onViewCreated has run. The animated flag and the null
        // animatorSet limit the chain to one start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (menuVisible && !animated && animatorSet == null && imageViewPersonOne != null) {
                    animated = true;
                    startAnimations();
                }
            }
        }, 300);
    }

    private void startAnimations() {
        final RelativeLayout.LayoutParams personTwoParams = (RelativeLayout.LayoutParams) imageViewCenter
            .getLayoutParams();


        // Uses the center view's bottomMargin, and getHeight() / 2 is integer division. Example:
        // personTwo Y 400, personTop Y 100, height 81 (halved to 40), margin 20 gives 400 - 100 +
        // 40 - 20 + 2 = 322.
        curve = imageViewPersonTwo.getY() -
            imageViewPersonTop.getY() + imageViewPersonTwo.getHeight() / 2 -
            personTwoParams.bottomMargin + 2;
        // The path runs from personThree's laid-out position to personOne's, so personOne's
        // position must be read here, before it is moved below.
        curvedPath = getCurvePath(imageViewPersonThree.getX(), imageViewPersonThree.getY(),
            imageViewPersonOne.getX(), imageViewPersonOne.getY(), true);

        // personOne starts halfway along the path and personTwo at its start. The curves later
        // carry personTwo 0→25→50% and personOne 50→75→100%, so personOne ends back where it was
        // laid out.
        float[] xandY = getXandYFromPath(curvedPath, 50);
        imageViewPersonOne.setX(xandY[0]);
        imageViewPersonOne.setY(xandY[1]);
        imageViewPersonOne.setVisibility(View.VISIBLE);

        animatorSet = new AnimatorSet();

        AnimatorSet firstAnim = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(
            imageViewPersonOne,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        ).setDuration(700);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(
            imageViewPersonOne,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).setDuration(1200);
        firstAnim.playTogether(objectAnimator1, objectAnimator2);

        // Only the scale pop overshoots before settling; the longer alpha fade stays linear.
        objectAnimator1.setInterpolator(new OvershootInterpolator(1));

        xandY = getXandYFromPath(curvedPath, 0);
        imageViewPersonTwo.setX(xandY[0]);
        imageViewPersonTwo.setY(xandY[1]);

        AnimatorSet secondAnim = new AnimatorSet();
        objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(
            imageViewPersonTwo,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        ).setDuration(700);
        objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(
            imageViewPersonTwo,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).setDuration(1200);
        secondAnim.playTogether(objectAnimator1, objectAnimator2);

        objectAnimator1.setInterpolator(new OvershootInterpolator(1));

        // personTwo pops only after personOne's set ends, and a set lasts as long as its longest
        // child, here the 1200 ms fade.
        animatorSet.playSequentially(firstAnim, secondAnim);
        secondAnim.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                firstCurve = curveImagePathPercent(imageViewPersonTwo, 0, 25);

                // getDuration equals 1 only after reset() has set it, so a completed run replays
                // this curve in 1 ms instead of 800 ms.
                if (animatorSet.getDuration() == 1) {
                    firstCurve.setDuration(1);
                }
                firstCurve.start();

                secondCurve = curveImagePathPercent(imageViewPersonOne, 50, 75);

                if (animatorSet.getDuration() == 1) {
                    secondCurve.setDuration(1);
                }
                secondCurve.start();
                secondCurve.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The second stage waits 350 ms after personOne reaches 75% of the path,
                        // or 1 ms when the chain is being completed.
                        imageViewPersonOne.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                personThreePopup();
                            }

                        }, animatorSet.getDuration() == 1 ? 1 : 350);
                    }
                });
            }
        });
        animatorSet.start();
    }

    /**
     * Turns a percentage of 0 to 100 into a distance along the path and returns the x and y there.
     * Example: a 400 px path at 50 gives the point 200 px from the start.
     */
    private float[] getXandYFromPath(Path path, float pathPercentage) {
        PathMeasure lPathMeasure = new PathMeasure(path, false);

        float point[] = new float[2];

        lPathMeasure.getPosTan(lPathMeasure.getLength() * (pathPercentage / 100), point, null);
        return point;
    }

    /**
     * Second stage: pops personThree in over 1400 ms while personTwo moves from 25 to 50% and
     * personOne from 75 to 100%. When the parent set's duration is 1, all three are cut to 1 ms.
     */
    void personThreePopup() {
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(
            imageViewPersonThree,
            PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)
        ).setDuration(1400);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(
            imageViewPersonThree,
            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        ).setDuration(1400);

        objectAnimator1.setInterpolator(new OvershootInterpolator(1));
        personThree = new AnimatorSet();

        if (animatorSet.getDuration() == 1) {
            personThree.setDuration(1);
        }
        personThree.playTogether(objectAnimator1, objectAnimator2);
        personThree.start();


        thirdCurve = curveImagePathPercent(imageViewPersonTwo, 25, 50);

        if (animatorSet.getDuration() == 1) {
            thirdCurve.setDuration(1);
        }
        thirdCurve.start();

        fourthCurve = curveImagePathPercent(imageViewPersonOne, 75, 100);

        if (animatorSet.getDuration() == 1) {
            fourthCurve.setDuration(1);
        }

        // completeAnimation removes this listener before cancelling. cancel() also reports an end,
        // and without the removal the smile swap would run on the cancelled curve.
        fourthCurve.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // getActivity() is null once the fragment is detached, and then the swap is
                // skipped.
                if (getActivity() != null) {
                    changeDrawable(imageViewPersonTop, ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_user1_smile));
                    changeDrawable(imageViewPersonOne, ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_user4_smile));
                    changeDrawable(imageViewPersonTwo, ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_user3_smile));
                    changeDrawable(imageViewPersonThree, ContextCompat.getDrawable(getActivity(), R.drawable.onboarding_user2_smile));
                }
            }
        });
        fourthCurve.start();
    }

    /**
     * Cross-fades from the image's current drawable to newDrawable over 700 ms. Both are wrapped
     * in a TransitionDrawable, which stays set on the view afterwards.
     */
    public void changeDrawable(final ImageView imageView, Drawable newDrawable) {
        Drawable oldDrawable = imageView.getDrawable();

        Drawable[] drawableList = new Drawable[] {oldDrawable, newDrawable};

        TransitionDrawable transition = new TransitionDrawable(drawableList);
        imageView.setImageDrawable(transition);
        transition.startTransition(700);
    }

    /**
     * Builds a curve whose control point lies curve pixels from the midpoint, turned 90° from the
     * line. Example, clockwise: start (0,0), end (100,0) gives midpoint (50,0). atan2(50, 0) is
     * 90°, and minus 90 gives 0°. The arc point is (50 + curve·sin 0, 0 + curve·cos 0) = (50,
     * curve), below the line on screen.
     */
    private Path getCurvePath(float startPointX, float startPointY, float endPointX, float endPointY, boolean clockwise) {
        Path lineInBetweenPath = new Path();

        //  lets first find the point in midway
        float inMidX = startPointX + ((endPointX - startPointX) / 2);
        float inMidY = startPointY + ((endPointY - startPointY) / 2);

        //    now lets find the point that's dist distance away from mid point
        float dist = curve;
        double slope;
        double angle;
        if (clockwise) {
            slope = Math.atan2((inMidX - startPointX), (inMidY - startPointY));
            angle = Math.toDegrees(slope) - 90;
            angle = Math.toRadians(angle);
        } else {
            slope = Math.atan2((inMidY - startPointY), (inMidX - startPointX));
            angle = Math.toDegrees(slope) - 90;
            angle = Math.toRadians(angle);
        }

        float arcPointX = inMidX + (float) (dist * Math.sin(angle));
        float arcPointY = inMidY + (float) (dist * Math.cos(angle));

        //draw curve
        lineInBetweenPath.moveTo(startPointX, startPointY);
        // The first control point equals the start, so the curve bends only once, toward the arc
        // point.
        lineInBetweenPath.cubicTo(startPointX, startPointY, arcPointX, arcPointY, endPointX, endPointY);
        return lineInBetweenPath;
    }

    /**
     * Returns an unstarted 800 ms animator that moves imageView along curvedPath between two
     * percentages. It needs curvedPath to be set, and callers may shorten its duration before
     * starting it.
     */
    ValueAnimator curveImagePathPercent(final ImageView imageView, float startPart, float endPart) {
        final PathMeasure pathMeasure = new PathMeasure(curvedPath, false);
        final float startLength = pathMeasure.getLength() * (startPart / 100);
        final float actualLength = pathMeasure.getLength() * (endPart / 100);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(800);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // One buffer per listener is reused for every frame.
            float point[] = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: path length 400 and 25→50% give start 100 and end 200. At fraction 0.5
                // the view sits at 50 + 100 = 150 px along the path.
                float distance = (actualLength - startLength) * animation.getAnimatedFraction();
                pathMeasure.getPosTan(distance + startLength, point, null);
                imageView.setX(point[0]);
                imageView.setY(point[1]);
            }
        });
        return valueAnimator;
    }

    /**
     * Each running stage is cancelled and the whole chain replayed through reset() with 1 ms
     * durations, so the page jumps to its final state.
     */
    @Override
    public void completeAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            reset();
        }

        if (firstCurve != null && firstCurve.isRunning()) {
            firstCurve.cancel();
            reset();
        }

        if (secondCurve != null && secondCurve.isRunning()) {
            // cancel() fires onAnimationEnd, so listeners are removed first to keep the cancelled
            // curve from scheduling personThreePopup. The replayed chain schedules it again.
            secondCurve.removeAllListeners();
            secondCurve.cancel();
            reset();
        }

        if (thirdCurve != null && thirdCurve.isRunning()) {
            thirdCurve.cancel();
            reset();
        }

        if (fourthCurve != null && fourthCurve.isRunning()) {
            fourthCurve.removeAllListeners();
            fourthCurve.cancel();
            reset();
        }

        if (personThree != null && personThree.isRunning()) {
            personThree.cancel();
            reset();
        }
    }

    /**
     * Callers only reach this once animatorSet exists. Setting duration 1 on the set applies it to
     * every child, and restarting replays both pops. secondAnim's start listener then sees the
     * duration and shortens every later stage.
     */
    private void reset() {
        animatorSet.cancel();
        animatorSet.setDuration(1);
        animatorSet.start();
    }
}

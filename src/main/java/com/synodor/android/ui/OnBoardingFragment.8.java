package com.synodor.android.ui;
import android.view.animation.Interpolator;

/**
 * The scroll animations here are driven by interpolators that read this fragment's transition and
 * scrollDistance fields rather than their own time input.
 */
public class OnBoardingFragment extends ConvoBaseFragment {

    /* Scroll transitions */
    float animStartPointSet1_T1T2;
    /**
     * Each set is a start/end pair measured in scrollDistance. Set 1 drives the grey posts and the
     * panel 1 banner in transition 1. Set 2 drives the blue post move and scale in both
     * transitions. Set 3 drives the fades, so changing set 2 or set 3 affects both transitions.
     */
    float animEndPointSet1_T1T2;
    float animStartPointSet2_T1T2;
    float animEndPointSet2_T1T2;
    float animStartPointSet3_T1T2;
    float animEndPointSet3_T1T2;

    /**
     * This selects which interpolators respond: 0 for the splash, 1 for the _12 classes, 2 for the
     * _21 classes. Any other value makes every scroll interpolator return 0.
     */
    private int transition;
    /**
     * This is the shared input of all scroll interpolators. Every call compares it against the
     * start points above.
     */
    private float scrollDistance;

    /* -------------------- Scroll interpolators -------------------- */

    /*
     * Normal - returns the input unchanged
     */
    private class NormalInterpolator implements Interpolator {
        /**
         * This is an identity mapping and, unlike the scroll interpolators, follows the animator's
         * own progress.
         */
        @Override
        public float getInterpolation(float t)
        {
            return t;
        }
    }

    /*
     * Splash
     */
    private class OnScrollInterpolatorSplash implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // The splash ignores t and returns the raw scrollDistance, with no scaling, but only
            // while transition is 0. In every other transition it is held at 0.
            switch (transition)
            {
                case 0:
                    return scrollDistance;
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post (panel 1)
     */
    private class OnScrollInterpolatorFadeAnimGreyPost1_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    // The t passed in by the animator is never read, so this output changes only
                    // when scrollDistance or transition change. Below the set 1 start point it
                    // stays at 0. From the start point on, the value comes from getScaled over the
                    // set 1 start and end points.
                    if (scrollDistance < animStartPointSet1_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post (panel 2)
     */
    private class OnScrollInterpolatorFadeAnimGreyPost2_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    // The panel 2 grey post uses the same set 1 window as panel 1, so both grey
                    // posts change together.
                    if (scrollDistance < animStartPointSet1_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Move X
     */
    private class OnScrollInterpolatorMoveAnimBluePostX_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Move Y
     */
    private class OnScrollInterpolatorMoveAnimBluePostY_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    // Move X/Y and scale X/Y all use the set 2 points, so they start and progress
                    // together. Giving one of them different points would put it out of step with
                    // the rest.
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Scale X
     */
    private class OnScrollInterpolatorScaleAnimBluePostX_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Scale Y
     */
    private class OnScrollInterpolatorScaleAnimBluePostY_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Panel 1 banner - Move
     */
    private class OnScrollInterpolatorMoveAnimPanel1Banner_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    // The banner shares the set 1 window with the grey posts and moves over the
                    // same scroll range as them.
                    if (scrollDistance < animStartPointSet1_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Comment - Fade
     */
    private class OnScrollInterpolatorFadeAnimSusanComment_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    // This uses the same set 3 window as the blue post fades, so the comment and
                    // the blue posts fade together.
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Fade
     */
    private class OnScrollInterpolatorFadeAnimPanel1BluePost_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 2) - Fade
     */
    private class OnScrollInterpolatorFadeAnimPanel2BluePost_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post 1 - Fade
     */
    private class OnScrollInterpolatorFadeAnimGreyPost1_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 2:
                    // In transition 2 the grey posts fade on the set 3 points, not on set 1 as in
                    // transition 1.
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post 2 - Fade
     */
    private class OnScrollInterpolatorFadeAnimGreyPost2_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Move X
     */
    private class OnScrollInterpolatorMoveAnimBluePostX_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 2:
                    // Transition 2 reuses the set 2 points from transition 1, so the blue post
                    // moves and scales over the same scroll range in both transitions.
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Move Y
     */
    private class OnScrollInterpolatorMoveAnimBluePostY_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Scale X
     */
    private class OnScrollInterpolatorScaleAnimBluePostX_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Scale Y
     */
    private class OnScrollInterpolatorScaleAnimBluePostY_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

}

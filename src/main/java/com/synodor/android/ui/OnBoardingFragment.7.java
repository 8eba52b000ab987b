package com.synodor.android.ui;

import android.view.animation.Interpolator;

import com.synodor.android.ConvoMain;

/**
 * Onboarding screen. The interpolators map the scroll distance to each animated
 * element's progress for a given transition step.
 */
public class OnBoardingFragment extends ConvoBaseFragment {
	/**
	 * The interpolators read this and scrollDistance on every call and ignore their input, so both
	 * must be current before a frame is evaluated.
	 */
	private int transition;
	private float scrollDistance;

	/**
	 * Each start/end pair is a scroll window. Set1_T1T2 serves transition 2, T3 serves 3, T4
	 * serves 4, T5 serves 5 and 6, and T7 serves 7 and 8.
	 */
	float animStartPointSet1_T1T2;
	float animEndPointSet1_T1T2;

	float animStartPointSet2_T3;
	float animEndPointSet2_T3;

	float animStartPointSet2_T4;
	float animEndPointSet2_T4;

	float animStartPointSet1_T5;
	float animEndPointSet1_T5;

	float animStartPointSet2_T5;
	float animEndPointSet2_T5;

	float animStartPointSet3_T5;
	float animEndPointSet3_T5;

	float animStartPointSet1_T7;
	float animEndPointSet1_T7;

	float animStartPointSet2_T7;
	float animEndPointSet2_T7;

	float animStartPointSet3_T7;
	float animEndPointSet3_T7;

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the bottom bar is hidden again after returning to this
		// screen.
		ConvoMain.showHideBottomBar(false);
	}

	// maps value linearly from [start, end] onto [0, 1], clamped at both ends
	private float getScaled(float value, float start, float end) {
		// Example: start 100, end 300, value 150 gives 0.25. If start equals end, the division
		// gives an infinity, which is clamped, or NaN when value also equals start; NaN passes
		// both checks and is returned.
		float scaled = (value - start) / (end - start);
		if (scaled < 0)
			scaled = 0;
		if (scaled > 1)
			scaled = 1;
		return scaled;
	}

	/**
	 * Returns 0 for every transition except 7.
	 */
	private class OnScrollInterpolatorFadePhoneScreen_45 implements Interpolator {
		@Override
		public float getInterpolation(float input) {
			if (transition != 7)
				return 0;
			if (scrollDistance < animStartPointSet1_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T7, animEndPointSet1_T7);
		}
	}

	private class OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 7)
				return 0;
			if (scrollDistance < animStartPointSet2_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T7, animEndPointSet2_T7);
		}

	}

	private class OnScrollInterpolatorFadeMessage_45 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 7)
				return 0;
			if (scrollDistance < animStartPointSet3_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T7, animEndPointSet3_T7);
		}

	}

	private class OnScrollInterpolatorFadePhoneScreen_54 implements Interpolator {
		@Override
		public float getInterpolation(float input) {
			if (transition != 8)
				return 0;
			// This uses set 3's window, which _45 gives to the message fade, so phone screen and
			// message swap windows between transitions 7 and 8.
			if (scrollDistance < animStartPointSet3_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T7, animEndPointSet3_T7);
		}

	}

	private class OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 8)
				return 0;
			if (scrollDistance < animStartPointSet2_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T7, animEndPointSet2_T7);
		}

	}

	private class OnScrollInterpolatorFadeMessage_54 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 8)
				return 0;
			// This uses set 1's window, the one _45 uses for the phone screen.
			if (scrollDistance < animStartPointSet1_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T7, animEndPointSet1_T7);
		}

	}

	/**
	 * Same window as _34, so SusanComment2 moves identically in transitions 5 and 6.
	 */
	private class OnScrollInterpolatorScaleMoveSusanComment2_43 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 6)
				return 0;
			if (scrollDistance < animStartPointSet2_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T5, animEndPointSet2_T5);
		}

	}

	private class OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 6)
				return 0;
			if (scrollDistance < animStartPointSet3_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T5, animEndPointSet3_T5);
		}

	}

	private class OnScrollInterpolatorMoveBannerGrey_43 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 6)
				return 0;
			if (scrollDistance < animStartPointSet1_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T5, animEndPointSet1_T5);
		}

	}

	private class OnScrollInterpolatorScaleMoveSusanComment2_34 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 5)
				return 0;
			if (scrollDistance < animStartPointSet2_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T5, animEndPointSet2_T5);
		}

	}

	private class OnScrollInterpolatorMoveBannerGrey_34 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 5)
				return 0;
			// This uses set 3's window, which _43 gives to SlideMoveFadeBobSusanComment1; sets 1
			// and 3 are swapped between transitions 5 and 6.
			if (scrollDistance < animStartPointSet3_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T5, animEndPointSet3_T5);
		}

	}

	private class OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 5)
				return 0;
			if (scrollDistance < animStartPointSet1_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T5, animEndPointSet1_T5);
		}

	}

	private class OnScrollInterpolatorSlideAnimSusanComment2_32 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 4)
				return 0;
			if (scrollDistance < animStartPointSet2_T4)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T4, animEndPointSet2_T4);
		}
	}

	private class OnScrollInterpolatorSlideAnimPanel2Banner_32 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 4)
				return 0;
			// Returns scrollDistance as is, without scaling or clamping, so the output has
			// scrollDistance's range rather than [0, 1].
			return scrollDistance;
		}
	}

	private class OnScrollInterpolatorSlideAnimBobComment_32 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 4)
				return 0;
			return scrollDistance;
		}
	}

	private class OnScrollInterpolatorSlideAnimSusanComment2_23 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 3)
				return 0;
			if (scrollDistance < animStartPointSet2_T3)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T3, animEndPointSet2_T3);
		}
	}

	private class OnScrollInterpolatorSlideAnimPanel2Banner_23 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 3)
				return 0;
			// Returns scrollDistance as is, without scaling or clamping, as in _32.
			return scrollDistance;
		}
	}

	private class OnScrollInterpolatorSlideAnimBobComment_23 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 3)
				return 0;
			return scrollDistance;
		}
	}

	/**
	 * All four transition-2 interpolators share the Set1_T1T2 window, so these elements progress
	 * in lockstep.
	 */
	private class OnScrollInterpolatorFadeAnimPanel1BluePost_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {

			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

	private class OnScrollInterpolatorFadeAnimPanel2BluePost_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

	private class OnScrollInterpolatorFadeAnimSusanComment_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {

			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

	private class OnScrollInterpolatorMoveAnimPanel1Banner_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {

			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

}

package com.synodor.android.ui.onboarding;

import android.view.animation.Interpolator;

public class JellyBounceInterpolator implements Interpolator {
	
	@Override
	public float getInterpolation(float input) {
		// Ends are returned exactly because the formula alone does not give 0 at input 0.
		if (input == 0 || input == 1) return input;
		// damped sine wave that overshoots and settles at 1
		return (float) Math.pow(2f, -15f * input) * (float) Math.sin((input - 0.12f) * 5.340708f / .6f) + 1;
	}
	
}

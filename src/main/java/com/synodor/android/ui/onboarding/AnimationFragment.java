/*
 * Lets the onboarding pager ask a page to complete its animation.
 */
package com.synodor.android.ui.onboarding;

public interface AnimationFragment {

	public void completeAnimation();
	
}

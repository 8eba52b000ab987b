/*
 * Gives each onboarding page a do-nothing completeAnimation and scales the view with id
 * animationLayout, when a page has one, by device type and orientation.
 */
package com.synodor.android.ui.onboarding;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.synodor.android.R;
import com.synodor.android.ui.ConvoBaseFragment;

public abstract class OnBoardingPage extends ConvoBaseFragment implements
		AnimationFragment {

	View animationLayout;

	public void completeAnimation() {
	}

	/**
	 * On phones the scale is always 1.0; on tablets it is 1.0 in landscape and 1.5 in any other
	 * orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int screenOrientation = getResources().getConfiguration().orientation;
		if (this.animationLayout != null) {
			if (!getResources().getBoolean(R.bool.is_tablet)) {
				this.animationLayout.setScaleX(1.0F);
				this.animationLayout.setScaleY(1.0F);
				return;
			}

			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.animationLayout.setScaleX(1.0F);
				this.animationLayout.setScaleY(1.0F);
			}

			else {
				this.animationLayout.setScaleX(1.5F);
				this.animationLayout.setScaleY(1.5F);
			}

		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
		this.animationLayout = view.findViewById(R.id.animationLayout);
		if (this.animationLayout != null) {
			// At creation, tablets get 1.5 and phones 1.0 whatever the orientation; pages without
			// animationLayout are left unscaled.
			this.animationLayout.setScaleX(isTablet ? 1.5F : 1.0F);
			this.animationLayout.setScaleY(!isTablet ? 1.0F : 1.5F);
		}
	}
}

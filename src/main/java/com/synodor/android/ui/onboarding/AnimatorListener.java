package com.synodor.android.ui.onboarding;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks do nothing, so that callers override only the ones they need.
 */
public class AnimatorListener extends AnimatorListenerAdapter {
}

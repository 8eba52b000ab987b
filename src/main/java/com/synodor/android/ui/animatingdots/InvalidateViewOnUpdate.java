/*
 * Redraws a view on each animator frame while holding it only weakly, so a running animation does
 * not keep a detached view alive; once the view is collected, updates are ignored.
 */
package com.synodor.android.ui.animatingdots;

import android.animation.ValueAnimator;
import android.view.View;

import java.lang.ref.WeakReference;

public class InvalidateViewOnUpdate implements ValueAnimator.AnimatorUpdateListener {

    private final WeakReference<View> viewRef;

    public InvalidateViewOnUpdate(View v) {
        viewRef = new WeakReference<>(v);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        View view = viewRef.get();
        if (view == null) return;
        view.invalidate();
    }

}

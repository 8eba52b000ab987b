package com.synodor.android.ui.animatingdots;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Three dots that jump one after another while the view is shown, e.g. as the "is typing" mark.
 */
public class DotsTextView extends TextView {

    private static final int DOTS = 3;
    private static final int PERIOD_MS = 1500;

    private final JumpingSpan[] dots = new JumpingSpan[DOTS];
    private final ObjectAnimator[] animators = new ObjectAnimator[DOTS];

    public DotsTextView(Context context) {
        super(context);
        init();
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        SpannableString text = new SpannableString("...");
        for (int i = 0; i < DOTS; i++) {
            dots[i] = new JumpingSpan();
            text.setSpan(dots[i], i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text, BufferType.SPANNABLE);
    }

    private void start() {
        float jumpHeight = -getTextSize() / 4;
        for (int i = 0; i < DOTS; i++) {
            if (animators[i] == null) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(dots[i], "translationY", 0, jumpHeight);
                animator.setEvaluator(new SinTypeEvaluator());
                animator.setDuration(PERIOD_MS);
                animator.setStartDelay(i * PERIOD_MS / 6);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.addUpdateListener(new InvalidateViewOnUpdate(this));
                animators[i] = animator;
            }
            if (!animators[i].isStarted()) {
                animators[i].start();
            }
        }
    }

    private void stop() {
        for (int i = 0; i < DOTS; i++) {
            if (animators[i] != null) {
                animators[i].cancel();
            }
            dots[i].setTranslationY(0);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (dots == null) {
            return; // called while the TextView is being built
        }
        if (visibility == View.VISIBLE && isAttachedToWindow()) {
            start();
        } else if (visibility != View.VISIBLE) {
            stop();
        }
    }
}

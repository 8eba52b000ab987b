package com.synodor.android.ui.onboarding;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The jumping dots of the onboarding's first page.
 */
public class DotsTextView extends com.synodor.android.ui.animatingdots.DotsTextView {

    public DotsTextView(Context context) {
        super(context);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

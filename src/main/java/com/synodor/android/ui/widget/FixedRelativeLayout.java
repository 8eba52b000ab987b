/*
 * Keeps a RelativeLayout from being shifted vertically by offset calls, so its top and bottom move
 * only through layout.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout that has a no-op offsetTopAndBottom() implementation
 */
public class FixedRelativeLayout extends RelativeLayout {

    public FixedRelativeLayout(Context context) {
        super(context);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any offset is replaced by 0 before RelativeLayout sees it; for example,
     * offsetTopAndBottom(25) moves nothing.
     */
    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(0);
    }
}

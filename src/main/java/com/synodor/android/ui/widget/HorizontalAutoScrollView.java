/*
 * A horizontal scroll view that adds no behaviour of its own: each constructor and the
 * scroll-change hook pass straight through to the platform HorizontalScrollView.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalAutoScrollView extends HorizontalScrollView {

    public HorizontalAutoScrollView(Context context) {
        super(context);
    }

    public HorizontalAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalAutoScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument super constructor exists only from API level 21, so calling it on older
     * devices fails.
     */
    public HorizontalAutoScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // l and t are the new horizontal and vertical scroll offsets and oldl and oldt the
        // previous ones; super keeps the platform's own handling.
        super.onScrollChanged(l, t, oldl, oldt);
    }
}

/*
 * A pull-to-refresh layout that also reports its content as scrollable upward while the hosting
 * context says a child is scrolling, so horizontal carousel drags do not start a refresh.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synodor.android.listeners.OnChildHandlingScroll;

public class SwipeToRefreshLayout extends SwipeRefreshLayout {

    private Context context;
    public SwipeToRefreshLayout(Context context) {
        super(context, null);
        this.context = context;
    }

    public SwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean canChildScrollUp() {
        if (super.canChildScrollUp()) {
            return true;
        }
        // The context must implement OnChildHandlingScroll; the carousel sets this flag while it
        // claims a horizontal drag.
        return ((OnChildHandlingScroll)context).getIsScrolling();
    }
}

/*
 * Extends the platform ListView with isAtBottom, which reports whether the list is scrolled to
 * within a pixel tolerance, read from a dimension resource, of its end.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.synodor.android.R;

public class ListView extends android.widget.ListView {
    private final float SCROLL_TOLERANCE = getResources().getDimensionPixelOffset(R.dimen.list_view_scroll_tolerance);

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isAtBottom() {
        int scrollOffset = computeVerticalScrollOffset();
        // The largest possible offset is the total range minus the visible extent. For example,
        // range 2000 and extent 800 give 1200, and offset 1150 then leaves 50.
        int scrollRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
        return (scrollRange - scrollOffset) < SCROLL_TOLERANCE;
    }
}

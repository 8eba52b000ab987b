/*
 * Expandable list whose height measure is capped only by a very large AT_MOST bound, so it lays
 * out at the full height of its rows instead of a scrolling viewport.
 */
package com.synodor.android.standarddizedHashTag.custom;

import android.content.Context;
import android.widget.ExpandableListView;

public class StateExpandableListView extends ExpandableListView {
    public StateExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST));
    }
}

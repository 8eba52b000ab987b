// Stand-in for the PDF SDK's internal AutoSpanGridLayoutManager: a grid whose column count follows the available width.
package com.pspdfkit.framework.views.utils.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoSpanGridLayoutManager extends GridLayoutManager {
    private final int columnWidth;

    public AutoSpanGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0 && columnWidth > 0) setSpanCount(Math.max(1, width / columnWidth));
        super.onLayoutChildren(recycler, state);
    }
}

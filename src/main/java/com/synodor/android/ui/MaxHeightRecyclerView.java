package com.synodor.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.util.UIUtils;

public class MaxHeightRecyclerView extends RecyclerView {

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is never used; the list takes the height it needs, up to
        // UIUtils.dpToPx(200).
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(UIUtils.dpToPx(200), MeasureSpec.AT_MOST));
    }
}

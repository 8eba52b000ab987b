// Stand-in for the PDF SDK's internal ItemSpacingDecoration: spaces the items of a list.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.framework.utilities.DimensionUtils;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ItemSpacingDecoration(Context context) { spacing = DimensionUtils.dpToPx(context, 8); }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

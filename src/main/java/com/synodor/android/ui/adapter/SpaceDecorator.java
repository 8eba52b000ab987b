/*
 * Adds a fixed gap around RecyclerView items, either on all four sides or only on the right.
 */
package com.synodor.android.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceDecorator extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean allSides;

    public SpaceDecorator(Context context, int spacing, boolean allSides) {
        // Converts the dp value to whole pixels by truncation, so 5 dp on a screen of density 1.5
        // gives 7 px; getSpacing returns this pixel value.
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        this.allSides = allSides;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (allSides){
            outRect.set(spacing, spacing, spacing, spacing);
        } else {
            outRect.right = spacing;
        }
    }

    public int getSpacing() {
        return spacing;
    }
}

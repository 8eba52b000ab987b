/*
 * A RecyclerView decoration that fills a full-width band in the indicator color. It covers the
 * vertical gap between items shifted up and items shifted down. It draws only while the swipe
 * callback reports action state 1 and the item animator is running. Nothing is drawn until
 * setIndicatorColor() supplies a paint.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public final class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final SwipeItemCallback scrollState;
    @Nullable private Paint highlightPaint;

    public SeparatorDecoration(SwipeItemCallback scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (highlightPaint != null && scrollState.getActionState() == 1 && parent.getItemAnimator().isRunning()) {
            final int childCount = parent.getLayoutManager().getChildCount();
            final int width = parent.getWidth();
            final int top, bottom;

            View topItem = null;
            View bottomItem = null;
            // topItem ends as the last child translated upward, and bottomItem as the first child
            // translated downward.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getLayoutManager().getChildAt(i);
                if (child.getTranslationY() < 0) {
                    topItem = child;
                } else if (child.getTranslationY() > 0) {
                    if (bottomItem == null) {
                        bottomItem = child;
                    }
                }
            }
            if (topItem != null && bottomItem != null) {
                // Example: a top item with bottom 300 and translation -40 gives top 260. A bottom
                // item with top 300 and translation +40 gives bottom 340, so the band spans 260 to
                // 340.
                top = topItem.getBottom() + (int) topItem.getTranslationY();
                bottom = bottomItem.getTop() + (int) bottomItem.getTranslationY();
            } else if (topItem != null) {
                top = topItem.getBottom() + (int) topItem.getTranslationY();
                bottom = topItem.getBottom();
            } else if (bottomItem != null) {
                top = bottomItem.getTop();
                bottom = bottomItem.getTop() + (int) bottomItem.getTranslationY();
            } else {
                // With no translated children the rectangle has zero height, so nothing visible is
                // filled.
                top = 0;
                bottom = 0;
            }

            c.drawRect(0, top, width, bottom, highlightPaint);
        }
    }

    public void setIndicatorColor(@ColorInt int indicatorColor) {
        // Each call allocates a new Paint, and any non-null paint enables drawing.
        highlightPaint = new Paint();
        highlightPaint.setColor(indicatorColor);
        highlightPaint.setStyle(Paint.Style.FILL);
    }
}

/*
 * A view filled with a highlight color, placed on a page through PageGroupLayout layout params
 * built from its rectangle.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageGroupLayout;

final public class HighlightView extends View {

    /**
     * Starts as an empty rect, so the first non-empty rectangle always gets applied.
     */
    RectF highlightRect = new RectF(0, 0, 0, 0);

    public HighlightView(Context context, int highlightColor) {
        super(context);
        setBackgroundColor(highlightColor);
    }

    public void setHighlightRect(@NonNull RectF highlightRect) {

        // Layout params are replaced only when the rectangle changes, avoiding a new layout pass
        // for identical values.
        if (!this.highlightRect.equals(highlightRect)) {
            this.highlightRect = highlightRect;
            setLayoutParams(new PageGroupLayout.PageLayoutParams(this.highlightRect, PageGroupLayout.PageLayoutParams.UpdateMode.ALWAYS));
        }
    }
}

/*
 * A scroll view with an optional height cap. A cap of -1 means none, and an EXACTLY size from the
 * parent always wins. Under AT_MOST, the height becomes the smaller of the cap and the parent's
 * limit, and under UNSPECIFIED the cap alone applies. Both cases are then passed on as AT_MOST.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
    private int maxHeight = -1 ;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * {@inheritDoc}
     */
    @Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //if max height is set, uses it to measure height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (maxHeight != -1 && heightMode != MeasureSpec.EXACTLY) {
            // With maxHeight 400, an AT_MOST 600 spec becomes AT_MOST 400, and an AT_MOST 300 spec
            // stays 300.
            int heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)) : maxHeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * Sets the maximum height of the ScrollView.
     *
     * @param maxHeight the maximum height in pixels
     */
    public void setMaxHeight(int maxHeight) {
        // No relayout is requested here, so the new cap applies at the next measure pass.
        this.maxHeight = maxHeight;
    }
}

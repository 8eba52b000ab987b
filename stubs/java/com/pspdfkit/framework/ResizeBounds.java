// Stand-in for the PDF SDK's internal ResizeBounds: the bounds of an annotation being resized, and the bounds proposed by the drag.
package com.pspdfkit.framework;

import android.graphics.RectF;

public class ResizeBounds {
    private final RectF bounds = new RectF();
    private final RectF proposed = new RectF();
    private final RectF handleBounds = new RectF();

    public void set(RectF bounds, RectF proposed) {
        this.bounds.set(bounds);
        this.proposed.set(proposed);
    }

    public float getLeft() { return bounds.left; }
    public float getTop() { return bounds.top; }
    public float getRight() { return bounds.right; }
    public float getBottom() { return bounds.bottom; }
    public float getWidth() { return Math.abs(bounds.width()); }
    public float getHeight() { return Math.abs(bounds.height()); }
    public RectF getProposedBounds() { return proposed; }
    public RectF getHandleBounds() { return handleBounds; }
}

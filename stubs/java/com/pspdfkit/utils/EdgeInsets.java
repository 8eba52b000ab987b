// Stand-in for the PDF SDK's com.pspdfkit.utils.EdgeInsets.
package com.pspdfkit.utils;

public class EdgeInsets {
    public final float top;
    public final float left;
    public final float bottom;
    public final float right;

    public EdgeInsets() { this(0f, 0f, 0f, 0f); }

    public EdgeInsets(float top, float left, float bottom, float right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}

// Stand-in for the PDF SDK's com.pspdfkit.utils.Size.
package com.pspdfkit.utils;
public class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The rectangle (0, 0, width, height), written into out. */
    public android.graphics.RectF toRect(android.graphics.RectF out) {
        out.set(0f, 0f, width, height);
        return out;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override public int hashCode() { return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height); }
}

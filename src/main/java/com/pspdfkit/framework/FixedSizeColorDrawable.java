/*
 * A color drawable whose intrinsic size is its current bounds, set at construction to width by
 * height, so a later setBounds also changes the reported size.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;

/**
 * A color drawable that has fixed dimensions.
 */
public final class FixedSizeColorDrawable extends ColorDrawable {

    public FixedSizeColorDrawable(int color, int width, int height) {
        super(color);
        setBounds(0, 0, width, height);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }
}

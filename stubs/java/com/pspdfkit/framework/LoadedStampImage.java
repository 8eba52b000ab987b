// Stand-in for the PDF SDK's internal LoadedStampImage: a decoded image with its size.
package com.pspdfkit.framework;

import android.graphics.Bitmap;

public class LoadedStampImage {
    private final Bitmap bitmap;

    public LoadedStampImage(Bitmap bitmap) { this.bitmap = bitmap; }
    public Bitmap getBitmap() { return bitmap; }
    public float getWidth() { return bitmap.getWidth(); }
    public float getHeight() { return bitmap.getHeight(); }
}

// Stand-in for the PDF SDK's com.pspdfkit.framework.PooledBitmap (not rebuilt; members the project's files call).
package com.pspdfkit.framework;
import android.graphics.Bitmap;
public class PooledBitmap {
    public PooledBitmap(Bitmap bitmap, int value, int value2) { }
    public Bitmap getBitmap() { return null; }
    public void release() { }
}

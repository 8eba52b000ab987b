// Stand-in for the PDF SDK's native binding NativeDocumentEditor: page editing in the engine, which this build does not have.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;

import com.pspdfkit.utils.Size;

public class NativeDocumentEditor {
    public int getPageCount() { return 0; }
    public Size getRotatedPageSize(int pageIndex) { return new Size(0, 0); }
    public void render(int pageIndex, Bitmap bitmap, NativePageRenderingConfig config) { }
}

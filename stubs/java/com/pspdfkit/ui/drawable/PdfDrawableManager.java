// Stand-in for the PDF SDK's com.pspdfkit.ui.drawable.PdfDrawableManager (not rebuilt; members the project's files call).
package com.pspdfkit.ui.drawable;

public interface PdfDrawableManager {
    void addDrawableProvider(PdfDrawableProvider drawableProvider);
    void removeDrawableProvider(PdfDrawableProvider drawableProvider);
}

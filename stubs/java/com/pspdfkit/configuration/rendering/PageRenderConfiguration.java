// Stand-in for the PDF SDK's com.pspdfkit.configuration.rendering.PageRenderConfiguration: options for rendering a page.
package com.pspdfkit.configuration.rendering;

import android.graphics.Bitmap;

import com.pspdfkit.ui.drawable.PdfDrawable;

import java.util.ArrayList;
import java.util.List;

public class PageRenderConfiguration {
    public final Bitmap reuseBitmap;
    public final int paperColor;
    public final Integer formHighlightColor;
    public final Integer formItemHighlightColor;
    public final Integer formRequiredFieldBorderColor;
    public final boolean invertColors;
    public final boolean toGrayscale;
    public final boolean redactionAnnotationPreviewEnabled;
    public final boolean useCache;
    public final List<PdfDrawable> renderedDrawables;
    public final int regionX;
    public final int regionY;
    public final int regionFullPageWidth;
    public final int regionFullPageHeight;

    PageRenderConfiguration(Builder b) {
        reuseBitmap = b.reuseBitmap;
        paperColor = b.paperColor;
        formHighlightColor = null;
        formItemHighlightColor = null;
        formRequiredFieldBorderColor = null;
        invertColors = b.invertColors;
        toGrayscale = b.toGrayscale;
        redactionAnnotationPreviewEnabled = false;
        useCache = true;
        renderedDrawables = new ArrayList<>();
        regionX = 0;
        regionY = 0;
        regionFullPageWidth = 0;
        regionFullPageHeight = 0;
    }

    public static class Builder {
        Bitmap reuseBitmap;
        int paperColor = 0xFFFFFFFF;
        boolean invertColors;
        boolean toGrayscale;

        public Builder reuseBitmap(Bitmap bitmap) { reuseBitmap = bitmap; return this; }
        public Builder paperColor(int color) { paperColor = color; return this; }
        public Builder invertColors(boolean invert) { invertColors = invert; return this; }
        public Builder toGrayscale(boolean grayscale) { toGrayscale = grayscale; return this; }
        public PageRenderConfiguration build() { return new PageRenderConfiguration(this); }
    }
}

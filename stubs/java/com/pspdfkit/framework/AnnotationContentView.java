// Stand-in for the PDF SDK's internal AnnotationContentView: shows a free-text annotation's content; drawing needs the renderer, so it only holds the annotation.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;

public class AnnotationContentView extends View implements AnnotationPageItem<FreeTextAnnotation> {
    private FreeTextAnnotation annotation;
    private boolean useAlpha = true;
    private boolean drawBackground = true;

    public AnnotationContentView(Context context, PdfDocument document, PdfConfiguration configuration) { super(context); }

    @Override public View getView() { return this; }
    @Override public FreeTextAnnotation getAnnotation() { return annotation; }
    @Override public void setAnnotation(FreeTextAnnotation annotation) { this.annotation = annotation; }
    @Override public void setOnReadyForDisplayListener(OnReadyForDisplayListener<FreeTextAnnotation> listener) { if (listener != null) listener.onReadyForDisplay(this); }
    @Override public void show() { setVisibility(VISIBLE); }
    @Override public void hide() { setVisibility(INVISIBLE); }
    public void setUseAlpha(boolean useAlpha) { this.useAlpha = useAlpha; }
    public void setDrawBackground(boolean drawBackground) { this.drawBackground = drawBackground; }
    public int getAnnotationBackgroundColor() { return drawBackground && annotation != null ? annotation.getFillColor() : 0; }
    public boolean isUsingPageMatrix() { return false; }
    public void recycle() { annotation = null; }
}

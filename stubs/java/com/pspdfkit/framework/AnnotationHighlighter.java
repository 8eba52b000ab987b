// Stand-in for the PDF SDK's com.pspdfkit.framework.AnnotationHighlighter (not rebuilt; members the project's files call).
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.utils.PageRect;

/**
 * A touchable area of a page over one annotation (links, for LinkAnnotationsSubview). It keeps the
 * annotation's bounding box in page and screen coordinates and its pressed state; subclasses draw
 * and act on taps.
 */
public class AnnotationHighlighter {
    @NonNull protected final Annotation annotation;
    @NonNull protected final PageRect pageRect;
    protected boolean pressed;

    public AnnotationHighlighter(@NonNull Annotation annotation) {
        this.annotation = annotation;
        this.pageRect = new PageRect(annotation.getBoundingBox());
    }

    @NonNull public Annotation getAnnotation() { return annotation; }

    @NonNull public PageRect getBounds() { return pageRect; }

    public void setTransformation(Matrix pdfToViewMatrix) { pageRect.updateScreenRect(pdfToViewMatrix); }

    public void press() { pressed = true; }

    public void release() { pressed = false; }

    public void cancelPress() { pressed = false; }

    /** Runs the annotation's action, as a tap does. */
    public void executeAction() { onTap(); }

    public void draw(Context context, Canvas canvas) { drawHighlight(context, canvas); }

    public void drawHighlight(Context context, Canvas canvas) { }

    public boolean onTap() { return false; }

    public boolean onFocus() { return false; }

    public boolean onUnfocus() { return false; }

    public boolean onDeselect() { return false; }
}

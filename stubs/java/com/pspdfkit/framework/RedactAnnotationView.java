// Stand-in for the PDF SDK's internal RedactAnnotationView: the view of a redaction annotation. Drawing the annotation needs the renderer, so the view only holds it and shows or hides.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;

public class RedactAnnotationView extends View implements AnnotationPageItem<Annotation> {
    private Annotation annotation;

    public RedactAnnotationView(Context context, PdfConfiguration configuration, PdfFragment fragment) { super(context); }

    @Override public View getView() { return this; }
    @Override public Annotation getAnnotation() { return annotation; }
    @Override public void setAnnotation(Annotation annotation) { this.annotation = annotation; }
    @Override public void setOnReadyForDisplayListener(OnReadyForDisplayListener<Annotation> listener) { if (listener != null) listener.onReadyForDisplay(this); }
    @Override public void show() { setVisibility(VISIBLE); }
    @Override public void hide() { setVisibility(INVISIBLE); }
}

// Stand-in for the PDF SDK's internal AnnotationEditTransaction: groups the property changes made to one annotation into one undoable edit. Property changes reach it from the document engine, so without one nothing is recorded.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

public class AnnotationEditTransaction extends EditRecorder<UndoEdit> {
    private final Annotation annotation;

    private AnnotationEditTransaction(Annotation annotation, EditCallback callback) {
        super(callback);
        this.annotation = annotation;
    }

    public static AnnotationEditTransaction of(Annotation annotation, EditCallback callback) { return new AnnotationEditTransaction(annotation, callback); }
    public static AnnotationEditTransaction create(Annotation annotation, EditCallback callback) { return of(annotation, callback); }

    public void begin() { startRecording(); }
    public void end() { stopRecording(); }
}

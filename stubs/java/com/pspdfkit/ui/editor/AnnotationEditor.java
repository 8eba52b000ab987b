// Stand-in for the PDF SDK's com.pspdfkit.ui.editor.AnnotationEditor: the editor shown for an annotation's contents.
package com.pspdfkit.ui.editor;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.EditCallback;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.Maybe;

public abstract class AnnotationEditor {
    public interface OnDismissedListener {
        void onAnnotationEditorDismissed(AnnotationEditor annotationEditor, boolean cancelled);
    }

    /** No editor is kept in this build, so there is nothing to restore. */
    public static AnnotationEditor restoreFromState(PdfFragment fragment, EditCallback editCallback) { return null; }

    /** Annotations reach an editor only from a rendered page, which this build does not have. */
    public static AnnotationEditor forAnnotation(Annotation annotation, PdfFragment fragment, EditCallback editCallback) { return null; }

    public abstract void setOnDismissedListener(OnDismissedListener listener);
    public abstract void show(boolean animated);
    public abstract Maybe<Annotation> getAnnotation(PdfDocument document);
}

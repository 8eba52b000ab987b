// Stand-in for the PDF SDK's com.pspdfkit.listeners.DocumentListener: document load, page and save events of a PdfFragment.
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {
    void onDocumentLoaded(PdfDocument document);
    void onDocumentLoadFailed(Throwable exception);
    boolean onDocumentSave(PdfDocument document, DocumentSaveOptions saveOptions);
    void onDocumentSaved(PdfDocument document);
    void onDocumentSaveFailed(PdfDocument document, Throwable exception);
    void onDocumentSaveCancelled(PdfDocument document);
    boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation);
    boolean onDocumentClick();
    void onPageChanged(PdfDocument document, int pageIndex);
    void onDocumentZoomed(PdfDocument document, int pageIndex, float scaleFactor);
    void onPageUpdated(PdfDocument document, int pageIndex);
}

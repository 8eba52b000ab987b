/*
 * Answers every DocumentListener callback with an empty body or a false return, so a subclass can
 * extend it and override just the events it handles.
 */
package com.synodor.android.psPdfKit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/**
 * No-op {@link DocumentListener}; subclasses override only the events they need.
 */

public class  PdfDocumentListener implements DocumentListener {
    /**
     * Returning false leaves the tap unconsumed, so the viewer's own handling still runs.
     */
    @Override
    public boolean onDocumentClick() {
        return false;
    }
    @Override
    public void onDocumentLoaded(PdfDocument document) {

    }


    /**
     * As with document clicks, false lets the viewer go on processing taps on pages and
     * annotations; the first parameter is the document, whatever its name says.
     */
    @Override
    public boolean onPageClick(PdfDocument rectDrawTool, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public void onDocumentLoadFailed(Throwable exception) {

    }

    @Override
    public void onDocumentZoomed(PdfDocument document, int pageIndex, float scaleFactor) {

    }

    @Override
    public void onPageChanged(PdfDocument document, int pageIndex) {

    }

    @Override
    public boolean onDocumentSave(PdfDocument document, DocumentSaveOptions options) {
        return false;
    }

    @Override
    public void onDocumentSaved(PdfDocument document) {

    }

    @Override
    public void onDocumentSaveFailed(PdfDocument document, Throwable exception) {

    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {

    }

    @Override
    public void onPageUpdated(PdfDocument document, int pageIndex) {

    }
}

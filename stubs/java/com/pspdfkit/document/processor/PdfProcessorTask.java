// Stand-in for the PDF SDK's com.pspdfkit.document.processor.PdfProcessorTask.
package com.pspdfkit.document.processor;

import com.pspdfkit.document.PdfDocument;

public class PdfProcessorTask {
    public enum AnnotationProcessingMode { KEEP, FLATTEN, DELETE }

    private final PdfDocument document;
    private boolean applyRedactions;

    private PdfProcessorTask(PdfDocument document) { this.document = document; }

    public static PdfProcessorTask fromDocument(PdfDocument document) { return new PdfProcessorTask(document); }
    public PdfProcessorTask applyRedactions() { applyRedactions = true; return this; }
    public PdfDocument getDocument() { return document; }
}

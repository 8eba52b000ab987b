// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.SharingOptions.
package com.pspdfkit.document.sharing;

import com.pspdfkit.document.processor.PdfProcessorTask.AnnotationProcessingMode;

public class SharingOptions {
    private final String documentName;
    private final AnnotationProcessingMode processingMode;

    public SharingOptions(String documentName) { this(documentName, AnnotationProcessingMode.KEEP); }
    public SharingOptions(AnnotationProcessingMode processingMode) { this(null, processingMode); }

    private SharingOptions(String documentName, AnnotationProcessingMode processingMode) {
        this.documentName = documentName;
        this.processingMode = processingMode;
    }
    public String getDocumentName() { return documentName; }
    public AnnotationProcessingMode getAnnotationProcessingMode() { return processingMode; }
}

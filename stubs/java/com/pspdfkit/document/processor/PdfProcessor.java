// Stand-in for the PDF SDK's com.pspdfkit.document.processor.PdfProcessor: processing rewrites PDF content, which needs the engine the stand-in lacks.
package com.pspdfkit.document.processor;

import java.io.OutputStream;

import io.reactivex.Flowable;

public final class PdfProcessor {
    private PdfProcessor() { }

    public static Flowable<Object> processDocumentAsync(PdfProcessorTask task, OutputStream outputStream) {
        return Flowable.error(new UnsupportedOperationException("No PDF engine in this build."));
    }
}

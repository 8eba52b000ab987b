// Stand-in for the PDF SDK's com.pspdfkit.document.printing.DocumentPrintManager: printing needs the renderer, which the stand-in lacks.
package com.pspdfkit.document.printing;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.PdfDocument;

public final class DocumentPrintManager {
    private static final DocumentPrintManager INSTANCE = new DocumentPrintManager();

    public static DocumentPrintManager get() { return INSTANCE; }

    public boolean isPrintingAvailable(PdfActivityConfiguration configuration) { return false; }
    public boolean isPrintingEnabled(PdfActivityConfiguration configuration, PdfDocument document) { return false; }

    public void print(FragmentActivity activity, PdfDocument document, PrintOptions options) {
        throw new UnsupportedOperationException("No PDF renderer in this build.");
    }
}

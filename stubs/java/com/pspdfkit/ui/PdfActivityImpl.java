// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfActivityImpl: the logic behind PdfActivity.
package com.pspdfkit.ui;

import com.pspdfkit.document.printing.PrintOptions;

public class PdfActivityImpl {
    /** Printing needs the renderer, which the stand-in lacks. */
    public void performPrint(PrintOptions options) { throw new UnsupportedOperationException("No PDF renderer in this build."); }
    public void showPrintDialog() { throw new UnsupportedOperationException("No PDF renderer in this build."); }
}

// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.DocumentPrintDialogFactory.
package com.pspdfkit.ui.dialog;

public interface DocumentPrintDialogFactory {
    BaseDocumentPrintDialog createDocumentPrintDialog();
}

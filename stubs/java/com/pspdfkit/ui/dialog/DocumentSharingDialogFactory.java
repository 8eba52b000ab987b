// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.DocumentSharingDialogFactory.
package com.pspdfkit.ui.dialog;

public interface DocumentSharingDialogFactory {
    BaseDocumentSharingDialog createDocumentSharingDialog();
}

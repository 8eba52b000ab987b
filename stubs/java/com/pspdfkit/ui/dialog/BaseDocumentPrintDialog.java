// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.BaseDocumentPrintDialog.
package com.pspdfkit.ui.dialog;

import androidx.appcompat.app.AppCompatDialogFragment;

public abstract class BaseDocumentPrintDialog extends AppCompatDialogFragment {
}

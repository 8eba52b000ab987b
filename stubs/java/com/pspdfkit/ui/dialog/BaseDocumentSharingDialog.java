// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.BaseDocumentSharingDialog.
package com.pspdfkit.ui.dialog;

import androidx.appcompat.app.AppCompatDialogFragment;

public abstract class BaseDocumentSharingDialog extends AppCompatDialogFragment {
}

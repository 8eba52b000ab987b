// Stand-in for the PDF SDK's com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog.
package com.pspdfkit.ui.document.editor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DocumentEditorProgressDialog {
    private ProgressDialog dialog;

    public void showIndeterminateProgressDialog(Context context, int messageRes) {
        dismiss();
        dialog = ProgressDialog.show(context, null, context.getString(messageRes), true);
    }

    public void showErrorDialog(Context context, int messageRes) {
        dismiss();
        new AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(android.R.string.ok, null).show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }
}

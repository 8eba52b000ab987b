// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.DocumentPrintDialog: shows a print dialog fragment and keeps its listener.
package com.pspdfkit.ui.dialog;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.document.printing.PrintOptions;

public class DocumentPrintDialog extends BaseDocumentPrintDialog {
    private static final String TAG = "com.pspdfkit.ui.dialog.DocumentPrintDialog";

    public interface PrintDialogListener {
        void onAccept(PrintOptions printOptions);
        void onDismiss();
    }

    PrintDialogListener listener;

    public static boolean isVisible(FragmentManager fragmentManager) { return fragmentManager.findFragmentByTag(TAG) != null; }

    public static void hide(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        if (dialog != null) fragmentManager.beginTransaction().remove(dialog).commitAllowingStateLoss();
    }

    public static void restore(FragmentManager fragmentManager, PrintDialogListener listener) {
        Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        if (dialog instanceof DocumentPrintDialog) ((DocumentPrintDialog) dialog).listener = listener;
    }

    public static void show(BaseDocumentPrintDialog dialog, Context context, FragmentManager fragmentManager, int currentPage,
                            int pageCount, String documentName, PrintDialogListener listener) {
        DocumentPrintDialog shown = dialog instanceof DocumentPrintDialog ? (DocumentPrintDialog) dialog : new DocumentPrintDialog();
        shown.listener = listener;
        shown.show(fragmentManager, TAG);
    }
}

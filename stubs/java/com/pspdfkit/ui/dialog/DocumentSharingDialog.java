// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.DocumentSharingDialog: shows a sharing dialog fragment and keeps its listener.
package com.pspdfkit.ui.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.document.sharing.SharingOptions;

public class DocumentSharingDialog extends BaseDocumentSharingDialog {
    private static final String TAG = "com.pspdfkit.ui.dialog.DocumentSharingDialog";

    public interface SharingDialogListener {
        void onAccept(SharingOptions sharingOptions);
        void onDismiss();
    }

    SharingDialogListener listener;
    DocumentSharingDialogConfiguration configuration;

    public static boolean isVisible(FragmentManager fragmentManager) { return fragmentManager.findFragmentByTag(TAG) != null; }

    public static void hide(FragmentManager fragmentManager) {
        Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        if (dialog != null) fragmentManager.beginTransaction().remove(dialog).commitAllowingStateLoss();
    }

    public static void restore(FragmentManager fragmentManager, SharingDialogListener listener) {
        Fragment dialog = fragmentManager.findFragmentByTag(TAG);
        if (dialog instanceof DocumentSharingDialog) ((DocumentSharingDialog) dialog).listener = listener;
    }

    public static void show(BaseDocumentSharingDialog dialog, FragmentManager fragmentManager,
                            DocumentSharingDialogConfiguration configuration, SharingDialogListener listener) {
        DocumentSharingDialog shown = dialog instanceof DocumentSharingDialog ? (DocumentSharingDialog) dialog : new DocumentSharingDialog();
        shown.configuration = configuration;
        shown.listener = listener;
        shown.show(fragmentManager, TAG);
    }
}

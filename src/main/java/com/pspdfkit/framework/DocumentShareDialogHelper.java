/*
 * Shares a PDF document with a fixed share action, either at once or after a sharing dialog. If
 * the license does not allow creating documents, share skips the dialog and uses options that
 * carry only the name. Otherwise it shows a dialog preset with the page, the name and all pages,
 * and the dialog's accept callback does the share. The controller from a share is kept so that
 * attach and detach can forward the activity to it.
 */
package com.pspdfkit.framework;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

public final class DocumentShareDialogHelper {
    /**
     * Replaced on every attach and cleared by detach; share and shareDocument do nothing while it
     * is null.
     */
    private FragmentActivity activity;
    private final ShareAction shareAction;
    private final PdfDocument document;
    private DocumentSharingDialogFactory dialogFactory;
    private final String documentName;
    private boolean dialogShown;
    private final int pageIndex;
    private DocumentSharingController sharingController;

    public DocumentShareDialogHelper(FragmentActivity fragmentActivity, PdfDocument pdfDocument, DocumentSharingDialogFactory documentSharingDialogFactory, ShareAction shareAction, int pageIndex, String documentName) {
        this.activity = fragmentActivity;
        this.document = pdfDocument;
        this.dialogFactory = documentSharingDialogFactory;
        this.shareAction = shareAction;
        this.pageIndex = pageIndex;
        this.documentName = documentName;
    }

    /**
     * Always takes the new activity. When a share has already started, its controller is
     * reattached and the dialog is not restored; otherwise a dialog still on screen gets a fresh
     * listener.
     */
    public final void attach(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
        if (this.sharingController != null) {
            this.sharingController.onAttach(fragmentActivity);
        } else if (DocumentSharingDialog.isVisible(fragmentActivity.getSupportFragmentManager())) {
            DocumentSharingDialog.restore(fragmentActivity.getSupportFragmentManager(), createDialogListener());
            this.dialogShown = true;
        }
    }

    /**
     * Only the controller is told to detach; an open dialog is left alone.
     */
    public final void detach() {
        this.activity = null;
        if (this.sharingController != null) {
            this.sharingController.onDetach();
        }
    }

    /**
     * Does nothing while detached. dialogShown is set before show, so it stays true until one of
     * the listener callbacks clears it.
     */
    public final void share() {
        if (this.activity != null) {
            if (!Modules.getLicenseFeatures().canCreateDocuments()) {
                // A null name becomes an empty string, so SharingOptions always gets a name.
                shareDocument(new SharingOptions(this.documentName == null ? "" : this.documentName));
                return;
            }
            DocumentSharingDialogConfiguration.Builder builder = new DocumentSharingDialogConfiguration.Builder(this.activity, this.shareAction, this.document, this.pageIndex);
            // An empty name is not passed to the builder, which leaves the dialog's default name
            // in place.
            if (!TextUtils.isEmpty(this.documentName)) {
                builder.initialDocumentName(this.documentName);
            }
            builder.setSavingFlow(true, this.activity);
            builder.setInitialPagesSpinnerAllPages(true);
            BaseDocumentSharingDialog baseDocumentSharingDialog = null;
            if (this.dialogFactory != null) {
                baseDocumentSharingDialog = this.dialogFactory.createDocumentSharingDialog();
            }
            this.dialogShown = true;
            DocumentSharingDialog.show(baseDocumentSharingDialog, this.activity.getSupportFragmentManager(), builder.build(), createDialogListener());
        }
    }

    private void shareDocument(SharingOptions sharingOptions) {
        if (this.activity != null) {
            // The returned controller is kept for later attach and detach calls.
            this.sharingController = DocumentSharingManager.shareDocument(this.activity, this.document, this.shareAction, sharingOptions);
            // Records only the share action's enum name.
            Modules.getAnalytics().event("share").addString("action", this.shareAction.name()).send();
        }
    }

    public final boolean isDialogShown() {
        return this.dialogShown;
    }

    private DocumentSharingDialog.SharingDialogListener createDialogListener() {
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public final void onAccept(SharingOptions sharingOptions) {
                DocumentShareDialogHelper.this.dialogShown = false;
                DocumentShareDialogHelper.this.shareDocument(sharingOptions);
            }

            @Override
            public final void onDismiss() {
                DocumentShareDialogHelper.this.dialogShown = false;
            }
        };
    }
}

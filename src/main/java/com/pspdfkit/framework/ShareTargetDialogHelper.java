/*
 * Shares a PDF document with one chosen ShareTarget, whose share action is read once in the
 * constructor. share goes ahead without a dialog when the license does not allow creating
 * documents, or when the options provider returns options. Otherwise it shows a sharing dialog,
 * and the dialog's accept callback does the share. shareDocument sends to the target's package
 * when there is a target, and otherwise by action only. It keeps the controller it gets back so
 * attach and detach can pass lifecycle changes on to it.
 */
package com.pspdfkit.framework;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.document.sharing.SharingOptionsProvider;
import com.pspdfkit.ui.dialog.BaseDocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.dialog.DocumentSharingDialogFactory;

public final class ShareTargetDialogHelper {
    private FragmentActivity activity;
    private final ShareAction shareAction;
    private final PdfDocument document;
    private final DocumentSharingDialogFactory dialogFactory;
    private final String documentName;
    private boolean dialogShown;
    private SharingOptionsProvider optionsProvider;
    private final int pageIndex;
    private final ShareTarget shareTarget;
    /**
     * Kept after a share starts, so attach reattaches it rather than restoring a dialog.
     */
    private DocumentSharingController sharingController;

    public ShareTargetDialogHelper(FragmentActivity fragmentActivity, PdfDocument pdfDocument, DocumentSharingDialogFactory documentSharingDialogFactory, SharingOptionsProvider sharingOptionsProvider, ShareTarget shareTarget, int pageIndex, String documentName) {
        this.activity = fragmentActivity;
        this.document = pdfDocument;
        this.dialogFactory = documentSharingDialogFactory;
        this.optionsProvider = sharingOptionsProvider;
        this.shareTarget = shareTarget;
        // Taken from the target so the dialog configuration and the action-only branch use the
        // same action.
        this.shareAction = shareTarget.getShareAction();
        this.pageIndex = pageIndex;
        this.documentName = documentName;
    }

    /**
     * Always replaces the activity. A running share's controller takes precedence; otherwise a
     * dialog still on screen is restored with a new listener and dialogShown is set.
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
     * Detaches the controller only; hideDialog is a separate call.
     */
    public final void detach() {
        this.activity = null;
        if (this.sharingController != null) {
            this.sharingController.onDetach();
        }
    }

    /**
     * Checks happen in this order. Without the license, it shares at once with options that carry
     * only the name. With the license, options returned by the provider are used at once and no
     * dialog appears, so dialogShown stays false. The dialog is shown only when there is no
     * provider or the provider returns null.
     */
    public final void share() {
        if (this.activity != null) {
            if (!Modules.getLicenseFeatures().canCreateDocuments()) {
                shareDocument(new SharingOptions(this.documentName == null ? "" : this.documentName));
                return;
            }
            DocumentSharingDialogConfiguration.Builder builder = new DocumentSharingDialogConfiguration.Builder(this.activity, this.shareAction, this.document, this.pageIndex);
            if (!TextUtils.isEmpty(this.documentName)) {
                builder.initialDocumentName(this.documentName);
            }
            // The builder is already set up at this point, but it is used only if the provider
            // gives no options.
            if (this.optionsProvider != null) {
                SharingOptions createSharingOptions = this.optionsProvider.createSharingOptions(this.document, this.pageIndex);
                if (createSharingOptions != null) {
                    shareDocument(createSharingOptions);
                    return;
                }
            }
            // Stays null when no factory is set, and is passed to show as null.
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
            // With a target, the share goes to that target's package and analytics record both the
            // package name and the action. Without one, only the action is used and recorded.
            if (this.shareTarget != null) {
                this.sharingController = DocumentSharingManager.shareDocument(this.activity, this.document, this.shareTarget, sharingOptions);
                Modules.getAnalytics().event("share").addString("package_name", this.shareTarget.getPackageName()).addString("action", this.shareTarget.getShareAction().name()).send();
            } else {
                this.sharingController = DocumentSharingManager.shareDocument(this.activity, this.document, this.shareAction, sharingOptions);
                Modules.getAnalytics().event("share").addString("action", this.shareAction.name()).send();
            }
        }
    }

    /**
     * Does nothing while detached; it does not change dialogShown itself.
     */
    public final void hideDialog() {
        if (this.activity != null) {
            DocumentSharingDialog.hide(this.activity.getSupportFragmentManager());
        }
    }

    public final boolean isDialogShown() {
        return this.dialogShown;
    }

    private DocumentSharingDialog.SharingDialogListener createDialogListener() {
        // Accepting clears dialogShown before sharing with the options from the dialog; dismissing
        // only clears the flag.
        return new DocumentSharingDialog.SharingDialogListener() {
            @Override
            public final void onAccept(SharingOptions sharingOptions) {
                ShareTargetDialogHelper.this.dialogShown = false;
                ShareTargetDialogHelper.this.shareDocument(sharingOptions);
            }

            @Override
            public final void onDismiss() {
                ShareTargetDialogHelper.this.dialogShown = false;
            }
        };
    }
}

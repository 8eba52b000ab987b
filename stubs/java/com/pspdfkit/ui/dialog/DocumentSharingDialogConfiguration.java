// Stand-in for the PDF SDK's com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration.
package com.pspdfkit.ui.dialog;

import android.content.Context;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.sharing.ShareAction;

public class DocumentSharingDialogConfiguration {
    public final ShareAction shareAction;
    public final int currentPage;
    public final String initialDocumentName;
    public final boolean savingFlow;
    public final boolean initialPagesSpinnerAllPages;

    DocumentSharingDialogConfiguration(Builder builder) {
        shareAction = builder.shareAction;
        currentPage = builder.currentPage;
        initialDocumentName = builder.initialDocumentName;
        savingFlow = builder.savingFlow;
        initialPagesSpinnerAllPages = builder.initialPagesSpinnerAllPages;
    }

    public static class Builder {
        final ShareAction shareAction;
        final int currentPage;
        String initialDocumentName;
        boolean savingFlow;
        boolean initialPagesSpinnerAllPages;

        public Builder(Context context, ShareAction shareAction, PdfDocument document, int currentPage) {
            this.shareAction = shareAction;
            this.currentPage = currentPage;
        }
        public Builder initialDocumentName(String name) { initialDocumentName = name; return this; }
        /** Whether the dialog saves a copy of the document (rather than only sharing it). */
        public Builder setSavingFlow(boolean savingFlow, Context context) { this.savingFlow = savingFlow; return this; }
        public Builder setInitialPagesSpinnerAllPages(boolean allPages) { initialPagesSpinnerAllPages = allPages; return this; }
        public DocumentSharingDialogConfiguration build() { return new DocumentSharingDialogConfiguration(this); }
    }
}

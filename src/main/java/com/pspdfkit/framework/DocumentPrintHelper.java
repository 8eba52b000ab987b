/*
 * Starts printing a PDF document from an activity, either directly with options from a provider or
 * through a print dialog. detach drops the activity and attach sets a new one, re-binding a
 * listener to a print dialog that is still on screen. dialogShown tracks whether that dialog is
 * open; both dialog callbacks clear it. Printing needs a license that allows creating documents.
 */
package com.pspdfkit.framework;

import androidx.fragment.app.FragmentActivity;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.printing.PrintOptionsProvider;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.ui.dialog.BaseDocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialog;
import com.pspdfkit.ui.dialog.DocumentPrintDialogFactory;

public final class DocumentPrintHelper {
    /**
     * Null between detach and attach; print and hide do nothing while it is null.
     */
    private FragmentActivity activity;
    private final PdfDocument document;
    private DocumentPrintDialogFactory dialogFactory;
    private final String documentName;
    /**
     * Set when a dialog is shown or restored, and cleared by onAccept or onDismiss.
     */
    private boolean dialogShown;
    private final int pageIndex;
    private final PrintOptionsProvider optionsProvider;

    public DocumentPrintHelper(FragmentActivity fragmentActivity, PdfDocument pdfDocument, DocumentPrintDialogFactory documentPrintDialogFactory, PrintOptionsProvider printOptionsProvider, int pageIndex, String documentName) {
        this.activity = fragmentActivity;
        this.document = pdfDocument;
        this.dialogFactory = documentPrintDialogFactory;
        this.optionsProvider = printOptionsProvider;
        this.pageIndex = pageIndex;
        this.documentName = documentName;
    }

    /**
     * Does nothing while an activity is still held, so a second attach without detach keeps the
     * first activity. If the dialog survived recreation, restore gives it a listener bound to the
     * new activity.
     */
    public final void attach(FragmentActivity fragmentActivity) {
        if (this.activity != null) {
            return;
        }
        this.activity = fragmentActivity;
        if (DocumentPrintDialog.isVisible(fragmentActivity.getSupportFragmentManager())) {
            DocumentPrintDialog.restore(fragmentActivity.getSupportFragmentManager(), createPrintDialogListener(fragmentActivity));
            this.dialogShown = true;
        }
    }

    public final void detach() {
        this.activity = null;
    }

    /**
     * The license check comes first and throws InvalidPSPDFKitLicenseException when creating
     * documents is not allowed. Options from the provider then print directly without a dialog. A
     * missing provider, or a provider that returns null, falls back to the dialog.
     */
    public final void print() {
        if (this.activity != null) {
            if (Modules.getLicenseFeatures().canCreateDocuments()) {
                if (this.optionsProvider != null) {
                    PrintOptions createPrintOptions = this.optionsProvider.createPrintOptions(this.document, this.pageIndex);
                    if (createPrintOptions != null) {
                        DocumentPrintManager.get().print(this.activity, this.document, createPrintOptions);
                        return;
                    }
                }
                // Stays null when no factory is set, and is passed to show as null.
                BaseDocumentPrintDialog baseDocumentPrintDialog = null;
                if (this.dialogFactory != null) {
                    baseDocumentPrintDialog = this.dialogFactory.createDocumentPrintDialog();
                }
                this.dialogShown = true;
                // The dialog gets the starting page and page count. The title falls back to the
                // document title only when documentName is null.
                DocumentPrintDialog.show(baseDocumentPrintDialog, this.activity, this.activity.getSupportFragmentManager(), this.pageIndex, this.document.getPageCount(), this.documentName == null ? AnnotationUtils.getDocumentTitle(this.activity, this.document) : this.documentName, createPrintDialogListener(this.activity));
                return;
            }
            throw new InvalidPSPDFKitLicenseException("Your current license does not allow creation of new PDF documents. This is mandatory for printing to work!");
        }
    }

    public final void hide() {
        if (this.activity != null) {
            DocumentPrintDialog.hide(this.activity.getSupportFragmentManager());
        }
    }

    public final boolean isDialogShown() {
        return this.dialogShown;
    }

    /**
     * The listener prints with the activity passed in, not the field, so it keeps working even
     * after detach clears the field.
     */
    private DocumentPrintDialog.PrintDialogListener createPrintDialogListener(FragmentActivity fragmentActivity) {
        return new DocumentPrintDialog.PrintDialogListener() {
            @Override
            public final void onAccept(PrintOptions printOptions) {
                DocumentPrintHelper.this.dialogShown = false;
                DocumentPrintManager.get().print(fragmentActivity, DocumentPrintHelper.this.document, printOptions);
                // Records the chosen annotation processing mode by its enum name.
                Modules.getAnalytics().event("print").addString("processing_mode", printOptions.getAnnotationProcessingMode().name()).send();
            }

            @Override
            public final void onDismiss() {
                DocumentPrintHelper.this.dialogShown = false;
            }
        };
    }
}

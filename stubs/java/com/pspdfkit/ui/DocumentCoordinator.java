// Stand-in for the PDF SDK's com.pspdfkit.ui.DocumentCoordinator: the documents of a PdfActivity.
package com.pspdfkit.ui;

public interface DocumentCoordinator {
    interface OnDocumentsChangedListener {
        void onDocumentAdded(DocumentDescriptor document);
        void onDocumentRemoved(DocumentDescriptor document);
        void onDocumentReplaced(DocumentDescriptor oldDocument, DocumentDescriptor newDocument);
        void onDocumentMoved(DocumentDescriptor document, int offset);
        void onDocumentUpdated(DocumentDescriptor document);
    }

    boolean addDocument(DocumentDescriptor document);
    boolean setDocument(DocumentDescriptor document);
    boolean setVisibleDocument(DocumentDescriptor document);
}

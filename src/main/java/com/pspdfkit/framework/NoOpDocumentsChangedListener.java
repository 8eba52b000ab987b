package com.pspdfkit.framework;

import com.pspdfkit.ui.DocumentCoordinator;
import com.pspdfkit.ui.DocumentDescriptor;

/**
 * Implementation of {@link DocumentCoordinator.OnDocumentsChangedListener} that can be used if
 * not all methods are needed.
 */
public class NoOpDocumentsChangedListener implements DocumentCoordinator.OnDocumentsChangedListener {

    /**
     * Every callback is empty, so a subclass overrides only the events it needs and any other
     * event is silently dropped.
     */
    @Override
    public void onDocumentAdded(DocumentDescriptor document) {
        // Intentional no-op.
    }

    @Override
    public void onDocumentRemoved(DocumentDescriptor document) {
        // Intentional no-op.
    }

    @Override
    public void onDocumentReplaced(DocumentDescriptor oldDocument, DocumentDescriptor newDocument) {
        // Intentional no-op.
    }

    @Override
    public void onDocumentMoved(DocumentDescriptor document, int offset) {
        // Intentional no-op.
    }

    @Override
    public void onDocumentUpdated(DocumentDescriptor document) {
        // Intentional no-op.
    }
}

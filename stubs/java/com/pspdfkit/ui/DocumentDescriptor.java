// Stand-in for the PDF SDK's com.pspdfkit.ui.DocumentDescriptor: a document shown by a PdfActivity.
package com.pspdfkit.ui;

import android.net.Uri;

import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;

public class DocumentDescriptor {
    private final DocumentSource source;
    private final PdfDocument document;

    private DocumentDescriptor(DocumentSource source, PdfDocument document) {
        this.source = source;
        this.document = document;
    }

    public static DocumentDescriptor fromDocument(PdfDocument document) { return new DocumentDescriptor(document.getDocumentSource(), document); }
    public static DocumentDescriptor fromUri(Uri uri, String password) { return new DocumentDescriptor(new DocumentSource(uri, password), null); }
    public DocumentSource getDocumentSource() { return source; }
    public PdfDocument getDocument() { return document; }
}

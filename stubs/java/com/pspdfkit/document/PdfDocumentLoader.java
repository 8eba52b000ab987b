// Stand-in for the PDF SDK's com.pspdfkit.document.PdfDocumentLoader: opening a document needs an initialised (licensed) SDK; the stand-in has no renderer and no licence, so it refuses.
package com.pspdfkit.document;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.PSPDFKit;

import java.io.IOException;
import java.util.List;

import io.reactivex.Single;

public final class PdfDocumentLoader {
    private PdfDocumentLoader() { }

    public static PdfDocument openDocument(Context context, DocumentSource source) {
        PSPDFKit.ensureInitialized(context);
        throw new UnsupportedOperationException("No PDF renderer in this build.");
    }

    public static PdfDocument openDocument(Context context, Uri documentUri) throws IOException {
        return openDocument(context, new DocumentSource(documentUri));
    }

    public static Single<PdfDocument> openDocumentsAsync(Context context, List<DocumentSource> sources) {
        return Single.fromCallable(() -> openDocument(context, sources.isEmpty() ? null : sources.get(0)));
    }
}

// Stand-in for the PDF SDK's com.pspdfkit.document.sharing.DocumentSharingManager: preparing a document for sharing needs the PDF engine, which the stand-in lacks.
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.graphics.Bitmap;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.files.EmbeddedFile;

public final class DocumentSharingManager {
    private DocumentSharingManager() { }

    private static UnsupportedOperationException noEngine() { return new UnsupportedOperationException("No PDF engine in this build."); }

    public static DocumentSharingController shareDocument(Context context, PdfDocument document, ShareTarget target, SharingOptions options) { throw noEngine(); }
    public static DocumentSharingController shareDocument(Context context, PdfDocument document, ShareAction action, SharingOptions options) { throw noEngine(); }
    public static DocumentSharingController shareDocument(DocumentSharingController controller, PdfDocument document, SharingOptions options) { throw noEngine(); }
    public static void shareEmbeddedFile(EmbeddedFile file, DocumentSharingController controller) { throw noEngine(); }
    public static void shareSoundAnnotation(SoundAnnotation annotation, DocumentSharingController controller) { throw noEngine(); }
    public static void shareBitmap(Bitmap bitmap, DocumentSharingController controller) { throw noEngine(); }
}

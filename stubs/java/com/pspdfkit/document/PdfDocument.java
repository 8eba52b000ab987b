// Stand-in for the PDF SDK's com.pspdfkit.document.PdfDocument: an opened PDF. Only the SDK's loader makes one, and the stand-in loader refuses (licence), so this stays an interface.
package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.utils.Size;

import java.util.List;

public interface PdfDocument {
    String getUid();
    String getTitle();
    int getPageCount();
    Size getPageSize(int pageIndex);
    AnnotationProvider getAnnotationProvider();
    List<OutlineElement> getOutline();
    boolean hasPermission(DocumentPermissions permission);
    DocumentSource getDocumentSource();
    List<DocumentSource> getDocumentSources();
    List<android.graphics.RectF> getPageTextRects(int pageIndex, int textIndex, int length);
    String getPageText(int pageIndex);
    Bitmap renderPageToBitmap(Context context, int pageIndex, int width, int height);
}

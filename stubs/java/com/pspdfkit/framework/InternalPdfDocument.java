// Stand-in for the PDF SDK's internal InternalPdfDocument: the engine side of an open document. Only the SDK's loader makes one, and the stand-in loader refuses (licence), so this stays an interface.
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.annotations.AnnotationProvider;

import java.util.concurrent.locks.Lock;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public interface InternalPdfDocument extends PdfDocument {
    NativeDocument getNativeDocument();
    NativeAnnotationManager getNativeAnnotationManager();
    AnnotationProvider getInternalAnnotationProvider();
    AnnotationDataSource getAnnotationDataSource();
    Lock getTextLock();
    String getPageText(int pageIndex);
    RectF getRectAt(int pageIndex, PointF point, float halfSize);
    String getPageLabel(int pageIndex, boolean substituteWithPlainLabel);
    Scheduler getScheduler(int priority);
    boolean renderFullPage(int pageIndex, Bitmap bitmap, PageCache pageCache, NativePageRenderingConfig config, int requestId);
    boolean renderFullPage(int pageIndex, Bitmap bitmap, NativePageRenderingConfig config, int requestId);
    boolean renderPageRegion(int pageIndex, Bitmap bitmap, int regionX, int regionY, int fullPageWidth, int fullPageHeight, NativePageRenderingConfig config, int requestId);
    boolean cancelRender(int pageIndex, int requestId);
    int getFirstPageIndexForProvider(int providerIndex);
    int getLastPageIndexForProvider(int providerIndex);
    int getProviderIndexForPage(int pageIndex);
    DocumentSaveOptions getDefaultDocumentSaveOptions(boolean incremental);
    Single<Boolean> saveOptionsDocumentPipeline(DocumentSaveOptions options);
}

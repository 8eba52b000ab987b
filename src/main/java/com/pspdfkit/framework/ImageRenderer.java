/*
 * Runs page render requests as RxJava Singles that work on the document's scheduler for the
 * request's priority and emit the filled bitmap. Each public method records a start time at call
 * time; the full-page and region methods also take a fresh request id. The task measures queue
 * wait and renders into a pooled bitmap while locking that bitmap. It paints any PdfDrawables over
 * full pages and regions and checks disposal before and after rendering. Full-page and region
 * Singles cancel the native render by request id when disposed; the document editor path has no
 * such hook. Every early exit releases the pooled bitmap instead of emitting it.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;

/**
 * Renders pages into bitmaps on the scheduler of the rendered document.
 */
public final class ImageRenderer {
    /**
     * Passed to RenderConfigFactory.createConfig by all three render tasks.
     */
    public static final EnumSet<AnnotationType> FILE_ANNOTATION_TYPES = EnumSet.of(AnnotationType.FILE);

    /**
     * Shared by all renderers and guarded by the synchronized nextRequestId. Ids start at 0 and,
     * by Java int arithmetic, wrap to Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    private static int requestCounter = 0;

    /**
     * Returns the current value, then increments it, so the first calls yield 0, 1, 2. The id
     * pairs a render with its later cancelRender call.
     */
    private static synchronized int nextRequestId() {
        return requestCounter++;
    }

    /**
     * Renders a full page into a bitmap. Disposing the returned single cancels the rendering.
     */
    public static Single<Bitmap> renderFullPage(final FullPageRenderRequest fullPageRequest) {
        // Taken when this method is called, not when the Single is subscribed. queue_waiting_time
        // therefore covers any delay before subscription as well as the wait on the scheduler.
        final long startTime = System.currentTimeMillis();
        final PageCache pageCache = Modules.getPageCache();
        // Allocated once per returned Single, so resubscribing to the same Single reuses this id
        // for both the render and the cancel.
        final int requestId = ImageRenderer.nextRequestId();

        // Disposing the subscription calls scheduleFullPageCancel with the same id, asking the
        // document to cancel that render. If the native render then returns false, the task
        // reports PageRenderCancelledException.
        return Single.<Bitmap>create(e -> renderFullPageTask(startTime, fullPageRequest, pageCache, requestId, e))
                .doOnDispose(() -> scheduleFullPageCancel(fullPageRequest, requestId))
                .subscribeOn(fullPageRequest.document.getScheduler(fullPageRequest.priority));
    }

    private static void renderFullPageTask(long startTime, FullPageRenderRequest fullPageRequest, PageCache pageCache, int requestId, SingleEmitter<Bitmap> e) throws Exception {

        // Milliseconds between the public call and the task starting on the scheduler.
        long queueWaitingTime = System.currentTimeMillis() - startTime;
        PooledBitmap pooledBitmap = new PooledBitmap(fullPageRequest.bitmap, fullPageRequest.width, fullPageRequest.height);

        // Locking on the Bitmap object stops two tasks that get the same bitmap from rendering or
        // drawing into it at once. The lock is released before onSuccess.
        synchronized (pooledBitmap.getBitmap()) {
            Bitmap bitmap = pooledBitmap.getBitmap();

            // Checked before any native work, so a Single disposed while still queued renders
            // nothing and emits nothing.
            if (e.isDisposed()) {
                pooledBitmap.release();
                return;
            }

            NativePageRenderingConfig config = RenderConfigFactory.createConfig(fullPageRequest, FILE_ANNOTATION_TYPES);
            long renderingStartTime = System.currentTimeMillis();

            // The two branches differ only in whether the page cache is passed; both treat a false
            // return as cancellation.
            if (fullPageRequest.useCache) {
                if (!fullPageRequest.document.renderFullPage(fullPageRequest.pageIndex, bitmap, pageCache, config, requestId)) {
                    pooledBitmap.release();
                    // Uses tryOnError rather than onError: if the Single was already disposed,
                    // RxJava drops the error instead of sending it to the global error handler.
                    e.tryOnError(new PageRenderCancelledException(fullPageRequest));
                    return;
                }
            } else {
                if (!fullPageRequest.document.renderFullPage(fullPageRequest.pageIndex, bitmap, config, requestId)) {
                    pooledBitmap.release();
                    e.tryOnError(new PageRenderCancelledException(fullPageRequest));
                    return;
                }
            }

            // Enable blending when the background color is not fully opaque.
            bitmap.setHasAlpha(Color.alpha(fullPageRequest.backgroundColor) < 255);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float originalWidth = fullPageRequest.document.getPageSize(fullPageRequest.pageIndex).width;
            // Bitmap pixels per page unit along x. For example, a 1200 px bitmap of a page 600
            // wide gives 2.0. This is float division because originalWidth is a float.
            float scaleFactor = bitmapWidth / originalWidth;

            Canvas canvas = new Canvas(bitmap);
            for (PdfDrawable d : fullPageRequest.drawables) {
                // Each drawable is wrapped with the scale and bounded to the whole bitmap, then
                // painted in list order over the rendered page, later ones on top.
                PdfDrawableWrapper drawable = new PdfDrawableWrapper(d, scaleFactor);
                drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                drawable.draw(canvas);
            }

            // Second check, after the work: a Single disposed during rendering gets no emission
            // and no report log.
            if (e.isDisposed()) {
                pooledBitmap.release();
                return;
            }

            PdfLog.d("PSPDFKit.PageRenderer", "renderFullPage() report: [queue_waiting_time = " + queueWaitingTime + "ms, total_rendering_time = " + (System.currentTimeMillis() - renderingStartTime) + "ms, priority = " + fullPageRequest + "]");
        }

        // On this path the bitmap is handed to the subscriber and, unlike on the early exits, is
        // not released.
        e.onSuccess(pooledBitmap.getBitmap());
    }

    private static void scheduleFullPageCancel(FullPageRenderRequest fullPageRequest, int requestId) throws Exception {
        // Runs the cancel on the computation scheduler, not on the document scheduler that the
        // render itself runs on. It is fired without keeping the subscription.
        Completable.fromAction(() -> cancelFullPageRender(fullPageRequest, requestId))
            .subscribeOn(Schedulers.computation())
            .subscribe();
    }

    private static void cancelFullPageRender(FullPageRenderRequest fullPageRequest, int requestId) throws Exception {
        // Logs only when cancelRender returns true; a false result is ignored without a message.
        if(fullPageRequest.document.cancelRender(fullPageRequest.pageIndex, requestId)) {
            PdfLog.d("PSPDFKit.PageRenderer", "renderFullPage() report: [cancelled]");
        }
    }

    /**
     * Renders a region of a page into a bitmap. Disposing the returned single cancels the rendering.
     */
    public static Single<Bitmap> renderPageRegion(final PageRegionRenderRequest regionRequest) {
        final long startTime = System.currentTimeMillis();
        final int requestId = ImageRenderer.nextRequestId();

        // Same structure as renderFullPage but with no page cache: the start time and id are fixed
        // at call time, and disposal cancels by id.
        return Single.<Bitmap>create(e -> renderPageRegionTask(startTime, regionRequest, requestId, e))
                .doOnDispose(() -> schedulePageRegionCancel(regionRequest, requestId))
                .subscribeOn(regionRequest.document.getScheduler(regionRequest.priority));
    }

    private static void renderPageRegionTask(long startTime, PageRegionRenderRequest regionRequest, int requestId, SingleEmitter<Bitmap> e) throws Exception {
        long queueingTime = System.currentTimeMillis() - startTime;
        PooledBitmap pooledBitmap = new PooledBitmap(regionRequest.bitmap, regionRequest.width, regionRequest.height);

        synchronized (pooledBitmap.getBitmap()) {
            Bitmap bitmap = pooledBitmap.getBitmap();

            if (e.isDisposed()) {
                pooledBitmap.release();
                return;
            }

            NativePageRenderingConfig config = RenderConfigFactory.createConfig(regionRequest, FILE_ANNOTATION_TYPES);
            long renderingStartTime = System.currentTimeMillis();
            // The region origin and the full page size at region scale go to the native renderer.
            // As for full pages, a false return is treated as cancellation.
            if (!regionRequest.document.renderPageRegion(regionRequest.pageIndex, bitmap, regionRequest.regionX, regionRequest.regionY,
                    regionRequest.regionFullPageWidth, regionRequest.regionFullPageHeight, config, requestId)) {
                pooledBitmap.release();
                e.tryOnError(new PageRenderCancelledException(regionRequest));
                return;
            }

            // Enable blending when the background color is not fully opaque.
            bitmap.setHasAlpha(Color.alpha(regionRequest.backgroundColor) < 255);

            // Drawables are bounded to the whole page at region scale and placed relative to the
            // bitmap; the canvas clips everything outside it. regionX and regionY are the page's
            // origin in the bitmap, as TileSubview passes them. For regionX -100, regionY -50 and a
            // 2000 x 2600 page the bounds are (-100, -50, 1900, 2550).
            int x0 = regionRequest.regionX;
            int y0 = regionRequest.regionY;
            int x1 = x0 + regionRequest.regionFullPageWidth;
            int y1 = y0 + regionRequest.regionFullPageHeight;
            float originalWidth = regionRequest.document.getPageSize(regionRequest.pageIndex).width;
            // The scale uses the full-page width at region scale, not the bitmap width, because
            // the bitmap holds only part of the page. For example, a 2000 px full width for a page
            // 500 wide gives 4.0, even for a 256 px bitmap.
            float scaleFactor = regionRequest.regionFullPageWidth / originalWidth;

            Canvas canvas = new Canvas(bitmap);
            for (PdfDrawable d : regionRequest.drawables) {
                PdfDrawableWrapper drawable = new PdfDrawableWrapper(d, scaleFactor);
                drawable.setBounds(x0, y0, x1, y1);
                drawable.draw(canvas);
            }

            // Same late disposal check as for full pages.
            if (e.isDisposed()) {
                pooledBitmap.release();
                return;
            }

            PdfLog.d("PSPDFKit.PageRenderer", "renderPageRegion() report: [queue_waiting_time = " + queueingTime + "ms, " + "total_rendering_time = " + (System.currentTimeMillis() - renderingStartTime) + "ms, priority = " + regionRequest);
        }

        e.onSuccess(pooledBitmap.getBitmap());
    }

    /**
     * Mirrors scheduleFullPageCancel for region renders, on the computation scheduler.
     */
    private static void schedulePageRegionCancel(PageRegionRenderRequest regionRequest, int requestId) throws Exception {
        Completable.fromAction(() -> cancelPageRegionRender(regionRequest, requestId))
            .subscribeOn(Schedulers.computation())
            .subscribe();
    }

    private static void cancelPageRegionRender(PageRegionRenderRequest regionRequest, int requestId) throws Exception {
        if(regionRequest.document.cancelRender(regionRequest.pageIndex, requestId)) {
            PdfLog.d("PSPDFKit.PageRenderer", "renderPageRegion() report: [cancelled]");
        }
    }

    /**
     * Renders a page of the document editor into a bitmap.
     *
     * @param editorRequest Request describing the page and the target bitmap.
     * @return Single emitting the rendered bitmap.
     */
    public static Single<Bitmap> renderDocumentEditorPage(DocumentEditorRenderRequest editorRequest) {
        // No request id is allocated and no doOnDispose is attached. Disposing this Single only
        // stops emission; nothing here asks the editor to stop a render already under way.
        final long startTime = System.currentTimeMillis();

        return Single.<Bitmap>create(e -> renderDocumentEditorPageTask(startTime, editorRequest, e))
                .subscribeOn(editorRequest.document.getScheduler(editorRequest.priority));
    }

    private static void renderDocumentEditorPageTask(long startTime, DocumentEditorRenderRequest editorRequest, SingleEmitter<Bitmap> e) throws Exception {
        long queueingTime = System.currentTimeMillis() - startTime;
        PooledBitmap pooledBitmap = new PooledBitmap(editorRequest.bitmap, editorRequest.width, editorRequest.height);

        synchronized (pooledBitmap.getBitmap()) {
            Bitmap bitmap = pooledBitmap.getBitmap();

            if (e.isDisposed()) {
                pooledBitmap.release();
                return;
            }

            NativePageRenderingConfig config = RenderConfigFactory.createConfig(editorRequest, FILE_ANNOTATION_TYPES);
            long renderingStartTime = System.currentTimeMillis();

            // The editor's result is not checked, so this path never emits
            // PageRenderCancelledException. The request's drawables are not painted on this path.
            editorRequest.documentEditor.render(editorRequest.pageIndex, bitmap, config);

            // Enable blending when the background color is not fully opaque.
            bitmap.setHasAlpha(Color.alpha(editorRequest.backgroundColor) < 255);

            if (e.isDisposed()) {
                pooledBitmap.release();
                return;
            }

            PdfLog.d("PSPDFKit.PageRenderer", "renderDocumentEditorPage() report: [queue_waiting_time = " + queueingTime + "ms, total_rendering_time = " + (System.currentTimeMillis() - renderingStartTime) + "ms, priority = " + editorRequest);
        }

        e.onSuccess(pooledBitmap.getBitmap());
    }
}

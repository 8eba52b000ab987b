/*
 * Renders a whole PDF page into one bitmap sized to a fixed pixel budget, and draws it stretched
 * over the page at the current zoom. updateLayout() must run first. It derives the target bitmap
 * size from the budget and the page's aspect ratio, and it creates the render request builder.
 * render() computes the bitmap size, keeps the old bitmap as previousBitmap and starts an
 * asynchronous render into a pooled bitmap. On the main thread, the result replaces the old bitmap
 * and notifies the page view the first time. draw() uses the finished bitmap, falls back to the
 * previous one, and reports whether it drew anything.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.utilities.AnnotationConfigUtils;
import com.pspdfkit.framework.utilities.DisplayUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.framework.views.page.PageContentView;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LowResSubview extends PageContentView.PageViewComponent {

    // Whether the low-res bitmap has finished rendering. render() sets this to false and the finished render sets it to true.
    private final AtomicBoolean lowResReady = new AtomicBoolean(false);
    // The bitmap holding the current low-res page image.
    private Bitmap lowResBitmap;
    /**
     * Bitmap from the preceding render. draw() keeps showing it while a new render is pending, and
     * it goes back to the pool once the new bitmap arrives.
     */
    private Bitmap previousBitmap;
    // These Rect/RectF/Paint objects are reused.
    private Rect pageRect, targetRect;
    /**
     * pageRectF is reused as the destination rectangle in draw(). pageRect holds the rounded page
     * size, and buildRenderRequest() also overwrites it through getGlobalVisibleRect.
     */
    private RectF pageRectF;
    /**
     * Size of the bitmap to render. render() sets it with its origin moved to (0, 0), and draw()
     * uses it as the source region.
     */
    private Rect srcRect;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Disposable renderDisposable;

    private final PdfConfiguration configuration;
    /**
     * Created in each updateLayout(). buildRenderRequest() fills in the per-render priority,
     * bitmap, size, colors and annotation flag.
     */
    private FullPageRenderRequest.FullPageRenderRequestBuilder renderRequest;

    private boolean renderAnnotations;
    /**
     * Pixel budget for the bitmap. It is the configured fixed count when one is set, otherwise a
     * value derived from the display.
     */
    private int lowResPixelCount;

    public LowResSubview(@NonNull PageContentView pageView, @NonNull PdfConfiguration configuration) {
        super(pageView);
        this.configuration = configuration;
        final Integer fixedLowResRenderPixelCount = configuration.getFixedLowResRenderPixelCount();
        if (fixedLowResRenderPixelCount != null) {
            lowResPixelCount = fixedLowResRenderPixelCount;
        } else {
            // The pixel count that we'll use to dimension the bitmap.
            lowResPixelCount = DisplayUtils.getLowResPixelCount(pageView.getContext().getApplicationContext());
        }
    }

    @Override
    public void updateLayout(@NonNull PageLayout.PageState state) {
        super.updateLayout(state);

        pageRect = new Rect();
        pageRectF = new RectF();
        state.getPageSize().toRect(pageRectF).round(pageRect);
        int pageArea = pageRect.width() * pageRect.height();

        // The ratios below would divide by zero for a zero-area page, so the target is left empty.
        if (pageArea == 0) {
            targetRect = new Rect();
        } else {
            // Compute the dimensions that we will dimension the bitmap to, keeping the aspect ratio.
            int targetWidth = (int) Math.sqrt((double) lowResPixelCount * pageRect.width() / pageRect.height());
            int targetHeight = (int) Math.sqrt((double) lowResPixelCount * pageRect.height() / pageRect.width());
            // Width times height stays near the budget while width / height equals the page ratio.
            // Example: a budget of 1,000,000 and a 600x800 page give sqrt(750000) = 866 and
            // sqrt(1333333.3) = 1154, so the target is 866x1154, about 999,364 pixels.
            targetRect = new Rect(0, 0, targetWidth, targetHeight);
        }

        final PageRenderConfiguration pageRenderConfiguration = AnnotationConfigUtils.getPageRenderConfiguration(this.configuration, state.getDocument());
        // The builder is tied to this document and page index, so a rebind to another page needs a
        // new updateLayout().
        renderRequest = new FullPageRenderRequest.FullPageRenderRequestBuilder(state.getDocument(), state.getPageIndex()).applyConfiguration(pageRenderConfiguration);
    }

    @Override
    public void recycle() {
        super.recycle();
        // Resetting this makes the first successful render after rebinding notify the page view
        // again.
        bitmapApplied = false;
        renderDisposable = DisposableUtils.replace(renderDisposable, null);
        lowResReady.set(false);
        Modules.getBitmapPool().release(lowResBitmap);
        lowResBitmap = null;
        previousBitmap = null;
    }

    public boolean draw(@NonNull Canvas canvas) {
        if (layout == null) {
            throw new IllegalStateException("Trying to draw the LowResSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }
        // The bitmap is drawn only after a render has completed and set lowResReady. The height
        // check skips an empty bitmap.
        if (lowResReady.get() && lowResBitmap != null && lowResBitmap.getHeight() > 0) {

            // The low-res bitmap is drawn stretched over the page, scaled to the current zoom.
            float scale = layout.getZoom();
            canvas.save();
            canvas.scale(scale, scale);
            // drawBitmap stretches the srcRect-sized bitmap over the unzoomed page rectangle, and
            // the canvas scale then maps that to the zoomed page.
            canvas.drawBitmap(lowResBitmap, srcRect, layout.getPageSize().toRect(pageRectF), paint);
            canvas.restore();

            return true;
        }

        // In case we've got a previous bitmap, draw it until the new one is ready.
        else if (previousBitmap != null) {
            float scale = layout.getZoom();
            canvas.save();
            canvas.scale(scale, scale);
            canvas.drawBitmap(previousBitmap, srcRect, layout.getPageSize().toRect(pageRectF), paint);
            canvas.restore();

            return true;
        } else {
            // Nothing was drawn, so the caller gets false.
            return false;
        }
    }

    public void setRenderAnnotations(boolean renderAnnotations) {
        this.renderAnnotations = renderAnnotations;
    }

    public void render() {
        if (layout == null) {
            throw new IllegalStateException("Trying to render the LowResSubview bitmap while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
        }

        // Clear any previously scheduled/ongoing render tasks.
        DisposableUtils.replace(renderDisposable, null);

        // Update the pre-computed variables for the page position and size.
        layout.getPageSize().toRect(pageRectF).round(pageRect);

        // Use the page size if it fits inside the targetRect, else scale the page down to fit inside it while keeping its aspect ratio.
        Rect src;
        // Both sides must be strictly smaller. A page already within the target is rendered at its
        // own size.
        if (pageRect.width() < targetRect.width() && pageRect.height() < targetRect.height()) {
            src = new Rect(pageRect);
        } else {
            float scale;
            // Fit by width if the page is relatively wider than the target rectangle, else by height.
            if ((float) pageRect.width() / pageRect.height() >= (float) targetRect.width() / targetRect.height()) {
                scale = (float) targetRect.width() / pageRect.width();
            } else {
                scale = (float) targetRect.height() / pageRect.height();
            }
            int scaledWidth = (int) (pageRect.width() * scale);
            int scaledHeight = (int) (pageRect.height() * scale);
            int srcStartX = (int) (targetRect.left + (targetRect.width() - scaledWidth) / 2.0f);
            int srcStartY = (int) (targetRect.top + (targetRect.height() - scaledHeight) / 2.0f);
            src = new Rect(srcStartX, srcStartY, scaledWidth + srcStartX, scaledHeight + srcStartY);
        }
        srcRect = src;
        // Only the size matters, since the centering offset is dropped here. In the example above,
        // srcRect becomes (0, 0, 400, 200).
        srcRect.offsetTo(0, 0);

        if (lowResBitmap != null) {
            // The old bitmap stays visible through draw() until the new render succeeds.
            previousBitmap = lowResBitmap;
        }

        // From here on, draw() falls back to previousBitmap.
        lowResReady.set(false);

        // fromCallable runs buildRenderRequest() at subscription, so the pooled bitmap is acquired
        // then. renderFullPage produces the bitmap, and the result is delivered on the main
        // thread.
        renderDisposable = Single
            .fromCallable(this::buildRenderRequest)
            .flatMap(ImageRenderer::renderFullPage)
            .observeOn(AndroidSchedulers.mainThread()) // Adding bitmap to view has to be done on main thread
            .subscribeWith(new DisposableSingleObserver<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    lowResBitmap = bitmap;
                    lowResReady.set(true);
                    // The new bitmap now covers the page, so the bitmap it replaced is returned to
                    // the pool.
                    Modules.getBitmapPool().release(previousBitmap);
                    previousBitmap = null;
                    // Notification and invalidation happen only for the first successful render
                    // after construction or recycle(). Later renders are picked up on the next
                    // draw.
                    if (!bitmapApplied) {
                        bitmapApplied = true;
                        pageView.notifyPageRendered(PageContentView.RenderQuality.LowRes);
                        ViewCompat.postInvalidateOnAnimation(pageView);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // Failures are only logged. lowResReady stays false, so draw() keeps showing
                    // previousBitmap, if there is one.
                    PdfLog.e("PSPDFKit.PdfView", "Failed to render low-res page image: " +
                                          throwable.getMessage());
                }
            });
    }

    private FullPageRenderRequest buildRenderRequest() throws Exception {
        // Pooled bitmap sized to srcRect. The request uses the bitmap's actual width and height.
        Bitmap bitmap = Modules.getBitmapPool().acquire(srcRect.width(), srcRect.height());
        // Priority is 15 when getGlobalVisibleRect reports part of the page on screen, otherwise
        // 5.
        return renderRequest
            .setPriority(pageView.getGlobalVisibleRect(pageRect) ? 15 : 5) // Higher priority when the page is visible.
            .setReuseBitmap(bitmap)
            .setWidth(bitmap.getWidth())
            .setHeight(bitmap.getHeight())
            .setFormHighlightColor(layout.getFormHighlightColor())
            .setBackgroundColor(layout.getBackgroundColor())
            .setRenderAnnotations(renderAnnotations)
            .build();
    }

    /**
     * Set on the first successful render and cleared by recycle().
     */
    private boolean bitmapApplied = false;
}

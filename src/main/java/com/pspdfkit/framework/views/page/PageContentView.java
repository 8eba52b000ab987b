package com.pspdfkit.framework.views.page;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.AnnotationViewInterface;
import com.pspdfkit.framework.DrawableManager;
import com.pspdfkit.framework.GestureHandler;
import com.pspdfkit.framework.GestureHandlerAdapter;
import com.pspdfkit.framework.LinkAnnotationsSubview;
import com.pspdfkit.framework.LowResSubview;
import com.pspdfkit.framework.PageDecorator;
import com.pspdfkit.framework.TileSubview;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.utilities.RedrawTrigger;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Displays a single document page, draws its renderers and relays gestures and
 * annotation events on the page.
 */
public final class PageContentView extends View implements AnnotationProvider.OnAnnotationUpdatedListener, AnnotationViewInterface {
    /**
     * Receives taps and long presses on this page. The annotation argument is null when no
     * annotation was hit. The constructor also registers this listener for render events.
     */
    public interface PageInteractionListener extends PageRenderedListener {
        boolean onAnnotationLongPress(MotionEvent event, PointF point, Annotation annotation);

        boolean onAnnotationTap(MotionEvent event, PointF point, Annotation annotation);
    }

    /** Indicates the current rendering type - hi or low res. */
    public enum RenderQuality {
        /** Low-resolution rendering. */
        LowRes,
        /** Hi-resolution rendering. */
        Detail
    }

    /** Listener for page content rendered events. */
    public interface PageRenderedListener {
        /**
         * Called when the page content has been rendered,
         * either in low-res or hi-res, depending on the specified RenderQuality.
         *
         * @param pageView The view that has been rendered.
         * @param quality  The level of content that was rendered.
         */
        void onPageRendered(PageContentView pageView, RenderQuality quality);
    }

    /** Holds a reference to the PageContentView component. */
    public static abstract class PageViewComponent implements AnnotationViewInterface {
        protected final PageContentView pageView;

        protected PageLayout.PageState layout;

        /** Default constructor. */
        public PageViewComponent(PageContentView pageView) {
            this.pageView = pageView;
        }

        /** Updates the page state of the component. */
        public void updateLayout(PageLayout.PageState layout) {
            this.layout = layout;
        }

        /** Recycles all resources of the component. */
        @Override
        public void recycle() {
            layout = null;
        }
    }

    private final PageLayout parentView;

    /** The subview that displays (possibly filtered) the underlying PDF content. */
    private LowResSubview contentRenderer;

    /** The subview that renders the tile layer. */
    private TileSubview overlayRenderer;

    /** The subview that controls the annotations and relays input events to them. */
    LinkAnnotationsSubview annotationController;
    private DrawableManager drawableManager;
    private PageDecorator decorator;
    /**
     * Handlers are listed in this order: the annotation controller's touch handler, then
     * LongPressHandler, then SingleTapHandler.
     */
    private final GestureHandlerAdapter.CompositeGestureHandler gestureReceiver;

    private final PageInteractionListener interactionListener;
    private final List<PageRenderedListener> listeners = new ArrayList<>();

    /**
     * Set when an annotation is selected. The next LongPressHandler.onSingleTap call clears it and
     * returns false without notifying the listener.
     */
    private boolean suppressTap = false;
    /**
     * Set when the listener did not handle an annotation long press. The next
     * SingleTapHandler.onLongPressConfirmed call clears it and returns false.
     */
    private boolean suppressTouch = false;

    /**
     * The value carries no data. Each emission only asks for a redraw, and onAttachedToWindow
     * debounces the emissions.
     */
    private static final Integer REDRAW_SIGNAL = 1;
    private RedrawTrigger<Integer> redrawTrigger = new RedrawTrigger<>();
    /**
     * Null until the view is attached. recycle() drops it, and the next attach creates a new one.
     */
    private Disposable redrawSubscription = null;

    /** The current page's layout. */
    private PageLayout.PageState layout;

    /** Default constructor. */
    public PageContentView(final PageLayout parent, final PageInteractionListener interactionListener,
                     final PdfConfiguration configuration, final ActionResolver actionResolver) {
        super(parent.getContext());
        this.parentView = parent;
        this.interactionListener = interactionListener;
        // The interaction listener is notified of renders like any other PageRenderedListener.
        addPageRenderedListener(this.interactionListener);

        contentRenderer = new LowResSubview(this, configuration);
        overlayRenderer = new TileSubview(this, configuration, this.getContext().getResources().getDisplayMetrics());
        annotationController = new LinkAnnotationsSubview(this, actionResolver,
                new AnnotationPressHandler(), new AnnotationTouchHandler(),
                configuration);
        drawableManager = new DrawableManager(this);

        gestureReceiver = new GestureHandlerAdapter.CompositeGestureHandler(
                Arrays.asList(
                        annotationController.getTouchHandler(),
                        new LongPressHandler(),
                        new SingleTapHandler()));

        setFocusable(true);
    }

    /**
     * Sets the page layout that the view should render.
     * This will replace any page layout that it had before.
     */
    public final void setLayout(final PageLayout.PageState layout) {
        // The layout must not be null, because it is dereferenced below for the accessibility
        // delegate. The decorator is optional.
        this.layout = layout;

        contentRenderer.updateLayout(layout);
        overlayRenderer.updateLayout(layout);
        annotationController.updateLayout(layout);
        drawableManager.updateLayout(layout);
        if (decorator != null) {
            decorator.updateLayout(layout);
        }

        // A new delegate per layout keeps the spoken text tied to the current document and page
        // index.
        ViewCompat.setAccessibilityDelegate(this, new PageAccessibilityDelegate(
                layout.getDocument(),
                layout.getPageIndex()));
    }

    /**
     * Recycle this view for reuse with another doc/page. This will release any resources associated
     * with it, and recycle all renderers.
     */
    @Override
    public final void recycle() {
        // Drops the redraw subscription first, so that a pending debounced redraw cannot render
        // into renderers that are being recycled.
        redrawSubscription = DisposableUtils.replace(redrawSubscription, null);

        contentRenderer.recycle();
        overlayRenderer.recycle();
        annotationController.recycle();
        drawableManager.recycle();
        if (decorator != null) {
            decorator.recycle();
        }
    }

    /** Renders the content and updates the visible tiles. */
    private void onRedrawRequested(Integer param) throws Exception {
        // Runs on the main thread, because the stream observes on AndroidSchedulers.mainThread().
        contentRenderer.render();
        overlayRenderer.updateVisibleRect();
    }

    /**
     * Error callback of the redraw stream. Errors are only logged.
     */
    private static void logRenderError(Throwable e) throws Exception {
        PdfLog.e("PSPDFKit.PdfView", e, "Exception in rendering queue!");
    }

    /**
     * Adds a PageRenderedListener to observe the PageContentView.
     *
     * @see PageRenderedListener
     */
    public final void addPageRenderedListener(final PageRenderedListener listener) {
        // The list is guarded by its own monitor, which notifyPageRendered also takes. Duplicates
        // are allowed, so a listener added twice is notified twice. remove() drops only one
        // occurrence.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** Removes the previously added PageRenderedListener instance from the PageContentView. */
    public final void removePageRenderedListener(final PageRenderedListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Enables or disables the preview of redaction annotations in the page renderers. */
    public final void setRedactionAnnotationPreviewEnabled(boolean enabled) {
        // Both layers get the same flag, so the low-res content and the tiles show the same
        // annotations.
        overlayRenderer.setRenderAnnotations(enabled);
        contentRenderer.setRenderAnnotations(enabled);
    }

    /** Requests a debounced redraw, unless the page is not visible and the redraw is not forced. */
    public final void requestRedraw(boolean force) {
        // Only redraw when the page is visible.
        if (force || getLocalVisibleRect(new Rect())) {
            // getLocalVisibleRect(Rect) returns false when no part of the view is on screen. A
            // forced request skips that check.
            redrawTrigger.emit(REDRAW_SIGNAL);
        }
    }

    public final GestureHandler getGestureReceiver() {
        return gestureReceiver;
    }

    public final void applyTransformation(final Matrix matrix) {
        // Overwrites the given matrix with the parent's PDF-to-view transform.
        parentView.getPdfToViewMatrix(matrix);
    }

    /** Creates a new transformation matrix for transforming points from PDF to View coordinates. */
    public final Matrix getPdfToPageViewTransformation() {
        return parentView.getPdfToViewMatrix(null);
    }

    public final PageLayout getParentView() {
        return parentView;
    }

    @Override
    public final boolean performClick() {
        // The click is reported as a tap with a null event, point and annotation, so the listener
        // must accept nulls. The click is always reported as handled.
        interactionListener.onAnnotationTap(null, null, null);
        return true;
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Nothing else is drawn when the page content could not be drawn.
        if (!contentRenderer.draw(canvas)) {
            // Layers are drawn bottom to top in this order: content, tiles, decorator,
            // annotations, drawables. Reordering changes what covers what.
            return;
        }

        overlayRenderer.draw(canvas);
        if (decorator != null) {
            decorator.draw(canvas);
        }
        annotationController.drawAnnotations(canvas);
        drawableManager.draw(canvas);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requests arriving within 50 ms of each other collapse into one render. For example, five
        // requestRedraw calls 10 ms apart produce a single render 50 ms after the last call.
        redrawSubscription = redrawTrigger.asObservable().debounce(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRedrawRequested, PageContentView::logRenderError);

        // An unmeasured view has nothing to render yet. Later renders come through requestRedraw.
        if (getWidth() > 0 && getHeight() > 0) {
            contentRenderer.render();
        }
        if (decorator != null) {
            decorator.attach();
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        redrawTrigger.reset();
    }

    @Override
    protected final boolean verifyDrawable(final Drawable who) {
        // Drawables owned by the manager must pass this check, or Android ignores their
        // invalidation and scheduling callbacks on this view.
        return drawableManager.isDrawableManaged(who) || super.verifyDrawable(who);
    }

    /** Prepares the page view for rendering within the specified viewport. */
    public final void onViewportChanged(final boolean viewportMoved) {
        // Update the PageView for its new viewport.
        overlayRenderer.updateTiles(viewportMoved);

        // Tiles are updated before the annotation matrix, the drawables and the decorator are
        // refreshed.
        annotationController.updatePageMatrix();
        drawableManager.refreshDrawables();
        if (decorator != null) {
            decorator.refresh();
        }
    }

    /** Retrieves a RectF around a given view point in the radius of several layout points. */
    public final RectF getRectAroundPoint(final int locationX, final int locationY) {
        // Before setLayout this returns an empty rect. Afterwards it can return null when the
        // document finds no rect, so callers must handle both.
        if (layout == null) {
            return new RectF();
        }
        Matrix pdfToPage = getPdfToPageViewTransformation();
        // Translate the coordinates from view coordinates into PDF coordinates.
        PointF transformedPoint = new PointF(locationX, locationY);
        MatrixUtils.convertViewPointToPdfPoint(transformedPoint, pdfToPage);
        // Query the page for a rect around the point, using a margin of 4 dp.
        int translationBoxHalfSize = DimensionUtils.dpToPx(this.getContext(), 4);
        RectF result = layout.getDocument().getRectAt(layout.getPageIndex(), transformedPoint, translationBoxHalfSize);
        // Translate the returned result back to view coordinates.
        if (result != null) {
            MatrixUtils.mapRect(result, pdfToPage);
            // A negative inset grows each side by the half size. With 8 px, a 20×10 rect becomes
            // 36×26.
            result.inset(-translationBoxHalfSize, -translationBoxHalfSize);
        }
        return result;
    }

    public final void setDrawableProviders(List<PdfDrawableProvider> providers) {
        drawableManager.setProviders(providers);
    }

    /** Gets a value indicating whether the page has already been laid out. */
    public final boolean isReady() {
        return parentView.isPageLaidOut();
    }

    /** Returns the part of the page view that is visible on the screen in PageContentView coordinates. */
    public final Rect getLocalVisibleRect() {
        return parentView.getLocalVisibleRect();
    }

    @Override
    public final void onAnnotationUpdated(Annotation annotation) {
        // Only updates are forwarded. Creation and removal are ignored by this view.
        annotationController.onAnnotationUpdated(annotation);
    }

    @Override
    public final void onAnnotationCreated(Annotation annotation) {

    }

    @Override
    public final void onAnnotationRemoved(Annotation annotation) {

    }

    /** Calls the registered PageRenderedListener. */
    public final void notifyPageRendered(final RenderQuality status) {
        // The lock stays held while listeners run. The same thread may add or remove listeners
        // from a callback, but other threads block until notification ends.
        synchronized (listeners) {
            // Iterate over a copy so listeners may be removed while being notified.
            List<PageRenderedListener> targetList = new ArrayList<>(listeners);
            for (PageRenderedListener target : targetList) {
                target.onPageRendered(this, status);
            }
        }
    }

    /** Relays touch events to the annotation controller. */
    private final class AnnotationTouchHandler implements LinkAnnotationsSubview.TapListener {
        @Override
        public final boolean onAnnotationTapped(final Annotation annotation, final MotionEvent motionEvent, final PointF point) {
            boolean requestHandled = interactionListener.onAnnotationLongPress(motionEvent, point, annotation);
            // When the listener handled the long press, the flag is cleared. Otherwise the next
            // onLongPressConfirmed is swallowed.
            suppressTouch = !requestHandled;
            return requestHandled;
        }
    }

    /** Relays press events to the annotation controller. */
    private final class AnnotationPressHandler implements LinkAnnotationsSubview.SelectionListener {
        @Override
        public final boolean onAnnotationSelected(final Annotation annotation, final MotionEvent motionEvent, final PointF point) {
            // The flag is set before the listener call and regardless of its result.
            suppressTap = true;
            return interactionListener.onAnnotationTap(motionEvent, point, annotation);
        }
    }

    /**
     * Reports onLongPressConfirmed to onAnnotationLongPress with a null annotation and the point in
     * PDF coordinates.
     */
    private final class SingleTapHandler extends GestureHandlerAdapter {
        @Override
        public final boolean onLongPressConfirmed(MotionEvent event) {
            // Suppress long presses after we've long-pressed an annotation
            if (suppressTouch) {
                suppressTouch = false;
                return false;
            }

            // Only handle taps at where *this* page is.
            if (!DimensionUtils.isEventInside(PageContentView.this, event)) {
                return false;
            }

            PointF point = new PointF(event.getX(), event.getY());
            MatrixUtils.convertViewPointToPdfPoint(point, PageContentView.this.getPdfToPageViewTransformation());

            return interactionListener.onAnnotationLongPress(event, point, null);
        }

        @Override
        public final boolean acceptsLongPress() {
            return true;
        }
    }

    /**
     * Reports every onSingleTap to onAnnotationTap with a null annotation and the point in PDF
     * coordinates.
     */
    private final class LongPressHandler extends GestureHandlerAdapter {
        @Override
        public final boolean onSingleTap(MotionEvent event) {
            // Suppress taps after we've tapped an annotation
            if (suppressTap) {
                suppressTap = false;
                return false;
            }

            // Only handle taps at where *this* page is.
            if (!DimensionUtils.isEventInside(PageContentView.this, event)) {
                return false;
            }

            // Translate the coordinates from view coordinates into PDF coordinates.
            PointF point = new PointF(event.getX(), event.getY());
            MatrixUtils.convertViewPointToPdfPoint(point, PageContentView.this.getPdfToPageViewTransformation());

            return interactionListener.onAnnotationTap(event, point, null);
        }

        @Override
        public final boolean acceptsTap(MotionEvent event) {
            return true;
        }
    }
}

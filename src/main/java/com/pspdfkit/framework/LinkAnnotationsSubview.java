/*
 * Page component that loads a page's annotations in the background, builds highlighter views for
 * the allowed link annotations, draws them and routes touches on the page to them. updateLayout
 * must run first, because it creates the hit detector and starts loading; onAnnotationUpdated
 * reloads when an annotation on the same page changes. The touch handler first looks for a
 * highlighter under the finger, padded by 10 dp, and otherwise falls back to a native hit test
 * over all loaded page annotations. Taps go to the selection listener and otherwise run the link's
 * action, while long presses go to the tap listener. The highlighter list is guarded by its own
 * lock because loading replaces it while drawing and touch handling iterate over it.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.DisposableUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.framework.views.page.PageContentView;
import com.pspdfkit.media.MediaUri;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LinkAnnotationsSubview extends PageContentView.PageViewComponent implements AnnotationProvider.OnAnnotationUpdatedListener {
    private final ActionResolver actionResolver;

    private final SelectionListener selectionListener;

    private final TapListener tapListener;

    /**
     * Scratch page-to-screen matrix, refreshed from the page view before each use and shared by
     * the touch and drawing code.
     */
    private final Matrix pageMatrix = new Matrix();

    /**
     * Highlighters for the loaded links, replaced wholesale after each load; every access locks on
     * this list.
     */
    final List<AnnotationHighlighter> annotationViews = new ArrayList<>();

    private AnnotationHitDetector hitDetector;

    /**
     * Every annotation of the page, not only links, used for the fallback hit test. It is null
     * while a load is pending, which disables that fallback.
     */
    private List<Annotation> pageAnnotations;

    private final GestureHandler touchHandler = new LinkTouchHandler((byte) 0);
    private boolean videoPlaybackEnabled;
    private Disposable annotationsDisposable;
    /**
     * Types from the configuration that are never highlighted, selected or long-pressed here.
     */
    private ArrayList<AnnotationType> excludedTypes;

    public interface SelectionListener {
        boolean onAnnotationSelected(Annotation annotation, MotionEvent motionEvent, PointF pdfPoint);
    }

    public interface TapListener {
        boolean onAnnotationTapped(Annotation annotation, MotionEvent motionEvent, PointF pdfPoint);
    }

    private final class LinkTouchHandler extends GestureHandlerAdapter {
        /**
         * Highlighter shown as pressed from touch down until touch up or cancel; it also decides
         * whether long presses are accepted.
         */
        private AnnotationHighlighter pressedView;

        private LinkTouchHandler() {
        }

        LinkTouchHandler(byte ignored) {
            this();
        }



        @Override
        public final boolean acceptsTap(final MotionEvent motionEvent) {
            return this.findAnnotationAt(motionEvent) != null;
        }

        @Override
        public final boolean acceptsLongPress() {
            return this.pressedView != null;
        }

        @Override
        public final void onTouchDown(final MotionEvent motionEvent) {
            AnnotationHighlighter pressedView;
            // A press left over from an earlier gesture is cancelled before the new one is looked
            // up.
            final boolean hasPressedView = (pressedView = this.pressedView) != null;
            if (hasPressedView) {
                pressedView.cancelPress();
            }
            this.pressedView = this.findViewAt(motionEvent);
            if (this.pressedView != null) {
                this.pressedView.press();
                // The matrix is refreshed before the highlighter's screen rect is recomputed, so
                // the size check below uses the current page transformation.
                LinkAnnotationsSubview.this.pageView.applyTransformation(LinkAnnotationsSubview.this.pageMatrix);
                this.pressedView.getBounds().updatePageRect(LinkAnnotationsSubview.this.pageMatrix);
                // A link counts as large when its screen rect is taller than 64 dp and wider than
                // 128 dp. Large links redraw after 100 ms, all others immediately.
                final boolean isLarge = this.pressedView.getBounds().getScreenRect().height() > DimensionUtils.dpToPx(LinkAnnotationsSubview.this.pageView.getContext(), 64) && this.pressedView.getBounds().getScreenRect().width() > DimensionUtils.dpToPx(LinkAnnotationsSubview.this.pageView.getContext(), 128);
                LinkAnnotationsSubview.this.pageView.postInvalidateDelayed((long)(isLarge ? 100 : 0));
            }
        }

        @Override
        public final void onTouchUp(final MotionEvent motionEvent) {
            final AnnotationHighlighter pressedView = this.pressedView;
            if (pressedView != null) {
                pressedView.release();
                this.pressedView = null;
                LinkAnnotationsSubview.this.pageView.postInvalidate();
            }
        }

        @Override
        public final void onTouchCancel(final MotionEvent motionEvent) {
            final AnnotationHighlighter pressedView = this.pressedView;
            if (pressedView != null) {
                pressedView.cancelPress();
                this.pressedView = null;
                LinkAnnotationsSubview.this.pageView.postInvalidate();
            }
        }

        @Override
        public final boolean onSingleTap(final MotionEvent motionEvent) {
            final AnnotationHighlighter viewAt = this.findViewAt(motionEvent);
            Annotation annotation;
            if (viewAt != null) {
                annotation = viewAt.getAnnotation();
            }
            else {
                // Without a highlighter under the finger, any loaded annotation found by the
                // native hit test can still be offered for selection.
                annotation = this.findAnnotationAt(motionEvent);
            }
            if (annotation != null) {
                final PointF viewPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                final PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
                LinkAnnotationsSubview.this.pageView.applyTransformation(LinkAnnotationsSubview.this.pageMatrix);
                MatrixUtils.toPdfPoint(pdfPoint, LinkAnnotationsSubview.this.pageMatrix);
                // XOR with true negates. The selection listener is asked only about allowed
                // annotations. If the annotation is not allowed or the listener declines, the
                // highlighter's action runs; with no highlighter, nothing happens.
                if ((LinkAnnotationsSubview.this.isAnnotationAllowed(annotation) ^ true) || (LinkAnnotationsSubview.this.selectionListener.onAnnotationSelected(annotation, motionEvent, pdfPoint) ^ true)) {
                    if (viewAt != null) {
                        viewAt.executeAction();
                    }
                }
            }
            // Always false, whether or not the tap was handled.
            return false;
        }

        @Override
        public final boolean onLongPressConfirmed(final MotionEvent motionEvent) {
            final AnnotationHighlighter viewAt = this.findViewAt(motionEvent);
            Annotation annotation;
            if (viewAt != null) {
                annotation = viewAt.getAnnotation();
            }
            else {
                annotation = this.findAnnotationAt(motionEvent);
            }
            if (annotation != null) {
                final PointF viewPoint = new PointF(motionEvent.getX(), motionEvent.getY());
                final PointF pdfPoint = new PointF(viewPoint.x, viewPoint.y);
                LinkAnnotationsSubview.this.pageView.applyTransformation(LinkAnnotationsSubview.this.pageMatrix);
                MatrixUtils.toPdfPoint(pdfPoint, LinkAnnotationsSubview.this.pageMatrix);
                if (LinkAnnotationsSubview.this.isAnnotationAllowed(annotation)) {
                    // Long presses are reported through the tap listener, and its result decides
                    // whether the gesture is consumed.
                    return LinkAnnotationsSubview.this.tapListener.onAnnotationTapped(annotation, motionEvent, pdfPoint);
                }
            }
            return false;
        }


        private AnnotationHighlighter findViewAt(final MotionEvent motionEvent) {
            synchronized (LinkAnnotationsSubview.this.annotationViews) {
                Iterator<AnnotationHighlighter> iterator = LinkAnnotationsSubview.this.annotationViews.iterator();
                AnnotationHighlighter pressedView;
                RectF screenRect;
                int padding;
                Rect bounds;
                do {
                    if (!iterator.hasNext()) {
                        pressedView = null;
                        break;
                    }
                    pressedView = iterator.next();
                    screenRect = pressedView.getBounds().getScreenRect();
                    // Highlighters are checked in list order, and the first whose padded rect
                    // contains the truncated touch point wins. For example, a screen rect (20.4,
                    // 30.6, 80.2, 50.1) rounds out to (20, 30, 81, 51); with 10 dp equal to 20 px
                    // it becomes (0, 10, 101, 71). Rect.contains excludes the right and bottom
                    // edges.
                    padding = DimensionUtils.dpToPx(LinkAnnotationsSubview.this.pageView.getContext(), 10);
                    bounds = new Rect();
                    screenRect.roundOut(bounds);
                    bounds.left -= padding;
                    bounds.right += padding;
                    bounds.top -= padding;
                    bounds.bottom += padding;
                } while(!bounds.contains((int) motionEvent.getX(), (int) motionEvent.getY()));
                return pressedView;
            }
        }

        private Annotation findAnnotationAt(final MotionEvent motionEvent) {
            Annotation annotation;
            if (LinkAnnotationsSubview.this.pageAnnotations != null) {
                // The detector is refilled with the current page annotations before every lookup,
                // so it tests the latest loaded list.
                LinkAnnotationsSubview.this.hitDetector.setAnnotations(LinkAnnotationsSubview.this.pageAnnotations);
                LinkAnnotationsSubview.this.pageView.applyTransformation(LinkAnnotationsSubview.this.pageMatrix);
                // Passing true includes non-selectable annotations, so any visible, non-excluded,
                // attached annotation can be hit.
                annotation = LinkAnnotationsSubview.this.hitDetector.getAnnotationAt(motionEvent, LinkAnnotationsSubview.this.pageMatrix, true);
            }
            else {
                annotation = null;
            }
            return annotation;
        }
    }

    public LinkAnnotationsSubview(PageContentView pageView, ActionResolver actionResolver, SelectionListener selectionListener, TapListener tapListener, PdfConfiguration pdfConfiguration) {
        super(pageView);
        this.actionResolver = actionResolver;
        this.selectionListener = selectionListener;
        this.tapListener = tapListener;
        videoPlaybackEnabled = pdfConfiguration.isVideoPlaybackEnabled();
        this.excludedTypes = new ArrayList<>(pdfConfiguration.getExcludedAnnotationTypes());
    }

    @Override
    public final void updateLayout(PageLayout.PageState pageState) {
        super.updateLayout(pageState);
        this.pageView.getContext();
        // Uses the clickable touch size, not the editable one that the detector's Context
        // constructor picks.
        final int dimensionPixelSize = this.pageView.getResources().getDimensionPixelSize(R.dimen.pspdf__min_clickable_annotation_touch_size);
        // A fresh detector per layout binds hit testing to the current document.
        this.hitDetector = new AnnotationHitDetector(pageState.getDocument(), dimensionPixelSize);
        this.loadLinkAnnotations();
    }

    @Override
    public final void recycle() {
        super.recycle();
        // Disposing the pending load keeps its result from refilling the views after recycling.
        this.annotationsDisposable = DisposableUtils.disposeAndReplace(this.annotationsDisposable, null);
        synchronized (this.annotationViews) {
            this.annotationViews.clear();
        }
    }

    @Override
    public final void onAnnotationCreated(final Annotation annotation) {
    }

    @Override
    public final void onAnnotationUpdated(final Annotation annotation) {
        // Reloads only for changes on this component's page; creation and removal are ignored.
        if (this.layout != null && this.layout.getPageIndex() == annotation.getPageIndex()) {
            this.loadLinkAnnotations();
        }
    }


    @Override
    public final void onAnnotationRemoved(final Annotation annotation) {
    }

    public final boolean drawAnnotations(final Canvas canvas) {
        synchronized (this.annotationViews) {
            final int size = this.annotationViews.size();
            boolean drawn = false;
            // Returns whether there was any highlighter to draw.
            if (size > 0) {
                drawn = true;
                final Iterator<AnnotationHighlighter> iterator = this.annotationViews.iterator();
                while (iterator.hasNext()) {
                    iterator.next().draw(this.pageView.getContext(), canvas);
                }
            }
            return drawn;
        }
    }

    public final void updatePageMatrix() {
        synchronized (this.annotationViews) {
            // Refreshes the matrix once and pushes it to every highlighter, so their screen rects
            // follow the current page transformation.
            this.pageView.applyTransformation(this.pageMatrix);
            final Iterator<AnnotationHighlighter> iterator = this.annotationViews.iterator();
            while (iterator.hasNext()) {
                iterator.next().setTransformation(this.pageMatrix);
            }
        }
    }

    /**
     * Loads all annotations of the current page asynchronously, and creates the views of the link annotations.
     */
    private void loadLinkAnnotations() {
        if (this.layout != null) {
            // Clearing the list disables the fallback hit test until the new load delivers.
            // Disposing the previous load keeps an older result from overwriting a newer one.
            this.pageAnnotations = null;
            this.annotationsDisposable = DisposableUtils.disposeAndReplace(this.annotationsDisposable, null);
            // The whole page list is stored before filtering, so hit tests see every annotation,
            // while only annotations passing shouldLoadAnnotation become highlighters. The views
            // are installed on the main thread.
            this.annotationsDisposable = this.layout.getDocument().getAnnotationProvider().getAnnotationsAsync(this.layout.getPageIndex())
                    .doOnNext(annotations -> setLinkAnnotations(annotations))
                    .flatMap(Observable::fromIterable)
                    .filter(annotation -> shouldLoadAnnotation(annotation))
                    .map(annotation -> createAnnotationView(annotation))
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(views -> onLinkAnnotationsLoaded(views), throwable -> onLoadError(throwable));
            return;
        }
        // Thrown when no page layout is bound to this component.
        throw new IllegalStateException("Trying to load the annotations in AnnotationsSubview while the State is not initialized, meaning that the view was never bound to the page, or already recycled.");
    }

    private void setLinkAnnotations(final List<Annotation> list) throws Exception {
        this.pageAnnotations = list;
    }

    private boolean shouldLoadAnnotation(Annotation annotation) throws Exception {
        if (!this.isAnnotationAllowed(annotation)) {
            return false;
        } else {
            // Only link annotations get highlighters; every other type is filtered out.
            if (annotation.getType() == AnnotationType.LINK) {
                final LinkAnnotation linkAnnotation = (LinkAnnotation)annotation;
                // When video playback is disabled, a link whose URI action parses as a video URI
                // gets no highlighter. Links with other actions or a null URI are kept.
                if (!this.videoPlaybackEnabled && linkAnnotation.getAction() instanceof UriAction) {
                    final UriAction uriAction = (UriAction)linkAnnotation.getAction();
                    if (uriAction.getUri() != null) {
                        return MediaUri.parse(uriAction.getUri()).isVideoUri() ^ true;
                    }
                }
            } else {
                return false;
            }
            return true;
        }
    }

    private AnnotationHighlighter createAnnotationView(Annotation annotation) throws Exception {
        if (annotation.getType() == AnnotationType.LINK) {
            return new LinkAnnotationHighlighter((LinkAnnotation)annotation, this.actionResolver);
        }
        return new AnnotationHighlighter(annotation);
    }

    private void onLinkAnnotationsLoaded(List list) throws Exception {
        PdfLog.d("PSPDFKit.PdfView", "Link annotations retrieved.");
        synchronized (this.annotationViews) {
            // Replaces the previous views under the lock, then applies the current matrix and
            // redraws.
            this.annotationViews.clear();
            this.annotationViews.addAll(list);
        }
        this.updatePageMatrix();
        this.pageView.invalidate();
    }

    private static void onLoadError(Throwable th) throws Exception {
        PdfLog.e("PSPDFKit.PdfView", th, "Exception while retrieving link annotations.");
    }

    public final GestureHandler getTouchHandler() {
        return this.touchHandler;
    }

    /**
     * Check if annotation is allowed on current configuration
     *
     * @param annotation to check
     * @return boolean indicating if annotation is allowed.
     */
    private boolean isAnnotationAllowed(final Annotation annotation) {
        // Applies the same excluded-type and visibility rule as
        // AnnotationHitDetector.isHitTestable, but against the configuration's excluded list.
        return !this.excludedTypes.contains(annotation.getType()) && AnnotationUtils.isVisible(annotation);
    }
}

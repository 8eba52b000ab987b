package com.pspdfkit.framework.views.page;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.AnnotationPageItem;
import com.pspdfkit.framework.AnnotationTypeFilter;
import com.pspdfkit.framework.AnnotationViewFactory;
import com.pspdfkit.framework.AnnotationViewInterface;
import com.pspdfkit.framework.ImageRenderer;
import com.pspdfkit.framework.MarkupAnnotationView;
import com.pspdfkit.framework.Modules;
import com.pspdfkit.framework.utilities.AnnotationConfigUtils;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides for one page which annotations are drawn as separate views and which are drawn into the
 * page render, and keeps the page state, the view pool and the render in step. Reused across pages
 * via bind() and recycle().
 */
public final class PageAnnotationManager implements AnnotationViewInterface {

    private final static String TAG = "PSPDFKit.PdfView";

    public interface RenderCallback {
        void onPageRendered();
    }

    private enum AnnotationSource {
        USER,
        INTERNAL
    }

    private final PageLayout pageLayout;

    /**
     * Members count as excluded in isExcluded, so they are not interactive and stay in the page
     * state.
     */
    private final List<Annotation> addedAnnotations = new ArrayList<>();
    private List<AnnotationPageItem> annotationViews = new ArrayList<>();

    private final EnumSet<AnnotationType> visibleTypes = EnumSet.noneOf(AnnotationType.class);
    /**
     * Lists are created lazily by getSourceList.
     */
    private final Map<AnnotationSource, List<Annotation>> annotationsBySource = new HashMap<>();
    /**
     * Annotations here are never rendered as views. Order matters for recycleAnnotationView.
     */
    private final List<Annotation> internalAnnotations = new ArrayList<>();
    private final EnumSet<AnnotationType> excludedTypes;

    @Nullable
    private PageLayout.PageState boundPage;

    @Nullable
    private Disposable annotationSubscription;
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();
    @NonNull
    private final AnnotationViewFactory viewPool;

    @Nullable
    private PageListener pageListener;

    /**
     * Set by show() and onAnnotationAdded, cleared by recycle(). Decides whether updates
     * invalidate the page and whether views stay pooled.
     */
    private boolean pageVisible = false;

    PageAnnotationManager(@NonNull PageLayout pageLayout, @NonNull PdfConfiguration configuration,
                          @NonNull AnnotationViewFactory viewPool) {
        this.pageLayout = pageLayout;
        this.excludedTypes = AnnotationConfigUtils.getExcludedTypes(configuration);
        this.viewPool = viewPool;
        visibleTypes.addAll(AnnotationTypeFilter.alwaysSupportedTypes);
        pageView = new PageAnnotationView(pageLayout, this);
    }

    @NonNull
    final PageAnnotationView pageView;

    /**
     * Must run before anything reaches getPageState, which throws until a page is bound. The view
     * stays invisible until show().
     */
    final void bind(@NonNull PageLayout.PageState pageState, @NonNull PageListener pageListener) {
        this.pageListener = pageListener;
        boundPage = pageState;
        pageView.setVisibility(View.INVISIBLE);
        // Remove from the old page layout as we can be recycled here.
        if (pageView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) pageView.getParent();
            parent.removeView(pageView);
        }
        pageLayout.addView(pageView);

        refreshAnnotationQuery();
    }

    /**
     * Sets the types of annotations that will be displayed as annotation views on this page.
     */
    public final void setVisibleTypes(@NonNull EnumSet<AnnotationType> types) {
        // The types are filtered before comparing, so unsupported types alone never trigger a new
        // query.
        types = AnnotationTypeFilter.getSupportedTypes(types);
        if (visibleTypes.equals(types)) {
            return;
        }

        visibleTypes.clear();
        visibleTypes.addAll(types);

        refreshAnnotationQuery();
    }

    /**
     * Adds a list of user annotations that are supplied by the user of the SDK.
     *
     * @param annotations  A list of annotations that should be added.
     * @param renderLayout Set to true if the page layout should be rerendered after the annotations have been added.
     */
    public final void setUserAnnotations(@NonNull List<Annotation> annotations, boolean renderLayout) {
        List<Annotation> userAnnotations = getSourceList(AnnotationSource.USER);
        annotations = AnnotationTypeFilter.filterSupported(annotations);

        // List equality needs the same elements in the same order. If they match, nothing happens
        // even when renderLayout is true.
        if (userAnnotations.equals(annotations)) {
            return;
        }

        if (!userAnnotations.isEmpty()) {
            // The old list is removed without a render; at most one render follows.
            removeFromSource(AnnotationSource.USER, userAnnotations, false);
        }

        addToSource(AnnotationSource.USER, annotations, !pageVisible, false);
        if (renderLayout) {
            updatePage(pageVisible, false, true, null);
        }
    }

    /**
     * Adds an internal annotation that is managed by a different part of the SDK.
     *
     * @param annotation     The internal annotation that should be marked to be rendered as an annotation view.
     * @param rerenderLayout Whether the page render should be refreshed after the annotation has been added.
     */
    public final void addInternalAnnotation(@NonNull Annotation annotation, boolean rerenderLayout) {
        // When no re-render is requested, the view flag is set instead.
        addToSource(AnnotationSource.INTERNAL, Collections.singletonList(annotation), !rerenderLayout, rerenderLayout);
    }

    /**
     * Removes an internal annotation that is managed by a different part of the SDK and refreshes the page render.
     *
     * @param annotation The internal annotation that should no longer be marked as INTERNAL.
     */
    public final void addInternalAnnotationAndUpdate(@NonNull Annotation annotation) {
        // Removes the annotation from the INTERNAL source list and re-renders if it falls back to
        // the page render.
        removeFromSource(AnnotationSource.INTERNAL, Collections.singletonList(annotation), true);
    }

    private void addToSource(@NonNull AnnotationSource source, @NonNull List<? extends Annotation> annotations,
                             boolean renderAnnotationView, boolean rerenderLayout) {
        List<Annotation> list = getSourceList(source);
        // Adding a source list to itself would change it while it is iterated and throw
        // ConcurrentModificationException, so that case is a no-op.
        if (list == annotations) {
            return;
        }

        List<Annotation> newAnnotations = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (!list.contains(annotation)) {
                // This test runs before list.add on purpose: once an annotation sits in a source
                // list it counts as rendered as a view, so this collects annotations that move
                // from the page render to a view.
                if (!shouldRenderAsView(annotation)) {
                    newAnnotations.add(annotation);
                }

                list.add(annotation);
            }
        }

        if (!newAnnotations.isEmpty()) {
            for (Annotation annotation : newAnnotations) {
                getPageState().addAnnotation(annotation);
            }

            pageView.addAnnotationViews(newAnnotations, renderAnnotationView);

            if (rerenderLayout) {
                updatePage(true, false, true, null);
            }
        }
    }

    private void removeFromSource(@NonNull AnnotationSource source, @NonNull List<? extends Annotation> annotations,
                                  boolean rerenderLayout) {
        List<Annotation> list = getSourceList(source);
        List<Annotation> removedAnnotations = new ArrayList<>();
        if (list == annotations) {
            // Both lists are the same, so copy it before clearing.
            List<Annotation> annotationsCopy = new ArrayList<>(list);
            list.clear();
            annotations = annotationsCopy;

            // The list is already cleared here, so shouldRenderAsView sees none of these
            // annotations as source members.
            for (Annotation annotation : annotations) {
                if (!shouldRenderAsView(annotation)) {
                    removedAnnotations.add(annotation);
                }
            }
        } else {
            for (Annotation annotation : annotations) {
                // The annotation is removed before shouldRenderAsView runs, so the test no longer
                // sees its source membership; the ones that drop back to the page render are
                // collected. remove() drops only the first occurrence.
                if (list.contains(annotation)) {
                    list.remove(annotation);
                    if (!shouldRenderAsView(annotation)) {
                        removedAnnotations.add(annotation);
                    }
                }
            }
        }

        if (!removedAnnotations.isEmpty()) {
            for (Annotation annotation : removedAnnotations) {
                getPageState().removeAnnotation(annotation);
            }

            pageView.removeAnnotationViews(removedAnnotations, false);
            if (rerenderLayout) {
                updatePage(true, false, true, null);
            }
        }
    }

    @NonNull
    private List<Annotation> getSourceList(@NonNull AnnotationSource source) {
        // The list is created and stored on first use, so callers never get null and their
        // additions persist.
        List<Annotation> list = annotationsBySource.get(source);
        if (list == null) {
            list = new ArrayList<>();
            annotationsBySource.put(source, list);
        }

        return list;
    }

    /**
     * Adds an annotation that was added by the user.
     *
     * @param annotation The user annotation that should be added.
     */
    public final void addAnnotation(@NonNull Annotation annotation) {
        // Ignore annotations that were already added.
        if (addedAnnotations.contains(annotation)) {
            return;
        }
        addedAnnotations.add(annotation);
        if (shouldRenderAsView(annotation)) {
            pageView.addAnnotationView(annotation);
        } else {
            // Annotation is rendered as part of the page directly.
            getPageState().addAnnotation(annotation);
        }
    }

    /**
     * Removes an annotation that was removed by the user.
     */
    public final void removeAnnotation(@NonNull Annotation annotation) {
        // Ignore annotations that were not added.
        if (!addedAnnotations.contains(annotation)) {
            return;
        }
        addedAnnotations.remove(annotation);
        if (shouldRenderAsView(annotation)) {
            pageView.removeAnnotationView(annotation);
        } else {
            // Annotation is rendered as part of the page directly.
            getPageState().removeAnnotation(annotation);
        }
    }

    /**
     * Adds a list of annotations that were added by the user and renders them.
     */
    public final void addAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable RenderCallback callback) {
        // Each annotation is routed one by one, followed by a single render for the whole list.
        for (Annotation annotation : annotations) {
            addAnnotation(annotation);
        }
        renderAnnotations(annotations, callback);
    }

    /**
     * Removes a list of annotations that were removed by the user and renders the page.
     */
    public final void removeAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable RenderCallback callback) {
        for (Annotation annotation : annotations) {
            removeAnnotation(annotation);
        }
        renderAnnotations(annotations, callback);
    }

    /**
     * This method is used to render annotations. It either shows a temporary AnnotationView or refreshes the whole layout.
     *
     * @param annotations          The annotations to render
     * @param renderAnnotationView Whether temporary annotation views should be shown until the page has been rendered.
     */
    public final void addAnnotations(@NonNull List<? extends Annotation> annotations, boolean renderAnnotationView,
                                     @Nullable RenderCallback callback) {
        // With showAnimation set, an attached annotation whose type is not in
        // FILE_ANNOTATION_TYPES makes the page be prepared again.
        processAnnotations(annotations, renderAnnotationView, true, callback);
    }

    /**
     * Refreshes the page render for the given annotations.
     */
    private void renderAnnotations(@NonNull List<? extends Annotation> annotations, @Nullable RenderCallback callback) {
        processAnnotations(annotations, false, false, callback);
    }

    private void processAnnotations(@NonNull List<? extends Annotation> annotations,
                                    boolean renderAnnotationView, boolean showAnimation, @Nullable RenderCallback callback) {

        boolean requiresDocumentUpdate = false;
        // Set when an attached annotation needs the page to be prepared again.
        boolean needsFullRendering = false;
        final List<? extends Annotation> nextCallbackAnnotations;
        // The caller's callback is captured before callback is reassigned below, so the wrapper
        // calls the original callback and not itself.
        RenderCallback previousCallback = callback;

        final List<Annotation> viewCallbackAnnotations = new ArrayList<>();
        for (Annotation annotation : annotations) {
            annotation.getInternal().synchronizeToNativeObjectIfAttached();
            // Attached annotations whose type is not in FILE_ANNOTATION_TYPES require preparing the page.
            if (showAnimation && !ImageRenderer.FILE_ANNOTATION_TYPES.contains(annotation.getType())) {
                if (annotation.isAttached()) {
                    needsFullRendering = true;
                }
            }
            requiresDocumentUpdate |= !shouldRenderAsView(annotation);
            if (renderAnnotationView && !shouldRenderAsView(annotation) && AnnotationTypeFilter.isSupported(annotation)) {
                viewCallbackAnnotations.add(annotation);
            }
        }
        if (!viewCallbackAnnotations.isEmpty()) {
            pageView.addAnnotationViews(viewCallbackAnnotations, true);
        }

        // The temporary views are removed only once the page render completes, and the caller's
        // callback runs after that.
        if (!viewCallbackAnnotations.isEmpty()) {
            nextCallbackAnnotations = viewCallbackAnnotations;
            callback = () -> finishRenderedAnnotations(nextCallbackAnnotations, previousCallback);
        }

        updatePage(requiresDocumentUpdate, needsFullRendering, false, callback);
    }


    private void finishRenderedAnnotations(@NonNull List viewCallbackAnnotations, @Nullable RenderCallback callback) {
        pageView.removeAnnotationViews(viewCallbackAnnotations, true);
        if (callback != null) {
            callback.onPageRendered();
        }
    }

    /**
     * Steps: render the page view, optionally prepare the annotations and reload the page,
     * optionally wait for the page render, then refresh the views and notify. Pending chains live
     * in disposables, so recycle() cancels them.
     */
    private void updatePage(final boolean invalidatePage, final boolean preparePage, final boolean freshRender,
                            @Nullable RenderCallback callback) {
        Completable completable = pageView.renderPage().subscribeOn(AndroidSchedulers.mainThread());

        // Reloads the page and optionally prepares it.
        if (invalidatePage || preparePage) {
            // renderPage() has to be subscribed on the main thread.
            completable = completable
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .andThen(preparePage())
                    .andThen(Completable.fromAction(() -> reloadPageContent(preparePage)));
        }

        if (invalidatePage) {
            // Wait for the page render to be refreshed.
            completable = completable.andThen(Completable.create(e -> refreshPageRender(freshRender, e)));
        }

        disposables.add(completable.subscribe(() -> refreshAndNotify(callback)));
    }

    private void reloadPageContent(boolean preparePage) throws Exception {
        // Reload only if we prepared the annotations to get them drawn.
        if (preparePage) {
            pageListener.onPageReload(getPageState().getPageIndex());
        }
    }

    /**
     * This parameter receives freshRender from updatePage. Every path completes the emitter
     * exactly once, so the chain in updatePage always reaches its callback.
     */
    private void refreshPageRender(boolean invalidatePage, @NonNull CompletableEmitter emitter) throws Exception {
        try {
            // If the layout is not ready, it redraws only on a fresh render and does not wait.
            // Otherwise the emitter completes when the invalidated page reports a render.
            if (!pageLayout.isReady()) {
                if (invalidatePage) {
                    pageLayout.redraw(true, null);
                }
                emitter.onComplete();
            } else {
                pageLayout.invalidatePage((pageView, quality) -> completeEmitter(emitter, pageView, quality));
            }
        } catch (IllegalStateException e) {
            // The page layout may no longer be usable after the page has been rebound.
            PdfLog.w(TAG, "Attempted to refresh page render after rebinding...");
            emitter.onComplete();
        }
    }

    /**
     * Any render report completes the emitter; the view and the quality are not checked.
     */
    private static void completeEmitter(@NonNull CompletableEmitter emitter, @NonNull PageContentView pageView, @NonNull PageContentView.RenderQuality renderQuality) {
        emitter.onComplete();
    }

    private void refreshAndNotify(@Nullable RenderCallback callback) throws Exception {
        pageView.refresh();
        if (callback != null) {
            callback.onPageRendered();
        }
    }

    final void onAnnotationModified(@NonNull Annotation newAnnotation) {
        // Changes on other pages are ignored. This requires a bound page.
        if (newAnnotation.getPageIndex() != getPageState().getPageIndex()) {
            return;
        }

        // Annotations edited in place return early, without a re-render.
        if (pageLayout.getPageEditor().getEditedAnnotations().contains(newAnnotation) &&
                PageEditor.canEditInPlace(newAnnotation)) {
            // This annotation is currently edited in place, so remove it from the
            // in-place edited annotations of the page editor.
            pageLayout.getPageEditor().removeEditingAnnotation(newAnnotation);
            return;
        }

        if (shouldRenderAsView(newAnnotation)) {
            if (!getPageState().containsAnnotation(newAnnotation)) {
                getPageState().addAnnotation(newAnnotation);
            }
            pageView.updateAnnotationView(newAnnotation, true);

            // Only a query that is still running is restarted; a null or disposed subscription
            // means none is running.
            if (annotationSubscription != null && !annotationSubscription.isDisposed()) {
                // Refresh a running query to ensure that we capture this change.
                refreshAnnotationQuery();
            }
        } else {
            pageLayout.invalidatePage(null);
        }
    }

    final void show() {
        pageVisible = true;
        pageView.setVisibility(View.VISIBLE);
        pageView.requestLayout();
    }

    @NonNull
    public final AnnotationPageItem getOrCreateAnnotationView(@NonNull Annotation annotation) {
        // An existing view is detached first, so the caller can add it elsewhere; Android throws
        // IllegalStateException when a view that still has a parent is added.
        AnnotationPageItem view = pageView.getAnnotationView(annotation);
        if (view != null) {
            // Detach the view from its current parent.
            ViewGroup parent = (ViewGroup) view.getView().getParent();
            if (parent != null) {
                parent.removeView(view.getView());
            }
        }

        if (view == null) {
            view = viewPool.getViewForAnnotation(annotation);
        }
        // Keeps annotationViews free of duplicates.
        if (!annotationViews.contains(view)) {
            annotationViews.add(view);
        }

        // If the annotation is an internal annotation, remove it and re-add it as the first internal annotation,
        // so it is the first one considered when a view is recycled (see recycleAnnotationView).
        if (internalAnnotations.contains(annotation)) {
            internalAnnotations.remove(annotation);
            internalAnnotations.add(0, annotation);
        }

        return view;
    }

    /**
     * Each view either goes back into the page view, if it is attached, interactive, a view type,
     * not animating out and not already shown, or it returns to the pool.
     */
    public final void removeAnnotationViews(@NonNull List<AnnotationPageItem> views, boolean animateOut) {
        boolean bringToFront = false;

        for (AnnotationPageItem itemView : views) {
            ViewGroup parent = (ViewGroup) itemView.getView().getParent();
            if (parent != null) {
                parent.removeView(itemView.getView());
            }

            annotationViews.remove(itemView);

            Annotation annotation = itemView.getAnnotation();

            boolean putAnnotationViewToFront = annotation != null && annotation.isAttached() &&
                    isAnnotationInteractive(annotation) && shouldRenderAsView(annotation) &&
                    // Only if the page view does not already show a view for this annotation.
                    !animateOut && pageView.getAnnotationView(itemView.getAnnotation()) == null;

            if (putAnnotationViewToFront) {
                pageView.addView(itemView.getView());
                bringToFront = true;
            }

            if (!putAnnotationViewToFront) {
                recycleAnnotationView(itemView);
            }
        }

        // After any view is re-added, the annotations are reloaded to restore z-order.
        if (bringToFront) {
            disposables.add(getAnnotationsObservable().doOnNext(this::bringViewsToFront).subscribe());
        }
    }

    /**
     * Gets the AnnotationView for a specific annotation.
     */
    @Nullable
    public final AnnotationPageItem findAnnotationView(@NonNull Annotation annotation) {
        // Views in the page view are checked first, then views handed out by
        // getOrCreateAnnotationView, compared by identity.
        AnnotationPageItem view = pageView.getAnnotationView(annotation);
        if (view != null) {
            return view;
        }

        for (AnnotationPageItem itemView : annotationViews) {
            if (annotation == itemView.getAnnotation()) {
                return itemView;
            }
        }

        return null;
    }

    /**
     * Marks the annotation as internal and returns a pooled view if one exists for it.
     */
    @Nullable
    final AnnotationPageItem onAnnotationAdded(@NonNull Annotation annotation) {
        // A pooled view is returned without marking the annotation internal. Otherwise the result
        // is always null.
        if (viewPool.hasViewFor(annotation)) {
            return viewPool.getViewForAnnotation(annotation);
        }

        // If we shouldn't render that annotation anyway, just ignore it.
        if (!shouldRenderAsView(annotation)) {
            return null;
        }

        // Keep track of this internal annotation.
        if (!internalAnnotations.contains(annotation)) {
            internalAnnotations.add(annotation);
        }

        // The annotation is now internal, so a fresh query drops it from the views.
        if (visibleTypes.contains(annotation.getType())) {
            pageVisible = true;
            refreshAnnotationQuery();
        } else {
            // Remove the annotation view and re-render the page if the page state changed.
            pageView.removeAnnotationViews(Collections.singletonList(annotation), false);
            if (syncAnnotationState(annotation)) {
                updatePage(true, false, true, null);
            }
        }
        return null;
    }

    /**
     * Any annotation still in internalAnnotations makes shouldRenderAsView return false, so only
     * internal annotations get past both checks.
     */
    private void releaseInternalAnnotation(@NonNull Annotation annotation) {
        if (shouldRenderAsView(annotation)) {
            return;
        }

        if (internalAnnotations.contains(annotation)) {
            internalAnnotations.remove(annotation);

            // Make annotation view visible again and re-render the page.
            // We only re-render the page layout if the page state changed.
            pageView.addAnnotationViews(Collections.singletonList(annotation), false);
            if (syncAnnotationState(annotation)) {
                updatePage(true, false, true, null);
            }
        }
    }

    /**
     * The view goes into the pool before the search below, so the search already sees this view in
     * the pool.
     */
    final void recycleAnnotationView(@NonNull AnnotationPageItem view) {
        viewPool.addView(view);
        annotationViews.remove(view);

        // Handle cases where we have multiple stacked annotations.
        // Release the first internal annotation that the view pool has a view for.
        if (!internalAnnotations.isEmpty()) {
            Annotation previouslyHiddenAnnotation = null;
            // Only the first match is released; getOrCreateAnnotationView moves annotations to the
            // front of this list to control which one that is.
            for (Annotation candidate : internalAnnotations) {
                if (viewPool.hasViewFor(candidate)) {
                    previouslyHiddenAnnotation = candidate;
                    break;
                }
            }

            if (previouslyHiddenAnnotation != null) {
                releaseInternalAnnotation(previouslyHiddenAnnotation);
            }
        }
    }

    @Override
    public final void recycle() {
        pageVisible = false;
        // clear() disposes pending work but leaves the container usable for the next bind.
        disposables.clear();
        addedAnnotations.clear();
        internalAnnotations.clear();
        // Reset the visible types to the default ones.
        visibleTypes.clear();
        visibleTypes.addAll(AnnotationTypeFilter.alwaysSupportedTypes);
        annotationsBySource.clear();

        pageView.recycle();
        pageLayout.removeView(pageView);

        // Views handed out here go back to the pool.
        for (AnnotationPageItem item : annotationViews) {
            viewPool.addView(item);
        }
        annotationViews.clear();
    }

    /**
     * Checks run in order and the first hit decides: an internal annotation, a zero width or
     * height, and AutoCAD text all win over a visible type or source membership. For example, a 0
     * x 10 box is never a view.
     */
    public final boolean shouldRenderAsView(@NonNull Annotation annotation) {
        if (internalAnnotations.contains(annotation)) {
            return false;
        }

        // Zero sized annotations are not rendered as views.
        RectF boundingBox = annotation.getBoundingBox();
        if (boundingBox.width() == 0 || boundingBox.height() == 0) {
            return false;
        }

        if (AnnotationUtils.isAutoCadText(annotation)) {
            return false;
        }

        if (isTypeRenderedAsView(annotation.getType())) {
            return true;
        }

        // Source membership makes an annotation a view even when its type is not in visibleTypes.
        for (List<Annotation> sourceAnnotations : annotationsBySource.values()) {
            if (sourceAnnotations != null && sourceAnnotations.contains(annotation)) {
                return true;
            }
        }

        return false;
    }

    public final boolean isTypeRenderedAsView(@NonNull AnnotationType type) {
        return visibleTypes.contains(type);
    }

    /**
     * Interactive means not excluded and visible.
     */
    public final boolean isAnnotationInteractive(@NonNull Annotation annotation) {
        return !isExcluded(annotation) && AnnotationUtils.isVisible(annotation);
    }

    private boolean isExcluded(@NonNull Annotation annotation) {
        // Excluded types and annotations added through addAnnotation().
        return excludedTypes.contains(annotation.getType()) || addedAnnotations.contains(annotation);
    }

    private Completable preparePage() {
        // preparePage() is called while updatePage assembles its chain, so flushPendingWork runs
        // at that time, before anything subscribes.
        Completable result = Modules.getInstance().prepareAnnotations(getPageState().getDocument(), getPageState().getPageIndex());
        Modules.flushPendingWork();
        return result
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private Observable<List<Annotation>> getAnnotationsObservable() {
        final PageLayout.PageState pageState = getPageState();
        // Load errors end the stream empty, so no callback fires. Results arrive on the main
        // thread because the handlers touch views.
        return pageState.getDocument().getAnnotationProvider().getAnnotationsAsync(pageState.getPageIndex())
                .onErrorResumeNext(Observable.<List<Annotation>>empty())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Views are raised in the order the provider returns them, so the last one ends up on top.
     * Markup views and annotations without a view are skipped.
     */
    private void bringViewsToFront(List<Annotation> annotations) throws Exception {
        for (Annotation annotation : annotations) {
            if (!shouldRenderAsView(annotation)) {
                continue;
            }

            AnnotationPageItem view = pageView.getAnnotationView(annotation);
            if (view instanceof MarkupAnnotationView || view == null) {
                continue;
            }

            // We need to bring the view to front to keep the correct z-ordering.
            view.getView().bringToFront();
        }
    }

    @NonNull
    private PageLayout.PageState getPageState() {
        // Throws until bind() has run.
        if (boundPage == null) {
            throw new IllegalStateException("State can only be accessed after the page has been bound using bindPage().");
        }
        return boundPage;
    }

    /**
     * CompositeDisposable.remove also disposes the old subscription, so an older load cannot
     * deliver results after a newer query has started.
     */
    private void refreshAnnotationQuery() {
        if (annotationSubscription != null) {
            disposables.remove(annotationSubscription);
        }

        // Native visibility is updated before the query runs, so the page state matches
        // visibleTypes when the results arrive.
        updateVisibleTypes();

        annotationSubscription = getAnnotationsObservable()
                .doOnNext(this::onAnnotationsLoaded)
                .subscribe();
        disposables.add(annotationSubscription);
    }

    /**
     * The page state is synced for every loaded annotation first, then the view list is compared
     * with what the page view already shows.
     */
    private void onAnnotationsLoaded(List<Annotation> annotations) throws Exception {
        boolean needsPageReload = false;

        // Synchronize the annotations with the page state.
        for (Annotation annotation : annotations) {
            syncAnnotationState(annotation);
        }

        // Collect the annotations rendered as views and check whether the page view already shows them.
        List<Annotation> oldAnnotations = pageView.getAnnotations();
        List<Annotation> annotationViewAnnotations = new ArrayList<>();
        for (Annotation annotation : annotations) {
            if (!shouldRenderAsView(annotation)) {
                continue;
            }
            annotationViewAnnotations.add(annotation);
            needsPageReload |= !oldAnnotations.contains(annotation);
        }

        // If we have the exact same annotation list we don't need to reload the view.
        if (!needsPageReload && annotationViewAnnotations.size() == oldAnnotations.size()) {
            pageLayout.showContent();
            return;
        }

        // Views are kept in the pool while the page has not been shown yet.
        boolean keepAnnotationsInPool = !pageVisible;
        pageView.setAnnotations(annotationViewAnnotations, keepAnnotationsInPool);

        // Refresh the page render, then show the content.
        updatePage(pageVisible, false, true, pageLayout::showContent);
    }

    /**
     * A type is hidden from the native render if it is excluded, or if it is shown as a view and
     * no internal annotation has that type. For example, with visibleTypes {INK} and one internal
     * INK annotation, INK stays drawn natively, because internal annotations are never views.
     */
    private void updateVisibleTypes() {
        EnumSet<AnnotationType> keepTypes = EnumSet.noneOf(AnnotationType.class);
        for (Annotation annotation : internalAnnotations) {
            keepTypes.add(annotation.getType());
        }

        PageLayout.PageState pageState = getPageState();

        // Final types to display natively.
        EnumSet<AnnotationType> allTypes = EnumSet.allOf(AnnotationType.class);
        for (AnnotationType type : allTypes) {
            if (excludedTypes.contains(type)
                    || (isTypeRenderedAsView(type) && !keepTypes.contains(type))) {
                pageState.hideType(type);
            } else {
                pageState.showType(type);
            }
        }
    }

    /**
     * Keeps this rule: the page state contains an annotation only while it is excluded or rendered
     * as a view. Returns true only if the state changed, so callers can skip a re-render.
     */
    private boolean syncAnnotationState(@NonNull Annotation annotation) {
        PageLayout.PageState pageState = getPageState();

        // The annotation should be hidden.
        boolean annotationUpdated = false;
        if (isExcluded(annotation) || shouldRenderAsView(annotation)) {
            if (!pageState.containsAnnotation(annotation)) {
                pageState.addAnnotation(annotation);
                annotationUpdated = true;
            }
        } else if (pageState.containsAnnotation(annotation)) {
            pageState.removeAnnotation(annotation);
            annotationUpdated = true;
        }
        return annotationUpdated;
    }
}

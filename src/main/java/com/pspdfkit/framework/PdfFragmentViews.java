/*
 * Owns a PDF fragment's view hierarchy. createViews inflates the layout, initializes the
 * DocumentView and stores the children in a ViewHolder, and destroyViews tears it down. Readiness
 * is tracked by a ReplaySubject that receives a value once the document view has been laid out.
 * runWhenReadyOrSkip queues work until that value arrives and then delivers it on the main thread.
 * It runs the work directly only when the views are ready, no work is queued, the call is on the
 * main thread and skipping was not requested. Most getters delegate to the DocumentView and return
 * fixed defaults while no views exist. A factory or overlay given before createViews is used when
 * the views are created.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.transition.TransitionManager;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.framework.utilities.ThreadUtils;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.framework.views.page.FormEditor;
import com.pspdfkit.framework.views.page.PageEditor;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfPasswordView;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PdfFragmentViews {

    /**
     * Work that needs the views. passwordView may be null, and the other arguments come from the
     * current ViewHolder.
     */
    public interface ViewsRunnable {

        void run(
                @NonNull FrameLayout container,
                @Nullable PdfPasswordView passwordView,
                @NonNull View errorView,
                @NonNull DocumentView documentView);
    }

    @NonNull
    private final PdfFragment fragment;

    @NonNull
    private final AudioModeManager audioModeManager;

    /**
     * Replays its value to late subscribers. It is replaced in destroyViews, so the next
     * createViews starts out not ready.
     */
    @NonNull
    private ReplaySubject<Integer> renderedSubject;

    /**
     * Injected factory for annotation views; when null, createViews builds a default one.
     */
    @Nullable
    private AnnotationViewFactory annotationViewsFactory;

    @NonNull
    private EditCallback stateProvider;

    @NonNull
    private AnnotationStateProvider preferenceProvider;

    /**
     * Overlay drawable remembered across view creation; it stays set while shown and is cleared
     * after the visible pages render.
     */
    @Nullable
    private Drawable pendingOverlay;

    @Nullable
    ViewHolder views;

    @Nullable
    private Consumer<Throwable> errorHandler = null;

    /**
     * -1 marks "no color set", which makes getBackgroundColor fall back to a resource color.
     */
    @ColorInt
    private int backgroundColor = -1;

    /**
     * Scheduler that the readiness subscriptions subscribe on; results are always observed on the
     * main thread.
     */
    @NonNull
    private Scheduler scheduler = Schedulers.single();

    public PdfFragmentViews(
            @NonNull PdfFragment fragment,
            @NonNull EditCallback stateProvider,
            @NonNull AnnotationStateProvider preferenceProvider,
            @NonNull AudioModeManager audioModeManager) {
        this.fragment = fragment;
        this.renderedSubject = ReplaySubject.create(1);
        this.stateProvider = stateProvider;
        this.preferenceProvider = preferenceProvider;
        this.audioModeManager = audioModeManager;
    }

    @NonNull
    public FrameLayout createViews(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container) {
        final FrameLayout rootLayout = (FrameLayout) inflater.inflate(R.layout.pspdf__pdf_fragment, container, false);
        final ProgressBar throbber = rootLayout.findViewById(R.id.pspdf__fragment_throbber);
        final ProgressBar progressBar = rootLayout.findViewById(R.id.pspdf__fragment_progressbar);
        final View errorView = rootLayout.findViewById(R.id.pspdf__fragment_error_cross);
        final PdfPasswordView passwordView = rootLayout.findViewById(R.id.pspdf__fragment_password_view);
        final ImageView loadingView = rootLayout.findViewById(R.id.pspdf__fragment_loading_view);

        final DocumentView documentView = rootLayout.findViewById(R.id.pspdf__document_view);
        // The context is checked before initialize because the default view manager and the
        // drawable lookups need it.
        if (fragment.getContext() == null) {
            throw new IllegalStateException("Can't create annotation views factory for fragment that is not attached to activity.");
        }
        documentView.initialize(
                fragment, stateProvider, preferenceProvider,
                annotationViewsFactory == null ? new AnnotationViewManager(fragment.getContext(), fragment, fragment.getConfiguration()) : annotationViewsFactory,
                audioModeManager);
        documentView.setDocumentListener(fragment);
        documentView.setDocumentScrollListener(fragment);

        // Store views.
        this.views = new ViewHolder(rootLayout, documentView, errorView, passwordView, throbber, progressBar, loadingView);

        // Change the spinner if requested in the config.
        if (this.views.throbber != null) {
            // A null drawable hides the spinner. The default drawable leaves the layout's spinner
            // as is, and any other resource replaces its indeterminate drawable.
            @DrawableRes Integer loadingProgressDrawable = fragment.getConfiguration().getLoadingProgressDrawable();
            if (loadingProgressDrawable == null) {
                this.views.throbber.setVisibility(View.GONE);
            } else if (!loadingProgressDrawable.equals(PdfConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE)) {
                this.views.throbber.setIndeterminateDrawable(
                        AppCompatResources.getDrawable(inflater.getContext(), loadingProgressDrawable));
            }
        }

        // Emit a value once the document view is ready.
        DimensionUtils.runWhenLaidOut(this.views.documentView, this::emitPagesRendered);

        // Apply overlay loading view settings.
        if (pendingOverlay != null) {
            setOverlay(pendingOverlay);
        }

        return this.views.rootLayout;
    }

    private void emitPagesRendered() {
        renderedSubject.onNext(0);
    }

    /**
     * Call this to destroy all currently attached views.
     */
    public void destroyViews() {
        if (views == null) {
            return;
        }
        // Completing the old subject ends queued subscriptions that have not yet received a value,
        // so their runnables never run. The fresh subject makes later calls wait for the next
        // createViews.
        renderedSubject.onComplete();
        renderedSubject = ReplaySubject.create(1);
        // Listeners are cleared before recycle so the recycled view holds no references back to
        // callers.
        views.documentView.getAnnotationListeners().clear();
        views.documentView.recycle();
        views.rootLayout.removeAllViews();
        views = null;
    }

    /**
     * Retrieves the current page shown from the DocumentView.
     * @return The current page, or -1 when no views exist.
     */
    public int getCurrentPage() {
        return views == null ? -1 : views.documentView.getPage();
    }

    /**
     * Returns the rotation of the given page.
     * @param page 0-based page number.
     * @return The current rotation, or -1 when no views exist.
     */
    public int getPageRotation(int page) {
        return views == null ? -1 : views.documentView.getPageRotation(page);
    }

    @Nullable
    public BasePageLayout.PageState getViewState() {
        return views == null ? null : views.documentView.getViewState();
    }

    @Nullable
    public AnnotationTool getActiveAnnotationTool() {
        return views == null ? null : views.documentView.getActiveAnnotationTool();
    }

    @Nullable
    public AnnotationToolVariant getActiveAnnotationToolVariant() {
        return views == null ? null : views.documentView.getActiveAnnotationToolVariant();
    }

    @Nullable
    public AnnotationPreferenceStore getAnnotationPreferences() {
        return views == null ? null : views.documentView.getAnnotationPreferences();
    }

    /**
     * Returns the document view.
     *
     * @return The DocumentView or null when not ready yet.
     */
    @Nullable
    public DocumentView getDocumentView() {
        return views == null ? null : views.documentView;
    }

    public boolean hasRenderedPages() {
        return renderedSubject.hasValue();
    }

    public void runWhenReady(@NonNull final ViewsRunnable runnable) {
        runWhenReadyOrSkip(runnable, false);
    }

    public void runWhenReadyOrSkip(@NonNull final ViewsRunnable runnable, final boolean skipSync) {
        // The handler is read once here and captured by the observer below.
        final Consumer<Throwable> errorHandler = this.errorHandler;

        // If the views exist and nothing is pending, just run the runnable immediately.
        if (views != null && !skipSync && renderedSubject.hasValue() && !renderedSubject.hasObservers() && ThreadUtils.isMainThread()) {
            runnable.run(views.rootLayout, views.passwordView, views.errorView, views.documentView);
            return;
        }

        // firstElement takes the replayed value, or completes empty if the subject completes
        // first.
        renderedSubject
                .firstElement()
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableMaybeObserver() {
                    @Override
                    public void onSuccess(@NonNull Object unusedEvent) {
                        // The views may have been destroyed since the subscription was made.
                        if (views != null) {
                            try {
                                runnable.run(views.rootLayout, views.passwordView, views.errorView, views.documentView);
                            } catch (Throwable exception) {
                                // If there is no error handler set, we just pass the throwable to the caller.
                                if (errorHandler == null) {
                                    // Without a handler, the exception is rethrown out of
                                    // onSuccess.
                                    throw exception;
                                }

                                // Otherwise, pass the exception on to the handler.
                                try {
                                    errorHandler.accept(exception);
                                } catch (Throwable t) {
                                    // Fatal errors such as VirtualMachineError are rethrown; any
                                    // other throwable from the handler is only logged.
                                    Exceptions.throwIfFatal(t);
                                    PdfLog.w("PSPDFKit.PdfFragment", t, "Custom error handler illegally threw unhandled exception.");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        PdfLog.e("PSPDFKit.PdfFragment", e, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Nothing to do.
                    }
                });
    }

    public Single<DocumentView> getDocumentViewAsync() {
        if (views != null) {
            // When views exist the view is returned at once; otherwise the result waits for the
            // first rendered value.
            return Single.just(views.documentView);
        } else {
            // firstOrError signals an error if destroyViews completes the subject before any value
            // arrives. views is read inside map, at emission time.
            return renderedSubject
                    .firstOrError()
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(unused -> views.documentView);
        }
    }

    public void setLoadingVisibility(final int visibility) {
        runWhenReadyOrSkip((container, passwordView, errorView, documentView) -> {
            if (views != null && views.throbber != null) {
                views.throbber.setVisibility(visibility);
            }
        }, false);
    }

    public double getLoadingProgress() {
        // The bar stores progress as an integer out of 1000, and the result is 1 when there is no
        // bar.
        return views != null && views.progressBar != null
                ? views.progressBar.getProgress() / 1000d
                : 1;
    }

    public void setLoadingProgress(final double progress) {
        runWhenReadyOrSkip((container, passwordView, errorView, documentView) -> {
            if (views != null && views.progressBar != null) {
                views.progressBar.setMax(1000);
                // The value is truncated, not rounded: 0.4567 is stored as 456 and reads back as
                // 0.456.
                views.progressBar.setProgress((int) (progress * 1000d));
            }
        }, false);
    }

    public void animateLoadingSwap() {
        runWhenReadyOrSkip((container, passwordView, errorView, documentView) -> {
            if (views != null && views.progressBar != null && views.throbber != null) {
                // Shrinks the spinner to nothing while the progress bar grows horizontally to full
                // width with an overshoot.
                ViewCompat.animate(views.throbber)
                        .scaleX(0)
                        .scaleY(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator());

                ViewCompat.animate(views.progressBar)
                        .scaleX(1f)
                        .setInterpolator(new OvershootInterpolator());
            }
        }, false);
    }

    public void hideProgressBar() {
        runWhenReadyOrSkip((container, passwordView, errorView, documentView) -> {
            if (views != null && views.progressBar != null) {
                final ViewGroup parent = (ViewGroup) views.progressBar.getParent();
                // The delayed transition animates the parent's layout change when the bar is
                // removed.
                TransitionManager.beginDelayedTransition(parent);
                views.progressBar.setVisibility(View.GONE);
            }
        }, false);
    }

    @ColorInt
    public int getBackgroundColor() {
        // Uses a light gray from resources until a color has been applied to the views.
        return backgroundColor == -1
                ? ContextCompat.getColor(fragment.getContext(), R.color.pspdf__color_gray_light)
                : backgroundColor;
    }

    public void setBackgroundColor(@ColorInt int backgroundColor) {

        runWhenReadyOrSkip((container, passwordView, errorView, documentView) -> {
            if (views != null) {
                views.rootLayout.setBackgroundColor(backgroundColor);
                // The color is stored only after it reaches the root layout, so before that the
                // getter still returns the default.
                PdfFragmentViews.this.backgroundColor = backgroundColor;
            }
        }, false);
    }

    @Nullable
    public PdfPasswordView getPasswordView() {
        // Requires views to exist; unlike the other getters, it has no null fallback.
        return views.passwordView;
    }

    /**
     * Replaces the password view that later runnables receive; requires views to exist.
     */
    public void setPasswordView(@Nullable PdfPasswordView newView) {
        views.passwordView = newView;
    }

    public float getPageZoom(int pageIndex) {
        return views == null ? 1f : views.documentView.getZoomScale(pageIndex);
    }

    @Nullable
    public PageEditor getPageEditor(int pageNum) {
        final PageLayout pageLayout = getPageLayout(pageNum);
        return pageLayout == null ? null : pageLayout.getPageEditor();
    }

    @Nullable
    public FormEditor getFormEditor(int pageNum) {
        final PageLayout pageLayout = getPageLayout(pageNum);
        return pageLayout == null ? null : pageLayout.getFormEditor();
    }

    @Nullable
    private PageLayout getPageLayout(int pageNumber) {
        // Negative page numbers and a document view without a loaded document both give null.
        if (pageNumber < 0) {
            return null;
        }
        return views == null || views.documentView.getDocument() == null
                ? null
                : views.documentView.getPageLayout(pageNumber);
    }

    @Nullable
    public Matrix getPageMatrix(int pageIndex, @Nullable Matrix matrix, boolean boxed) {
        return views == null ? null : views.documentView.getPageMatrix(pageIndex, matrix, boxed);
    }

    public boolean isRectVisible(RectF rect, int pageIndex) {
        return views != null && views.documentView.isRectVisible(rect, pageIndex);
    }

    @NonNull
    public List<Integer> getVisiblePages() {
        // Returns a new, empty, mutable list when there are no views.
        return views != null ? views.documentView.getVisiblePages() : new ArrayList<Integer>();
    }

    public boolean isScrollable() {
        return views != null && views.documentView.isScrollingEnabled();
    }

    public void setScrollingEnabled(final boolean isScrollingEnabled) {
        runWhenReadyOrSkip((container, passwordView, errorView, documentView) ->
                documentView.setScrollingEnabled(isScrollingEnabled), false);
    }

    public boolean isZoomable() {
        return views != null && views.documentView.isZoomingEnabled();
    }

    public void setZoomingEnabled(final boolean isZoomingEnabled) {
        runWhenReadyOrSkip((container, passwordView, errorView, documentView) ->
                documentView.setZoomingEnabled(isZoomingEnabled), false);
    }

    @Nullable
    public TextSelection getTextSelection() {
        return views == null ? null : views.documentView.getTextSelection();
    }

    public boolean isIdle() {
        // Counts as idle when there are no views at all.
        return views == null || views.documentView.isIdle();
    }

    public boolean isAnimating() {
        return views != null && views.documentView.isAnimating();
    }

    @NonNull
    public List<Annotation> getSelectedAnnotations() {
        return views != null ? views.documentView.getSelectedAnnotations() : Collections.<Annotation>emptyList();
    }

    @Nullable
    public FormElement getSelectedFormElement() {
        return views != null ? views.documentView.getSelectedFormElement() : null;
    }

    @NonNull
    public List<MediaContentState> getMediaContentStates() {
        return views != null ? views.documentView.getMediaContentStates() : new ArrayList<MediaContentState>();
    }

    public void setMediaContentStates(@NonNull List<MediaContentState> mediaContentStates) {
        if (views != null) {
            views.documentView.setMediaContentStates(mediaContentStates);
        }
    }

    /**
     * Before the views exist, the drawable is only stored. After that it is shown in the loading
     * view and hidden again once the visible pages have rendered. Passing null hides it at once.
     */
    public void setOverlay(@Nullable Drawable drawable) {
        if (views != null) {
            pendingOverlay = drawable;
            views.loadingView.setVisibility(pendingOverlay != null ? View.VISIBLE : View.GONE);
            views.loadingView.setImageDrawable(drawable);
            if (drawable != null) {
                // A listener is registered only for a non-null drawable, since only then is there
                // something to clear.
                views.documentView.setOnVisiblePagesRenderedListener(this::onVisiblePagesRendered);
            }
        } else {
            pendingOverlay = drawable;
        }
    }

    private void onVisiblePagesRendered() {
        // Clearing is posted to the next animation frame, and the listener is removed so it fires
        // only once.
        views.documentView.postOnAnimation(this::clearOverlay);
        views.documentView.setOnVisiblePagesRenderedListener(null);
    }

    private void clearOverlay() {
        setOverlay(null);
    }

    /**
     * Must be called before createViews; afterwards the document view already holds its factory.
     */
    public void setAnnotationViewsFactory(@NonNull AnnotationViewFactory factory) {
        if (views != null) {
            throw new IllegalStateException("Custom annotation views factory must be injected before calling createViews()");
        }
        this.annotationViewsFactory = factory;
    }

    /**
     * Views of one createViews call. Only passwordView can change afterwards, through
     * setPasswordView.
     */
    static final class ViewHolder {

        @NonNull
        final FrameLayout rootLayout;

        @NonNull
        final DocumentView documentView;

        @NonNull
        final View errorView;

        @Nullable
        final ProgressBar throbber;

        @Nullable
        final ProgressBar progressBar;

        @NonNull
        final ImageView loadingView;

        @Nullable
        PdfPasswordView passwordView;

        ViewHolder(
                @NonNull FrameLayout rootLayout,
                @NonNull DocumentView documentView,
                @NonNull View errorView,
                @Nullable PdfPasswordView passwordView,
                @Nullable ProgressBar throbber,
                @Nullable ProgressBar progressBar,
                @NonNull ImageView loadingView) {
            this.documentView = documentView;
            this.errorView = errorView;
            this.passwordView = passwordView;
            this.throbber = throbber;
            this.progressBar = progressBar;
            this.rootLayout = rootLayout;
            this.loadingView = loadingView;
        }

    }

}

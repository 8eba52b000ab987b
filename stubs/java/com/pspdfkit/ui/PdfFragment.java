// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfFragment: the PDF viewer fragment. It lays out the framework's viewer views, then opens its document, which needs an initialised (licensed) SDK: without a valid licence the load fails there, the error view shows and every DocumentListener gets onDocumentLoadFailed. Rendering is not rebuilt.
package com.pspdfkit.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.framework.AnnotationStateProvider;
import com.pspdfkit.framework.EditCallback;
import com.pspdfkit.framework.PasteManager;
import com.pspdfkit.framework.PdfFragmentViews;
import com.pspdfkit.framework.UndoEdit;
import com.pspdfkit.framework.utilities.ListenerList;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnPreparePopupToolbarListener;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.listeners.scrolling.ScrollState;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PdfFragment extends Fragment implements DocumentListener, DocumentScrollListener, EditCallback, AnnotationStateProvider {
    private final List<DocumentSource> sources = new ArrayList<>();
    private PdfConfiguration configuration = new PdfConfiguration.Builder().build();
    private final ListenerList<DocumentListener> documentListeners = new ListenerList<>();
    private final ListenerList<DocumentScrollListener> scrollListeners = new ListenerList<>();
    private final ListenerList<AnnotationProvider.OnAnnotationUpdatedListener> annotationListeners = new ListenerList<>();
    private final List<PdfDrawableProvider> drawableProviders = new ArrayList<>();
    private OnPreparePopupToolbarListener prepareToolbarListener;
    private PdfFragmentViews views;
    private PdfDocument document;
    private Throwable loadError;
    private Disposable loading;
    private int pageIndex = -1;
    private boolean scrollingEnabled = true;

    public static PdfFragment newInstance(Uri documentUri, PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        fragment.sources.add(new DocumentSource(documentUri));
        fragment.configuration = configuration;
        return fragment;
    }

    public static PdfFragment newInstanceFromSources(List<DataProvider> dataProviders, PdfConfiguration configuration) {
        PdfFragment fragment = new PdfFragment();
        for (DataProvider provider : dataProviders) fragment.sources.add(new DocumentSource(provider));
        fragment.configuration = configuration;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new PdfFragmentViews(this, this, this, new AudioModeManager());
        return views.createViews(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (document == null && loadError == null && loading == null) load();
    }

    @Override
    public void onDestroyView() {
        if (views != null) views.destroyViews();
        views = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (loading != null) loading.dispose();
        super.onDestroy();
    }

    /** Opening the document first runs the SDK's licence initialisation; that is where this build stops. */
    private void load() {
        final List<DocumentSource> toOpen = new ArrayList<>(sources);
        final android.content.Context context = requireContext().getApplicationContext();
        loading = Single.fromCallable(() -> PdfDocumentLoader.openDocumentsAsync(context, toOpen).blockingGet())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDocumentLoaded, this::onDocumentLoadFailed);
    }

    public void setCustomPdfSources(List<DocumentSource> documentSources) {
        sources.clear();
        sources.addAll(documentSources);
        if (loading != null) loading.dispose();
        loading = null;
        document = null;
        loadError = null;
        if (isAdded()) load();
    }

    public PdfConfiguration getConfiguration() { return configuration; }
    public PdfDocument getDocument() { return document; }
    public int getPageIndex() { return pageIndex; }
    public void setPageIndex(int pageIndex) { setPageIndex(pageIndex, false); }
    public void setPageIndex(int pageIndex, boolean animated) { this.pageIndex = pageIndex; }
    public TextSelection getTextSelection() { return views == null ? null : views.getTextSelection(); }
    public void setScrollingEnabled(boolean enabled) { scrollingEnabled = enabled; }
    public void setBackgroundColor(int color) { if (views != null) views.setBackgroundColor(color); }
    public void exitCurrentlyActiveMode() { }
    public void clearSelectedAnnotations() { }
    public void resetZoom() { }
    public void zoomTo(int x, int y, int pageIndex, float scale, long duration) { this.pageIndex = pageIndex; }
    public void zoomTo(RectF pageRect, int pageIndex, long duration) { this.pageIndex = pageIndex; }
    public void executeAction(Action action) { }
    public PasteManager getPasteManager() { return null; }

    public void addDocumentListener(DocumentListener listener) {
        documentListeners.add(listener);
        if (loadError != null) listener.onDocumentLoadFailed(loadError);
    }
    public void addDocumentScrollListener(DocumentScrollListener listener) { scrollListeners.add(listener); }
    public void addDrawableProvider(PdfDrawableProvider provider) { drawableProviders.add(provider); }
    public void setOnPreparePopupToolbarListener(OnPreparePopupToolbarListener listener) { prepareToolbarListener = listener; }
    public void addOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener listener) { annotationListeners.add(listener); }
    public void removeOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener listener) { annotationListeners.remove(listener); }

    public void notifyAnnotationHasChanged(Annotation annotation) {
        for (AnnotationProvider.OnAnnotationUpdatedListener l : annotationListeners) l.onAnnotationUpdated(annotation);
    }

    /** Annotation tools and preferences come with a loaded document, which needs the licence. */
    public AnnotationConfigurationRegistry getAnnotationConfiguration() { return null; }
    public AnnotationPreferencesManager getAnnotationPreferences() { return views == null ? null : views.getAnnotationPreferences(); }
    public AnnotationToolVariant getActiveAnnotationToolVariant() { return views == null ? null : views.getActiveAnnotationToolVariant(); }
    public void enterAnnotationEditingMode(Annotation annotation) { }
    public void addAnnotationToPage(Annotation annotation, boolean selectAnnotation, Runnable onAnnotationAdded) { throw new IllegalStateException("No document is loaded."); }

    // EditCallback: edits go to the undo history, which lives in the document engine.
    @Override public void onEdit(UndoEdit edit) { }

    // DocumentListener: the fragment passes its events on to the registered listeners.
    @Override public void onDocumentLoaded(PdfDocument document) {
        this.document = document;
        loading = null;
        for (DocumentListener l : documentListeners) l.onDocumentLoaded(document);
    }

    @Override public void onDocumentLoadFailed(Throwable exception) {
        loadError = exception;
        loading = null;
        if (views != null) views.runWhenReady((container, passwordView, errorView, documentView) -> {
            views.setLoadingVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        });
        for (DocumentListener l : documentListeners) l.onDocumentLoadFailed(exception);
    }

    @Override public boolean onDocumentSave(PdfDocument document, DocumentSaveOptions saveOptions) {
        boolean save = true;
        for (DocumentListener l : documentListeners) save &= l.onDocumentSave(document, saveOptions);
        return save;
    }
    @Override public void onDocumentSaved(PdfDocument document) { for (DocumentListener l : documentListeners) l.onDocumentSaved(document); }
    @Override public void onDocumentSaveFailed(PdfDocument document, Throwable exception) { for (DocumentListener l : documentListeners) l.onDocumentSaveFailed(document, exception); }
    @Override public void onDocumentSaveCancelled(PdfDocument document) { for (DocumentListener l : documentListeners) l.onDocumentSaveCancelled(document); }

    @Override public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
        for (DocumentListener l : documentListeners) if (l.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)) return true;
        return false;
    }
    @Override public boolean onDocumentClick() {
        for (DocumentListener l : documentListeners) if (l.onDocumentClick()) return true;
        return false;
    }
    @Override public void onPageChanged(PdfDocument document, int pageIndex) {
        this.pageIndex = pageIndex;
        for (DocumentListener l : documentListeners) l.onPageChanged(document, pageIndex);
    }
    @Override public void onDocumentZoomed(PdfDocument document, int pageIndex, float scaleFactor) { for (DocumentListener l : documentListeners) l.onDocumentZoomed(document, pageIndex, scaleFactor); }
    @Override public void onPageUpdated(PdfDocument document, int pageIndex) { for (DocumentListener l : documentListeners) l.onPageUpdated(document, pageIndex); }

    // DocumentScrollListener.
    @Override public void onScrollStateChanged(PdfFragment fragment, ScrollState state) { for (DocumentScrollListener l : scrollListeners) l.onScrollStateChanged(this, state); }
    @Override public void onDocumentScrolled(PdfFragment fragment, int currX, int currY, int maxX, int maxY, int extendX, int extendY) {
        for (DocumentScrollListener l : scrollListeners) l.onDocumentScrolled(this, currX, currY, maxX, maxY, extendX, extendY);
    }
}

// Stand-in for the PDF SDK's internal DocumentView: the scrolling container of page views. Pages are laid out from the loaded document by the renderer, so without a document it stays empty and reports neutral state.
package com.pspdfkit.framework.views.document;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.framework.AnnotationPreferenceStore;
import com.pspdfkit.framework.AnnotationStateProvider;
import com.pspdfkit.framework.AnnotationViewFactory;
import com.pspdfkit.framework.BasePageLayout;
import com.pspdfkit.framework.EditCallback;
import com.pspdfkit.framework.MediaContentState;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.scrolling.DocumentScrollListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public class DocumentView extends FrameLayout {
    public interface OnVisiblePagesRenderedListener {
        void onVisiblePagesRendered();
    }

    private PdfFragment fragment;
    private DocumentListener documentListener;
    private DocumentScrollListener scrollListener;
    private final AnnotationPreferenceStore annotationPreferences = new AnnotationPreferenceStore();
    private final List<Object> annotationListeners = new ArrayList<>();
    private List<MediaContentState> mediaContentStates = new ArrayList<>();
    private boolean scrollingEnabled = true;
    private boolean zoomingEnabled = true;

    public DocumentView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void initialize(PdfFragment fragment, EditCallback editCallback, AnnotationStateProvider stateProvider,
                           AnnotationViewFactory annotationViewFactory, AudioModeManager audioModeManager) {
        this.fragment = fragment;
    }

    public void setDocumentListener(DocumentListener listener) { documentListener = listener; }
    public void setDocumentScrollListener(DocumentScrollListener listener) { scrollListener = listener; }
    public void setOnVisiblePagesRenderedListener(OnVisiblePagesRenderedListener listener) { }
    public List<Object> getAnnotationListeners() { return annotationListeners; }
    public void recycle() { }
    public void notifyLayoutChanged() { requestLayout(); }
    public void notifyAnnotationEdited(Annotation annotation) { if (fragment != null) fragment.notifyAnnotationHasChanged(annotation); }

    public PdfDocument getDocument() { return fragment == null ? null : fragment.getDocument(); }
    public int getPageCount() { return getDocument() == null ? 0 : getDocument().getPageCount(); }
    public int getPage() { return fragment == null ? -1 : fragment.getPageIndex(); }
    public int getPageRotation(int pageIndex) { return 0; }
    public BasePageLayout.PageState getViewState() { return null; }
    public PageLayout getPageLayout(int pageIndex) { return null; }
    public Matrix getPageMatrix(int pageIndex, Matrix matrix, boolean boxed) { return matrix; }
    public float getZoomScale(int pageIndex) { return 1f; }
    public boolean isZooming() { return false; }
    public boolean isRectVisible(RectF rect, int pageIndex) { return false; }
    public List<Integer> getVisiblePages() { return new ArrayList<>(); }
    public boolean isScrollingEnabled() { return scrollingEnabled; }
    public void setScrollingEnabled(boolean enabled) { scrollingEnabled = enabled; }
    public boolean isZoomingEnabled() { return zoomingEnabled; }
    public void setZoomingEnabled(boolean enabled) { zoomingEnabled = enabled; }
    public boolean isIdle() { return true; }
    public boolean isAnimating() { return false; }
    public TextSelection getTextSelection() { return null; }
    public List<Annotation> getSelectedAnnotations() { return new ArrayList<>(); }
    public FormElement getSelectedFormElement() { return null; }
    public AnnotationTool getActiveAnnotationTool() { return AnnotationTool.NONE; }
    public AnnotationToolVariant getActiveAnnotationToolVariant() { return AnnotationToolVariant.defaultVariant(); }
    public AnnotationPreferenceStore getAnnotationPreferences() { return annotationPreferences; }
    public List<MediaContentState> getMediaContentStates() { return new ArrayList<>(mediaContentStates); }
    public void setMediaContentStates(List<MediaContentState> states) { mediaContentStates = new ArrayList<>(states); }
}

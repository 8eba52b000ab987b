// Stand-in for the PDF SDK's internal PageLayout: the container of one page's views inside the DocumentView. It is made by the renderer's layout for a loaded document.
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.InternalPdfDocument;
import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PageLayout extends FrameLayout {
    /** What the layout knows about its page: the document, the page and what is shown on it. */
    public static class PageState {
        private final InternalPdfDocument document;
        private final int pageIndex;
        private final Size pageSize;
        private float zoom = 1f;
        private final List<Annotation> annotations = new ArrayList<>();
        private final EnumSet<AnnotationType> hiddenTypes = EnumSet.noneOf(AnnotationType.class);

        public PageState(InternalPdfDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.pageSize = document.getPageSize(pageIndex);
        }

        public InternalPdfDocument getDocument() { return document; }
        public int getPageIndex() { return pageIndex; }
        public Size getPageSize() { return pageSize; }
        public float getZoom() { return zoom; }
        public int getBackgroundColor() { return 0xFFFFFFFF; }
        public Integer getFormHighlightColor() { return null; }
        public void addAnnotation(Annotation annotation) { if (!annotations.contains(annotation)) annotations.add(annotation); }
        public void removeAnnotation(Annotation annotation) { annotations.remove(annotation); }
        public boolean containsAnnotation(Annotation annotation) { return annotations.contains(annotation); }
        public void hideType(AnnotationType type) { hiddenTypes.add(type); }
        public void showType(AnnotationType type) { hiddenTypes.remove(type); }
    }

    private PageState state;
    private final Matrix pdfToView = new Matrix();

    public PageLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public PageState getState() { return state; }
    public DocumentView getParentView() { return (DocumentView) getParent(); }
    public boolean isActive() { return false; }
    public boolean isReady() { return false; }
    public boolean isPageLaidOut() { return false; }
    public Rect getLocalVisibleRect() { Rect r = new Rect(); getLocalVisibleRect(r); return r; }

    /** Copies the PDF-to-view transform into matrix (a new one when null) and returns it. */
    public Matrix getPdfToViewMatrix(Matrix matrix) {
        Matrix out = matrix == null ? new Matrix() : matrix;
        out.set(pdfToView);
        return out;
    }

    public Matrix getPdfToViewTransformation(Matrix matrix) { return getPdfToViewMatrix(matrix); }
    public PageEditor getPageEditor() { return null; }
    public FormEditor getFormEditor() { return null; }
    public void showContent() { }
    public void redraw(boolean force, Runnable onDone) { invalidate(); }
    public void invalidatePage(PageContentView.PageRenderedListener callback) { invalidate(); }
}

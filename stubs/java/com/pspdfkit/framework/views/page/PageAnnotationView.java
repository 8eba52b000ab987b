// Stand-in for the PDF SDK's internal PageAnnotationView: the layer of annotation views over one page, laid out in PDF coordinates by PageGroupLayout. The views come from the annotation view factory once the renderer has prepared the page.
package com.pspdfkit.framework.views.page;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.AnnotationPageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;

public class PageAnnotationView extends PageGroupLayout {
    private final PageLayout pageLayout;
    private final List<Annotation> annotations = new ArrayList<>();
    private final Map<Annotation, AnnotationPageItem> views = new HashMap<>();

    public PageAnnotationView(PageLayout pageLayout, PageAnnotationManager manager) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
    }

    @Override public Matrix getPdfToViewMatrix(Matrix pdfToViewMatrix) { return pageLayout.getPdfToViewMatrix(pdfToViewMatrix); }

    @Override public RectF getPdfRect() {
        PageLayout.PageState state = pageLayout.getState();
        return state == null ? new RectF() : new RectF(0, state.getPageSize().height, state.getPageSize().width, 0);
    }

    @Override public float getZoomScale() { return pageLayout.getState() == null ? 1f : pageLayout.getState().getZoom(); }

    public List<Annotation> getAnnotations() { return new ArrayList<>(annotations); }
    public void setAnnotations(List<Annotation> list, boolean render) { annotations.clear(); annotations.addAll(list); }
    public void addAnnotationViews(List<Annotation> list, boolean render) { for (Annotation a : list) addAnnotationView(a); }
    public void removeAnnotationViews(List<Annotation> list, boolean render) { for (Annotation a : list) removeAnnotationView(a); }
    public void addAnnotationView(Annotation annotation) { if (!annotations.contains(annotation)) annotations.add(annotation); }

    public void removeAnnotationView(Annotation annotation) {
        annotations.remove(annotation);
        AnnotationPageItem view = views.remove(annotation);
        if (view != null) removeView(view.getView());
    }

    public void updateAnnotationView(Annotation annotation, boolean render) { }
    public AnnotationPageItem getAnnotationView(Annotation annotation) { return views.get(annotation); }

    /** Page content is rendered by the renderer, which this build lacks. */
    public Completable renderPage() { return Completable.complete(); }
    public void refresh() { requestLayout(); }

    public void recycle() {
        annotations.clear();
        views.clear();
        removeAllViews();
    }
}

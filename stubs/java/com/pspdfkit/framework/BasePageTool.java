// Stand-in for the PDF SDK's internal BasePageTool: a tool that acts on taps on a page. Pages come from the renderer; the tool keeps the page it is attached to.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.views.page.PageChildView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public abstract class BasePageTool implements AnnotationToolHandler {
    protected final ToolHost controller;
    protected final Context context;
    protected final AnnotationToolVariant variant;
    protected PageLayout pageLayout;
    protected InternalPdfDocument document;
    protected int pageIndex = -1;

    public BasePageTool(ToolHost controller, AnnotationToolVariant variant) {
        this.controller = controller;
        this.context = controller.getContext();
        this.variant = variant;
    }

    @Override public void onPageAttached(PageChildView view) {
        pageLayout = view.getParentView();
        PageLayout.PageState state = pageLayout == null ? null : pageLayout.getState();
        document = state == null ? null : state.getDocument();
        pageIndex = state == null ? -1 : state.getPageIndex();
    }

    public void onTapAt(float x, float y) { }
    public void onFocusChanged(boolean focused) { }

    protected void addAnnotationToPage(Annotation annotation) {
        controller.prepareAnnotation(annotation);
        controller.getFragment().addAnnotationToPage(annotation, true, null);
    }

    @Override public boolean onTouchEvent(MotionEvent event) { return false; }
    @Override public void onDraw(Canvas canvas) { }
    @Override public void onTransform(Matrix matrix) { }
    @Override public boolean onStart() { controller.onHandlerStarted(this); return true; }
    @Override public boolean onStop() { controller.onHandlerStopped(this); return true; }
    @Override public boolean isBlocking() { return false; }
    @Override public AnnotationToolVariant getVariant() { return variant; }
}

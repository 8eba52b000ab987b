/*
 * Creates a sound annotation where the user taps a page without dragging, and then starts
 * recording audio into it. onPageAttached caches the page layout, document and page index, and it
 * must run before touches are handled. A down event stores the raw screen point. An up event
 * within the touch slop builds a small rectangle in PDF space and hands the annotation to the
 * fragment to add. onSoundAnnotationAdded then records an undo step, enters audio recording mode
 * for that annotation and sends an analytics event.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.views.page.PageChildView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public final class SoundAnnotationTool implements AnnotationToolHandler {
    private final AnnotationToolVariant annotationVariant;
    PdfDocument document;
    private int pageIndex;
    private final ToolHost toolHost;
    private final Context context;
    private PageLayout pageLayout;
    /**
     * Raw screen coordinates of the last down event, or null when no tap is pending; an up event
     * without a stored point creates nothing.
     */
    private Point touchStartPoint;

    public SoundAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        this.toolHost = toolHost;
        this.context = toolHost.getContext();
        this.annotationVariant = annotationToolVariant;
    }

    @Override
    public final void onPageAttached(PageChildView view) {
        this.pageLayout = view.getParentView();
        this.document = this.pageLayout.getState().getDocument();
        this.pageIndex = this.pageLayout.getState().getPageIndex();
        this.toolHost.onHandlerAttached(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // A sound annotation is created when the finger is lifted without having moved beyond the touch slop.
        if (motionEvent.getActionMasked() == 1 && this.touchStartPoint != null && !DimensionUtils.exceedsTouchSlop(this.context, this.touchStartPoint.x, this.touchStartPoint.y, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
            RectF rectF = new RectF(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
            // Maps the tap from view to PDF space with the page's current transformation, so the
            // size below is in PDF units whatever the zoom.
            MatrixUtils.convertViewRectToPdfRect(rectF, this.pageLayout.getPdfToViewTransformation((Matrix) null));
            // Grows the zero-size rect by 10 horizontally and 7.5 vertically on each side, which
            // gives a 20 by 15 box centered on the tap.
            rectF.inset(-10.0f, -7.5f);
            final SoundAnnotation soundAnnotation = new SoundAnnotation(this.pageIndex, rectF);
            this.toolHost.prepareAnnotation(soundAnnotation);
            // Undo recording and audio recording mode are left to onSoundAnnotationAdded, which
            // runs through the callback given to the fragment.
            this.toolHost.getFragment().addAnnotationToPage(soundAnnotation, true, () -> onSoundAnnotationAdded(soundAnnotation));
            // Clearing the start point means one down event produces at most one sound annotation.
            this.touchStartPoint = null;
            return true;
        } else if (motionEvent.getActionMasked() == 0) {
            // A down event (action 0) only records where the gesture began and claims the event.
            this.touchStartPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        }
        return false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
    }

    @Override
    public final void onTransform(Matrix matrix) {
    }

    @Override
    public final boolean onStart() {
        this.toolHost.onHandlerStarted(this);
        return false;
    }

    @Override
    public final boolean onStop() {
        this.toolHost.onHandlerStopped(this);
        return false;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final AnnotationToolType getType() {
        return AnnotationToolType.SOUND_ANNOTATIONS;
    }

    private void onSoundAnnotationAdded(SoundAnnotation soundAnnotation) {
        this.toolHost.getUndoRecorder().record(AnnotationAddRemoveEdit.createAddition(soundAnnotation));
        this.toolHost.getAudioModeManager().enterAudioRecordingMode(soundAnnotation);
        Modules.getAnalytics().event("create_annotation").addAnnotationData(soundAnnotation).send();
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.SOUND;
    }

    @Override
    public final AnnotationToolVariant getVariant() {
        return this.annotationVariant;
    }
}

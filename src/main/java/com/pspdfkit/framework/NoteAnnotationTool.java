/*
 * Creates a note annotation where the user taps a page without dragging. onPageAttached must run
 * first because it caches the page layout, document and page index that onTouchEvent uses. A down
 * event stores the raw screen point. A later up event within the touch slop builds a small
 * rectangle in PDF coordinates and styles it from the fragment's annotation preferences for the
 * current variant. The note is then added to the document asynchronously. Only after the add
 * succeeds does the tool record an undo step, refresh the page and open the new note for editing.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.framework.views.page.PageChildView;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class NoteAnnotationTool implements AnnotationToolHandler {
    PdfDocument document;
    private Context context;
    /**
     * Raw screen coordinates of the last down event, or null when no tap is pending; the null
     * check keeps an up event without a matching down from creating a note.
     */
    private Point touchStartPoint;
    final ToolHost toolHost;
    private AnnotationToolVariant annotationVariant;

    PageLayout pageLayout;
    private int pageIndex;

    public NoteAnnotationTool(ToolHost toolHost, AnnotationToolVariant annotationToolVariant) {
        this.toolHost = toolHost;
        this.annotationVariant = annotationToolVariant;
        this.context = this.toolHost.getContext();
    }

    @Override
    public final void onPageAttached(PageChildView view) {
        // Touch handling reads the layout, document and page index cached here, so this must run
        // before any tap is processed.
        this.pageLayout = view.getParentView();
        this.document = this.pageLayout.getState().getDocument();
        this.pageIndex = this.pageLayout.getState().getPageIndex();
        this.toolHost.onHandlerAttached(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // A note is created when the finger is lifted without having moved beyond the touch slop.
        if (motionEvent.getActionMasked() == 1 && this.touchStartPoint != null && !DimensionUtils.exceedsTouchSlop(this.context, this.touchStartPoint.x, this.touchStartPoint.y, (int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
            final RectF rectF = new RectF(motionEvent.getX(), motionEvent.getY(), motionEvent.getX(), motionEvent.getY());
            // The zero-size rect at the tap is mapped from view to PDF space with the page's
            // current transformation, so zoom and scroll do not change the note's size in the
            // document.
            MatrixUtils.convertViewRectToPdfRect(rectF, this.pageLayout.getPdfToViewTransformation((Matrix) null));
            // Negative insets grow the rect by 16 on each side: a tap that maps to x=100 gives
            // left 84 and right 116, a 32 by 32 box around the point.
            rectF.inset(-16.0f, -16.0f);
            final NoteAnnotation noteAnnotation = new NoteAnnotation(this.pageIndex, rectF, "", this.toolHost.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE, this.annotationVariant));
            // prepareAnnotation runs before setColor, so the preference color is set after the
            // host's preparation step.
            this.toolHost.prepareAnnotation(noteAnnotation);
            noteAnnotation.setColor(this.toolHost.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE, this.annotationVariant));
            Completable completable = this.document.getAnnotationProvider().addAnnotationToPageAsync(noteAnnotation);
            Modules.getThreading();
            // The add runs on the computation scheduler and the callbacks run on the main thread,
            // where the page and fragment calls in onComplete are made.
            completable.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseCompletableObserver() {
                @Override
                public final void onError(Throwable th) {
                    PdfLog.e("PSPDFKit.NoteAnnotations", th, "Failed to create note annotation.", new Object[0]);
                }

                @Override
                public final void onComplete() {
                    // Undo recording, page refresh, the change notification and the editor all
                    // happen only after the document accepts the annotation; on failure only the
                    // error is logged.
                    NoteAnnotationTool.this.toolHost.getUndoRecorder().record(AnnotationAddRemoveEdit.createAddition(noteAnnotation));
                    NoteAnnotationTool.this.pageLayout.getPageEditor().refreshAnnotations(new Annotation[]{noteAnnotation});
                    NoteAnnotationTool.this.toolHost.getFragment().notifyAnnotationHasChanged(noteAnnotation);
                    NoteAnnotationTool.this.toolHost.getFragment().enterAnnotationEditingMode(noteAnnotation);
                    NoteAnnotationTool.this.toolHost.showAnnotationEditor(noteAnnotation);
                    Modules.getAnalytics().event("create_annotation").addAnnotationData(noteAnnotation).send();
                }
            });
            // Clearing the start point means one down event produces at most one note.
            this.touchStartPoint = null;
            return true;
        } else if (motionEvent.getActionMasked() == 0) {
            // A down event (action 0) only records where the gesture began and claims the event.
            this.touchStartPoint = new Point((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
            return true;
        } else {
            // Moves, cancels and up events beyond the slop are not consumed.
            return false;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
    }

    @Override
    public final void onTransform(Matrix matrix) {
    }

    @Override
    public final boolean onStart() {
        // Only notifies the host, because this tool has nothing to set up or draw; it returns
        // false.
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
        return AnnotationToolType.NOTE_ANNOTATIONS;
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NOTE;
    }

    @Override
    public final AnnotationToolVariant getVariant() {
        return this.annotationVariant;
    }
}

// Stand-in for the PDF SDK's internal AbstractAnnotationController: base of the annotation mode controllers; keeps the edit recorder they report to.
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.ui.PdfFragment;

public abstract class AbstractAnnotationController {
    protected final Context context;
    protected final PdfFragment fragment;
    protected final EditCallback onEditRecordedListener;
    private final EditRecorder<UndoEdit> editRecorder;

    public AbstractAnnotationController(Context context, PdfFragment fragment, EditCallback editCallback) {
        this.context = context;
        this.fragment = fragment;
        this.onEditRecordedListener = editCallback;
        this.editRecorder = new EditRecorder<UndoEdit>(editCallback) { };
    }

    /** Collects the edits made through this controller. */
    public EditRecorder<UndoEdit> getEditRecorder() { return editRecorder; }
}

/*
 * Opens annotation editors for the document view and handles what happens when they close.
 * showAnnotationEditor builds an editor for one annotation, and restoreEditor rebuilds one from
 * the saved EditCallback state. Both attach a DismissListener. On dismissal, that listener loads
 * the edited annotation from the current document. It handles a cancel, syncs the annotation to
 * its native object and tells the document view about the edit. The one EditCallback is shared by
 * every editor made here and also records note removals.
 */
package com.pspdfkit.framework.views.document;

import android.annotation.SuppressLint;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationAddRemoveEdit;
import com.pspdfkit.framework.EditCallback;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.editor.AnnotationEditor;
import com.pspdfkit.utils.PdfLog;

@SuppressLint("CheckResult")
final class AnnotationEditorPresenter implements AnnotationEditingListener {

  private final DocumentView documentView;

  /**
   * Handed to every editor created here, and used on dismissal to record a cancelled note's
   * removal as an edit.
   */
  private EditCallback editorState;

  private PdfFragment pdfFragment;

  AnnotationEditorPresenter(
      final DocumentView documentView,
      final PdfFragment pdfFragment,
      final EditCallback callback) {
    this.documentView = documentView;
    this.pdfFragment = pdfFragment;
    editorState = callback;
  }

  public void restoreEditor() {
    final AnnotationEditor annotationEditor =
        AnnotationEditor.restoreFromState(pdfFragment, editorState);
    // A null result means there is no editor to restore, so no dismiss listener is attached.
    if (annotationEditor == null) {
      return;
    }
    annotationEditor.setOnDismissedListener(new DismissListener());
  }

  @Override
  public void showAnnotationEditor(final Annotation annotation, final boolean animated) {
    final AnnotationEditor annotationEditor =
        AnnotationEditor.forAnnotation(annotation, pdfFragment, editorState);
    // When no editor can be built for this annotation, nothing is shown.
    if (annotationEditor == null) {
      return;
    }

    // The listener is attached before show, so the dismissal handling is already in place when the
    // editor appears.
    annotationEditor.setOnDismissedListener(new DismissListener());
    annotationEditor.show(animated);
  }

  private final class DismissListener implements AnnotationEditor.OnDismissedListener {
    @Override
    public void onAnnotationEditorDismissed(
        final AnnotationEditor annotationEditor, final boolean cancelled) {
      final PdfDocument document = documentView.getDocument();
      // Without a loaded document the annotation cannot be looked up, so the dismissal is ignored.
      if (document == null) {
        return;
      }
      annotationEditor
          .getAnnotation(document)
          .subscribe(
              annotation -> {
                if (cancelled) {
                  if (annotation.getType() == AnnotationType.NOTE) {
                    // A cancelled note annotation is removed from its page.
                    editorState.onEdit(AnnotationAddRemoveEdit.createRemoval(annotation));
                    document.getAnnotationProvider().removeAnnotationFromPage(annotation);
                    final PageLayout pageLayout = documentView.getPageLayout(annotation.getPageIndex());
                    if (pageLayout != null) {
                      pageLayout.getPageEditor().refresh();
                    }
                  } else {
                    // Cancelling a non-note keeps the annotation but discards its contents by
                    // setting them to null.
                    annotation.setContents(null);
                  }
                }

                // Push the edited properties to the native annotation once editing is done.
                if (annotation.isAttached()) {
                  annotation.getInternal().synchronizeToNativeObjectIfAttached();
                }

                // Runs for both cancelled and confirmed edits, including a note that was just
                // removed.
                documentView.notifyAnnotationEdited(annotation);
              },
              this::logDismissError);
    }

    /**
     * Errors from getAnnotation end here and are only logged; the document view is not notified.
     */
    private void logDismissError(final Throwable throwable) throws Exception {
      PdfLog.d("PSPDFKit.AnnotationEditor", throwable, "Annotation to remove was not found!");
    }
  }
}

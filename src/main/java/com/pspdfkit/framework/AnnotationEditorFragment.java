package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.utilities.DisplayUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * A dialog fragment that allows an annotation to be edited.
 */
public abstract class AnnotationEditorFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Used to notify about the dismissal of the editor.
     */
    public interface EditorDismissListener {

        /**
         * Called when the editor has been dismissed.
         *
         * @param editorFragment The editor fragment that is dismissed.
         * @param changesSaved {@code true} if the changes made in the editor were saved.
         */
        void onEditorFragmentDismissed(@NonNull AnnotationEditorFragment editorFragment,
                                       boolean changesSaved);
    }

    /**
     * Reference to the annotation that is being edited.
     */
    private AnnotationReference annotationHolder;

    private AnnotationConfigurationRegistry annotationConfiguration;

    /**
     * The document that owns the annotation.
     */
    private InternalPdfDocument document;

    /**
     * The document configuration.
     */
    private PdfConfiguration configuration;

    /**
     * The annotation preferences of the attached fragment.
     */
    private AnnotationPreferencesManager annotationPreferences;

    /**
     * The class responsible for undo management.
     */
    protected EditCallback undoManager;

    /**
     * The fragment to which we attached, if we attached.
     */
    protected PdfFragment fragment;

    /**
     * The listener for dismiss actions.
     */
    private EditorDismissListener dismissListener;

    /**
     * Reported to the dismiss listener when the editor is dismissed.
     */
    private boolean changesSaved = false;



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState. restoreAnnotation() only
            // resolves the reference once a document is known, which requires attach() to have
            // found one.
            annotationHolder = (AnnotationReference) savedInstanceState.getParcelable("annotation");
            restoreAnnotation();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog(), because the dialog is built with the
        // style that is set at that moment. Tablets get a floating dialog and phones get a
        // full-screen panel.
        if (DisplayUtils.isTablet(getActivity())) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PSPDFKit_Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_FullScreen);
        }

        // Set the onKeyListener so we can handle hardware buttons.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener((dialog1, keyCode, event) -> onDialogKey(dialog1, keyCode, event));
        return dialog;
    }

    /**
     * Called when the dialog navigation buttons are pressed.
     *
     * @param dialog The dialog for which the keys are pressed.
     * @param keyCode The key code.
     * @param event The key event.
     *
     * @return {@code true} if the event was consumed; {@code false} otherwise.
     */
    private boolean onDialogKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Intercept back key events.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Going through dismiss() means onDismiss() runs and the dismiss listener is notified.
            // Returning true stops the dialog's default back handling from running as well.
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is optional. It receives changesSaved as it stands when the editor is
        // dismissed.
        if (dismissListener != null) {
            dismissListener.onEditorFragmentDismissed(this, changesSaved);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // On tablets the window is sized as a fraction of the screen. Example: a 2000x1200
            // landscape screen gives 1000x1020, and a 1200x2000 portrait screen gives 1020x1400.
            if (DisplayUtils.isTablet(getActivity())) {
                // Change layout on tablets.
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Different proportions for portrait and landscape mode
                int width = (int) (metrics.widthPixels * 0.50);
                int height = (int) (metrics.heightPixels * 0.85);
                // Only a screen strictly taller than it is wide uses the portrait proportions, so
                // a square screen keeps the landscape ones.
                if (metrics.heightPixels > metrics.widthPixels) {
                    width = (int) (metrics.widthPixels * 0.85);
                    height = (int) (metrics.heightPixels * 0.70);
                }
                dialog.getWindow().setLayout(width, height);
            }
        }

        // Register for annotation updates.
        if (fragment != null) {
            // This registration is paired with the removal in onStop(), so updates are only
            // received while the editor is started.
            fragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the annotation to the instance state, this will be restored from the document.
        outState.putParcelable("annotation", annotationHolder);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remove annotation update listeners.
        if (fragment != null) {
            fragment.removeOnAnnotationUpdatedListener(this);
        }
    }

    protected final PdfConfiguration getConfiguration() {
        return configuration;
    }

    protected final AnnotationConfigurationRegistry getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    protected final AnnotationPreferencesManager getAnnotationPreferences() {
        return annotationPreferences;
    }

    /**
     * Attach the fragment to the Pdf fragment.
     */
    public final void attach(@NonNull PdfFragment pdfFragment, @NonNull EditCallback undoCallback) {
        this.fragment = pdfFragment;
        this.undoManager = undoCallback;

        // These values are copied from the PDF fragment when attaching. Until attach() runs, the
        // protected getters return null.
        this.annotationConfiguration = pdfFragment.getAnnotationConfiguration();

        this.annotationPreferences = pdfFragment.getAnnotationPreferences();
        this.configuration = pdfFragment.getConfiguration();
        // Without a document, the previous value is kept (null if nothing was attached before),
        // and restoreAnnotation() then does nothing.
        if (pdfFragment.getDocument() != null) {
            this.document = (InternalPdfDocument) pdfFragment.getDocument();
        }

        // Register for annotation updates.
        pdfFragment.addOnAnnotationUpdatedListener(this);
    }

    /**
     * Attaches to the given fragment and restores the edited annotation.
     */
    public final void attachAndRefresh(@NonNull PdfFragment pdfFragment, @NonNull EditCallback undoCallback) {
        attach(pdfFragment, undoCallback);
        this.document = document;
        // This resolves a reference restored in onViewCreated(), which could not be resolved there
        // if no document was known yet.
        restoreAnnotation();
    }

    protected final InternalPdfDocument getDocument() {
        return document;
    }

    protected void onAnnotationSet(@NonNull Annotation annotation) { }

    public final void setAnnotation(@NonNull Annotation annotation) {
        // For a matching annotation the method returns early, so onAnnotationSet() is not called
        // again.
        if (annotationHolder != null && annotationHolder.matches(annotation)) {
            // Setting the same annotation multiple times should just be a noop so we check for it here.
            return;
        }
        annotationHolder = new AnnotationReference(annotation);
        onAnnotationSet(annotation);
    }

    public final Maybe<Annotation> resolveAnnotation(@NonNull InternalPdfDocument document) {
        // This requires setAnnotation() or a state restore to have run first. Otherwise
        // annotationHolder is null and this call throws a NullPointerException.
        return annotationHolder.resolve(document);
    }

    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) { }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) { }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) { }

    /**
     * Sets a listener that will be notified when the editor is dismissed.
     *
     * @param dismissListener A listener that will be notified when the editor is dismissed.
     */
    public final void setDismissListener(EditorDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Resolves the stored annotation reference against the document and passes the result to
     * {@link #onAnnotationSet(Annotation)}.
     */
    private void restoreAnnotation() {
        if (annotationHolder != null && document != null) {
            // The result is delivered on the main thread because subclasses create presenters and
            // touch views in onAnnotationSet(). A failure is only logged, and the editor is then
            // left without an annotation.
            annotationHolder.resolve(document).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onAnnotationSet, AnnotationEditorFragment::logRestoreError);
        }
    }

    private static void logRestoreError(Throwable throwable) throws Exception {
        PdfLog.w("PSPDFKit.AnnotationEditor", throwable, "Could not restore annotation from instance state.");
    }
}

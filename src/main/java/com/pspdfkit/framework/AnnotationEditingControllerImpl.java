/*
 * Holds the annotation currently selected for editing and turns selection changes into enter,
 * change or exit notifications on the shared AnnotationStateManager, passing itself so listeners
 * can query it. Save and delete act on that selection only while the fragment is attached. Save
 * writes edits through to the native object, and delete removes the annotation through the
 * document's AnnotationProvider; both then report to the fragment. Each new selection gets a fresh
 * AnnotationEditTransaction, to which recording calls are forwarded. A pending flag makes a picker
 * request made before any inspector exists trigger a mode-change notification once one is bound,
 * while audio requests reach the AudioModeManager only for a SoundAnnotation.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.views.document.AnnotationEditingListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Controller for editing the currently selected annotation.
 */
public final class AnnotationEditingControllerImpl extends AbstractAnnotationController implements AnnotationEditingController {


    private final PdfFragment fragment;

    private Annotation selectedAnnotation;
    private AnnotationEditTransaction audioRecorder;

    private final AnnotationStateManager annotationManager;
    private final AnnotationEditingListener annotationEditorHost;
    private AnnotationInspectorController annotationInspectorController;

    private final AudioModeManager audioModeManager;

    private PdfConfiguration configuration;

    // Indicates whether the editing mode should be refreshed as soon as an inspector is bound.
    private boolean pickerPending;

    public AnnotationEditingControllerImpl(AnnotationStateManager annotationManager,
                                           AnnotationEditingListener annotationEditorHost,
                                           AudioModeManager audioModeManager,
                                           PdfFragment fragment,
                                           EditCallback parent) {
        // requireContext throws if the fragment has no context, so the controller must be built
        // while the fragment is attached.
        super(fragment.requireContext(), fragment, parent);
        this.fragment = fragment;
        this.annotationManager = annotationManager;
        this.annotationEditorHost = annotationEditorHost;
        this.audioModeManager = audioModeManager;
        // Read once here; getConfiguration returns this captured value instead of asking the
        // fragment again.
        this.configuration = fragment.getConfiguration();
    }

    public void selectAnnotation(Annotation annotation) {
        if (annotation == null) {
            // Exit is notified even when nothing was selected, and before the fields are cleared,
            // so listeners calling getCurrentlySelectedAnnotation during it still get the old
            // annotation.
            annotationManager.notifyExitAnnotationEditingMode(this);
            selectedAnnotation = null;
            audioRecorder = null;
        } else {
            // A new transaction replaces the previous one on every non-null selection, even when
            // the same annotation is selected again.
            audioRecorder = AnnotationEditTransaction.create(annotation, onEditRecordedListener);
            // Entering editing mode when nothing was selected before, otherwise switching the selection.
            if (selectedAnnotation == null) {
                selectedAnnotation = annotation;
                annotationManager.notifyEnterAnnotationEditingMode(this);
            } else {
                selectedAnnotation = annotation;
                annotationManager.notifyChangeAnnotationEditingMode(this);
            }
        }
    }

    @Override public Annotation getCurrentlySelectedAnnotation() {
        return selectedAnnotation;
    }

    @Override public AnnotationManager getAnnotationManager() {
        return annotationManager;
    }

    /**
     * Synchronizes the selected annotation to its native object and notifies the fragment.
     */
    @Override public void saveCurrentlySelectedAnnotation() {
        if (selectedAnnotation == null) {
            // nothing to be done here
        } else if (fragment.getActivity() == null) {
            // The fragment is detached, so the save is ignored.
        } else {
            // Pushes in-memory property edits to the native object before the fragment is told to
            // refresh.
            selectedAnnotation.getInternal().synchronizeToNativeObjectIfAttached();
            fragment.notifyAnnotationHasChanged(selectedAnnotation);
        }
    }

    /**
     * Removes the selected annotation from its page, records the removal and notifies the fragment.
     */
    @Override public void deleteCurrentlySelectedAnnotation() {
        if (selectedAnnotation == null) {
            // nothing to be done here
        } else if (fragment.getActivity() == null) {
            // The fragment is detached, so the deletion is ignored.
        } else {
            final PdfDocument document = fragment.getDocument();
            // With no loaded document nothing is recorded or removed.
            if (document != null) {
                final AnnotationProvider annotationProvider = document.getAnnotationProvider();
                // The removal is recorded before the annotation leaves its page, and the selection
                // is not cleared afterwards, so it still references the removed annotation until
                // selectAnnotation(null).
                getEditRecorder().record(AnnotationAddRemoveEdit.createRemoval(selectedAnnotation));
                annotationProvider.removeAnnotationFromPage(selectedAnnotation);
                fragment.notifyAnnotationHasChanged(selectedAnnotation);
                Modules.getAnalytics().event("delete_annotation").addAnnotationData(selectedAnnotation).send();
            }
        }
    }

    @Override public boolean shouldDisplayPicker() {
        // Returns false in two cases, but only a missing inspector marks the request as pending,
        // so binding one later refreshes the mode.
        if (selectedAnnotation == null) {
            return false;
        } else if (annotationInspectorController == null) {
            pickerPending = true;
            return false;
        } else {
            return annotationInspectorController.hasAnnotationInspector();
        }
    }

    @Override public void toggleAnnotationInspector() {
        if (annotationInspectorController == null) {
            return;
        }
        // Silently does nothing while no inspector controller is bound.
        annotationInspectorController.toggleAnnotationInspector(true);
    }

    @Override
    public void bindAnnotationInspectorController(AnnotationInspectorController controller) {
        // Replacing an already bound controller forces a refresh, the same as a pending picker
        // request.
        if (annotationInspectorController != null) {
            pickerPending = true;
        }
        annotationInspectorController = controller;
        if (pickerPending) {
            // Cleared before notifying, so one pending request produces exactly one change
            // notification.
            pickerPending = false;
            annotationManager.notifyChangeAnnotationEditingMode(this);
        }
    }

    @Override
    public void unbindAnnotationInspectorController() {
        // Retain pickerPending.
        annotationInspectorController = null;
    }

    @Override public PdfConfiguration getConfiguration() {
        return configuration;
    }

    @Override public void startRecording() {
        // Copied to a local so the null check and the call use the same transaction even if
        // selectAnnotation swaps the field in between.
        AnnotationEditTransaction audioRecorder = this.audioRecorder;
        if (audioRecorder != null) {
            audioRecorder.startRecording();
        }
    }

    @Override public void stopRecording() {
        AnnotationEditTransaction audioRecorder = this.audioRecorder;
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
        }
    }

    @Override public PdfFragment getFragment() {
        return fragment;
    }

    @Override
    public void showAnnotationEditor(Annotation annotation) {
        // Uses the passed annotation, not the current selection.
        annotationEditorHost.showAnnotationEditor(annotation, false);
    }

    @Override public void enterAudioPlaybackMode() {
        Annotation annotation = getCurrentlySelectedAnnotation();
        // A null or non-sound selection makes this a no-op, as in enterAudioRecordingMode.
        if (annotation instanceof SoundAnnotation) {
            audioModeManager.enterAudioPlaybackMode((SoundAnnotation) annotation);
        }
    }

    @Override public void enterAudioRecordingMode() {
        Annotation annotation = getCurrentlySelectedAnnotation();
        if (annotation instanceof SoundAnnotation) {
            audioModeManager.enterAudioRecordingMode((SoundAnnotation) annotation);
        }
    }

    @Override public boolean shouldDisplayPlayAudioButton() {
        Annotation annotation = getCurrentlySelectedAnnotation();
        // False when nothing is selected or the selection is not a SoundAnnotation; otherwise the
        // audio manager decides.
        if (annotation instanceof SoundAnnotation) {
            return audioModeManager.canPlay((SoundAnnotation) annotation);
        }
        return false;
    }

    @Override public boolean shouldDisplayRecordAudioButton() {
        Annotation annotation = getCurrentlySelectedAnnotation();
        if (annotation instanceof SoundAnnotation) {
            return audioModeManager.canRecord((SoundAnnotation) annotation);
        }
        return false;
    }
}

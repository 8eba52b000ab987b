// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.controller.AnnotationEditingController: the controller of the selected-annotation editing mode.
package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public interface AnnotationEditingController {
    Annotation getCurrentlySelectedAnnotation();
    AnnotationManager getAnnotationManager();
    PdfFragment getFragment();
    PdfConfiguration getConfiguration();
    void saveCurrentlySelectedAnnotation();
    void deleteCurrentlySelectedAnnotation();
    boolean shouldDisplayPicker();
    void toggleAnnotationInspector();
    void bindAnnotationInspectorController(AnnotationInspectorController controller);
    void unbindAnnotationInspectorController();
    void startRecording();
    void stopRecording();
    void showAnnotationEditor(Annotation annotation);
    void enterAudioPlaybackMode();
    void enterAudioRecordingMode();
    boolean shouldDisplayPlayAudioButton();
    boolean shouldDisplayRecordAudioButton();
}

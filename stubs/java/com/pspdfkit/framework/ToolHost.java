// Stand-in for the PDF SDK's internal ToolHost: what an annotation tool needs from the annotation creation mode it runs in.
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.audio.AudioModeManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public interface ToolHost extends AnnotationCreationController {
    Context getContext();
    PdfConfiguration getConfiguration();
    AnnotationTool getActiveAnnotationTool();
    EditRecorder<UndoEdit> getUndoRecorder();
    AudioModeManager getAudioModeManager();
    void prepareAnnotation(Annotation annotation);
    void showAnnotationEditor(Annotation annotation);
    void onHandlerAttached(AnnotationToolHandler handler);
    void onHandlerStarted(AnnotationToolHandler handler);
    void onHandlerStopped(AnnotationToolHandler handler);
}

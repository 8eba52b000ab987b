// Stand-in for the PDF SDK's internal AnnotationStateManager: an AnnotationManager that also announces selection and mode changes.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public interface AnnotationStateManager extends AnnotationManager {
    void notifyAnnotationSelected(Annotation annotation, boolean fromUser);
    void notifyAnnotationDeselected(Annotation annotation, boolean fromUser);
    void notifyEnterAnnotationCreationMode(AnnotationCreationController controller);
    void notifyChangeAnnotationCreationMode(AnnotationCreationController controller);
    void notifyExitAnnotationCreationMode(AnnotationCreationController controller);
    void notifyAnnotationCreationModeSettingsChange(AnnotationCreationController controller);
    void notifyEnterAnnotationEditingMode(AnnotationEditingController controller);
    void notifyExitAnnotationEditingMode(AnnotationEditingController controller);
    void notifyChangeAnnotationEditingMode(AnnotationEditingController controller);
    boolean notifyPrepareAnnotationSelection(AnnotationSelectionController controller, Annotation annotation, boolean calledFromUser);
}

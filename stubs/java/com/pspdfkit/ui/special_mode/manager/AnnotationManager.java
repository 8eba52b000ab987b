// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.manager.AnnotationManager: registration of annotation selection and mode listeners.
package com.pspdfkit.ui.special_mode.manager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

public interface AnnotationManager {
    interface OnAnnotationSelectedListener {
        boolean onPrepareAnnotationSelection(AnnotationSelectionController controller, Annotation annotation, boolean annotationCreated);
        void onAnnotationSelected(Annotation annotation, boolean annotationCreated);
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(Annotation annotation, boolean reselected);
    }

    interface OnAnnotationCreationModeChangeListener {
        void onEnterAnnotationCreationMode(AnnotationCreationController controller);
        void onChangeAnnotationCreationMode(AnnotationCreationController controller);
        void onExitAnnotationCreationMode(AnnotationCreationController controller);
    }

    interface OnAnnotationCreationModeSettingsChangeListener {
        void onAnnotationCreationModeSettingsChange(AnnotationCreationController controller);
    }

    interface OnAnnotationEditingModeChangeListener {
        void onEnterAnnotationEditingMode(AnnotationEditingController controller);
        void onChangeAnnotationEditingMode(AnnotationEditingController controller);
        void onExitAnnotationEditingMode(AnnotationEditingController controller);
    }

    void addOnAnnotationSelectedListener(OnAnnotationSelectedListener listener);
    void removeOnAnnotationSelectedListener(OnAnnotationSelectedListener listener);
    void addOnAnnotationDeselectedListener(OnAnnotationDeselectedListener listener);
    void removeOnAnnotationDeselectedListener(OnAnnotationDeselectedListener listener);
    void addOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener listener);
    void removeOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener listener);
    void addOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener);
    void removeOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener);
    void addOnAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener listener);
    void removeOnAnnotationCreationModeSettingsChangeListener(OnAnnotationCreationModeSettingsChangeListener listener);
    void addOnAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener listener);
    void removeOnAnnotationEditingModeChangeListener(OnAnnotationEditingModeChangeListener listener);
}

// Stand-in for the PDF SDK's com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController.
package com.pspdfkit.ui.special_mode.controller;

public interface AnnotationInspectorController {
    boolean hasAnnotationInspector();
    void toggleAnnotationInspector(boolean animate);
}

// Stand-in for the PDF SDK's com.pspdfkit.annotations.actions.AnnotationTriggerEvent.
package com.pspdfkit.annotations.actions;

public enum AnnotationTriggerEvent {
    MOUSE_UP, MOUSE_DOWN, FOCUS, BLUR
}

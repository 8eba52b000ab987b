// Stand-in for the PDF SDK's internal AnnotationScriptRunner: runs scripts attached to annotations and form fields.
package com.pspdfkit.framework

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement

internal interface AnnotationScriptRunner {
    fun executeScript(script: String): Boolean
    fun runLinkAnnotationScript(annotation: LinkAnnotation): Boolean
    fun runFormElementTrigger(formElement: FormElement, event: AnnotationTriggerEvent): Boolean
}

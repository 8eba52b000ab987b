// Stand-in for the PDF SDK's internal JavaScriptSupport: the document's JavaScript host.
package com.pspdfkit.framework

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement
import io.reactivex.Completable

internal interface JavaScriptSupport {
    fun setEnabled(enabled: Boolean)
    fun initialize(): Boolean
    fun isEnabled(): Boolean
    fun addDelegate(delegate: JavaScriptDelegate)
    fun removeDelegate(delegate: JavaScriptDelegate)
    fun clearDelegates()
    fun closeAsync(): Completable
    fun executeScript(script: String, sender: ActionSender): Boolean
    fun executeDocumentScript(script: String): Boolean
    fun runLinkAnnotationScript(annotation: LinkAnnotation): Boolean
    fun runFormElementTrigger(formElement: FormElement, annotationTriggerEvent: AnnotationTriggerEvent): Boolean
}

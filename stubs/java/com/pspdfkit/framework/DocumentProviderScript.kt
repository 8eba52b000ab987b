// Stand-in for the PDF SDK's internal DocumentProviderScript: the scripts of one document provider, run in the engine's interpreter. The interpreter is absent, so no script runs.
package com.pspdfkit.framework

import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement
import com.pspdfkit.framework.jni.NativeDocumentProvider

internal class DocumentProviderScript(
    private val provider: NativeDocumentProvider,
    private val engine: JavaScriptEngine,
    private val delegates: DelegateRegistry
) : AnnotationScriptRunner {
    override fun executeScript(script: String): Boolean = false
    override fun runLinkAnnotationScript(annotation: LinkAnnotation): Boolean = false
    override fun runFormElementTrigger(formElement: FormElement, event: AnnotationTriggerEvent): Boolean = false
    fun close() { }
}

/*
 * Runs JavaScript for one document through a lazily built engine and one DocumentProviderScript
 * per native document provider, all sharing one delegate registry. Each execution entry point
 * first calls initialize, which builds these once while enabled; when disabled the entry points
 * return false or a completed Completable. Annotation and form element scripts go to the provider
 * owning the annotation's page, while document scripts go to the first provider.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.forms.FormElement
import com.pspdfkit.framework.jni.NativeDocumentJavaScriptStatus
import com.pspdfkit.utils.PdfLog

import io.reactivex.Completable

internal class JavaScriptManager internal constructor(private val document: InternalPdfDocument) :
    JavaScriptSupport {
    /**
     * Stays null until initialize runs while enabled and is never reset afterwards, so disabling
     * keeps the built engine and providers.
     */
    private var engine: JavaScriptEngine? = null
    private var quietMode: Boolean = false
    private val delegates: DelegateRegistry = DelegateRegistry()
    /**
     * Filled once, in native provider order, and indexed by the result of getProviderIndexForPage.
     */
    private val providers: MutableList<DocumentProviderScript> = mutableListOf()

    private var enabled = true

    @Synchronized
    override fun setEnabled(enabled: Boolean) {
        // Returns early only once the engine exists and the flag is unchanged; before that, the
        // status is pushed and initialize runs.
        if (engine != null && this.enabled == enabled) {
            return
        }

        this.enabled = enabled
        updateJavaScriptStatus()
        initialize()
    }

    @Synchronized
    override fun initialize(): Boolean {
        // A second enabled call, or any disabled call, just returns the flag.
        if (enabled && engine == null) {
            // Native status is set before the engine and provider scripts are created.
            updateJavaScriptStatus()
            val engine = JavaScriptEngine()
            this.engine = engine
            val nativeDocument = document.nativeDocument
            for (nativeDocumentProvider in nativeDocument.documentProviders) {
                providers.add(DocumentProviderScript(nativeDocumentProvider, engine, delegates))
            }
        }
        return enabled
    }

    override fun isEnabled() = enabled

    override fun addDelegate(delegate: JavaScriptDelegate) = delegates.addDelegate(delegate)

    override fun removeDelegate(delegate: JavaScriptDelegate) = delegates.removeDelegate(delegate)

    override fun clearDelegates() = delegates.clearDelegates()

    override fun closeAsync(): Completable {
        // If enabled but not yet initialized, this builds the engine and providers just before
        // closing them.
        if (!initialize()) {
            return Completable.complete()
        }
        return Completable.fromAction {
            providers.forEach { provider -> provider.close() }
        }.subscribeOn(document.getScheduler(5))
    }

    override fun executeScript(script: String, sender: ActionSender): Boolean {
        if (!initialize()) {
            return false
        }

        val annotation = sender.annotation
        val formElement = sender.formElement

        // An annotation sender takes precedence over a form element; a null runner or a false
        // script result both yield false.
        if (annotation != null) {
            // Execute a JavaScript action for an annotation.
            val runner = getAnnotationScriptRunner(annotation)
            return runner?.executeScript(script) == true
        } else if (formElement != null) {
            // Execute a JavaScript action for a form element.
            val formAnnotation = formElement.annotation
            val formRunner = getAnnotationScriptRunner(formAnnotation)
            return formRunner?.executeScript(script) == true
        }

        PdfLog.w(
            "PSPDFKit.JavaScript",
            "Trying to execute a JavaScript action on something that is not a form element is not supported yet."
        )
        return false
    }

    override fun executeDocumentScript(script: String): Boolean {
        if (!initialize()) {
            return false
        }
        // Document-level scripts always use the first provider; with no providers this returns
        // false.
        val scriptRunner = getProvider(0)
        return scriptRunner?.executeScript(script) == true
    }

    override fun runLinkAnnotationScript(annotation: LinkAnnotation): Boolean {
        if (!initialize()) {
            return false
        }

        // Send a JavaScript to be executed with the current engine.
        val scriptRunner = getAnnotationScriptRunner(annotation)
        return scriptRunner?.runLinkAnnotationScript(annotation) == true
    }

    override fun runFormElementTrigger(formElement: FormElement, annotationTriggerEvent: AnnotationTriggerEvent): Boolean {
        if (!initialize()) {
            return false
        }

        val widgetAnnotation = formElement.annotation
        val scriptRunner = getAnnotationScriptRunner(widgetAnnotation)
        return scriptRunner?.runFormElementTrigger(formElement, annotationTriggerEvent) == true
    }

    private fun getProvider(index: Int): DocumentProviderScript? =
        if (index in 0 until providers.size) providers[index] else null

    private fun getAnnotationScriptRunner(annotation: Annotation): AnnotationScriptRunner? {
        val pageIndex = annotation.pageIndex
        // Example: an attached annotation on page 3 uses provider getProviderIndexForPage(3); a
        // detached annotation or a negative page logs an error and gives null.
        if (annotation.isAttached && pageIndex >= 0) {
            return getProvider(document.getProviderIndexForPage(pageIndex))
        } else {
            PdfLog.e(
                "PSPDFKit.JavaScript",
                "Error executing javascript action for annotation %s. Annotation was not attached to document.",
                annotation
            )
            return null
        }
    }

    private fun updateJavaScriptStatus() {
        val nativeDocument = document.nativeDocument
        nativeDocument.setJavascriptStatus(
            when {
                // quietMode only matters when enabled; disabled always maps to DISABLED.
                enabled -> if (quietMode) {
                    NativeDocumentJavaScriptStatus.ENABLED_QUIET_MODE
                } else {
                    NativeDocumentJavaScriptStatus.ENABLED
                }

                else -> NativeDocumentJavaScriptStatus.DISABLED
            }
        )
    }
}

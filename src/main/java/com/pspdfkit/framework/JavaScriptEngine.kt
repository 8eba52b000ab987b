package com.pspdfkit.framework

import com.pspdfkit.framework.jni.NativeJSVirtualMachine
import com.pspdfkit.framework.utilities.AssetUtils
import com.pspdfkit.utils.PdfLog

import java.io.File
import java.io.IOException

/**
 * Wrapper of the native JavaScript virtual machine. Loads the JavaScript API bundle if it is
 * available.
 */
internal class JavaScriptEngine {
    /**
     * The native JS virtual machine instance tied to this object.
     */
    internal val virtualMachine: NativeJSVirtualMachine

    /**
     * If there is no context or extraction throws IOException, jsApiFile stays null. The VM is
     * still created, only without the API bundle.
     */
    init {
        var jsApiFile: File? = null
        try {
            val context = Modules.getContext()
            if (context != null) {
                // Unpack the JS apis so the engine can properly use them.
                jsApiFile = AssetUtils
                    .extractAssets(
                        context,
                        AssetUtils.getAssetDirectory("dist"), "dist"
                    )
            }
        } catch (e: IOException) {
            // Ignore.
        }

        // Only a warning is logged here; the engine stays usable but lacks the bundled API.
        if (jsApiFile == null) {
            PdfLog.w(
                "PSPDFKit.JavaScript",
                "The JavaScript API minified bundle is not available on this platform. " +
                    "PDFs containing JavaScript may not work correctly."
            )
        }

        // jsApiFile may be null.
        virtualMachine = NativeJSVirtualMachine.create(jsApiFile?.absolutePath)
    }
}

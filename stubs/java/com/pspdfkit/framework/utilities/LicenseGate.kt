// Stand-in for the PDF SDK's start-up step that runs its licence initialisation (framework/utilities/LicenseUtils.kt) before a document is opened.
package com.pspdfkit.framework.utilities

import android.content.Context

object LicenseGate {
    /** Reads the key from the manifest and hands it to PSPDFKit.initialize; a refusal propagates. */
    @JvmStatic
    fun initializeFromManifest(context: Context) {
        LicenseUtils.initializeLicense(context).blockingAwait()
    }
}

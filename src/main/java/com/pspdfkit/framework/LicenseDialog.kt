package com.pspdfkit.framework

import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.framework.jni.NativeLicense

internal object LicenseDialog {

    /**
     * Shows a dialog containing the raw license data on the current activity, if there is one.
     *
     * @return true if the dialog was scheduled to be shown or false otherwise.
     */
    fun showLicenseDialog():Boolean {
        // With no current activity, nothing is scheduled and false is returned.
        val context = Modules.getCurrentActivity()
        if (context != null) {
            // Posted to the main thread, so this may be called from any thread. True means
            // scheduled, not yet shown.
            Modules.getThreading().getMainThreadExecutor().execute {
                val licenseDialog = AlertDialog.Builder(context)
                        .setTitle("PSPDFKit for Android 5.4.1")
                        .setMessage(NativeLicense.rawJsonString())
                        .setPositiveButton(context.getText(R.string.pspdf__ok), null)
                        .create()
                // A null listener on the positive button still closes the dialog when it is
                // tapped.
                licenseDialog.show()
            }

            return true
        }
        return false
    }
}

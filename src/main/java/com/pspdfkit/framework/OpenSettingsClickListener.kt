/*
 * Button handler that closes the dialog and opens this app's settings page so the user can grant
 * permissions by hand.
 */
package com.pspdfkit.framework

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

internal class OpenSettingsClickListener(private val fragment: PermissionRequestFragment, private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, i: Int) {
        d.dismiss()

        val settingsIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        settingsIntent.data = Uri.fromParts("package", context.packageName, null)
        // Started from the fragment so the result comes back to it under the settings request
        // code.
        fragment.startActivityForResult(settingsIntent, PermissionRequestFragment.REQUEST_SETTINGS)
    }
}

/*
 * Reports a cancelled dialog to its permission fragment as a denial, through the fragment's cancel
 * helper.
 */
package com.pspdfkit.framework

import android.content.DialogInterface

internal class DismissCancelListener(private val fragment: PermissionRequestFragment) :
    DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface) {
        PermissionRequestFragment.cancel(fragment)
    }
}

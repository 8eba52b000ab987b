/*
 * Dialog button handler that cancels the dialog, so any cancel listener set on it also runs.
 */
package com.pspdfkit.framework

import android.content.DialogInterface

internal class CancelClickListener : DialogInterface.OnClickListener {
    companion object {
        val instance = CancelClickListener()
    }

    override fun onClick(d: DialogInterface, i: Int) {
        d.cancel()
    }
}

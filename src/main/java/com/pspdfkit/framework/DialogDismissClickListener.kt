package com.pspdfkit.framework

import android.content.DialogInterface

/**
 * Click listener that dismisses dialog.
 */
internal object DialogDismissClickListener : DialogInterface.OnClickListener {

    /**
     * Handles dialog option click.
     * Simply dismisses the dialog.
     *
     * @param dialog Dialog instance that will be dismissed.
     * @param which Unused parameter.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // This stateless object is shared by every dialog. Which button was clicked is ignored.
        dialog.dismiss()
    }
}

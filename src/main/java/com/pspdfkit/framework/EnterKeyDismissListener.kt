package com.pspdfkit.framework

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Listener that dismisses dialogs when enter key is pressed.
 */
internal object EnterKeyDismissListener : DialogInterface.OnKeyListener {

    /**
     * We dismiss the dialog if enter is pressed.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes Enter. Other keys return false, so the dialog handles them as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            dialog.dismiss()
            return true
        }
        return false
    }
}

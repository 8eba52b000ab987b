package com.pspdfkit.framework

/**
 * Holds the various responses that may be returned from user interacting with the dialog.
 */
internal enum class DialogResult {
    /**
     * Returned by JavaScriptDelegate.showDialog, where null means dialogs are unsupported.
     */
    OK, CANCEL, NO, YES
}

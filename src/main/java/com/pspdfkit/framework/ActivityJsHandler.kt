package com.pspdfkit.framework

import com.pspdfkit.ui.PdfActivityImpl

/**
 * Default handler of JS actions for PdfActivity class.
 */
internal class ActivityJsHandler
/**
 * Creates a new instance of handler for JS actions.
 * @param activity Activity that will be used for printing.
 */(private val activity: PdfActivityImpl) : JavaScriptDelegate {

    /**
     * This handler doesn't keep track of the current page, so it doesn't handle page changes.
     */
    override fun canHandlePage(page: Int): Boolean {
        return false
    }

    /**
     * This handler doesn't keep track of the current page, so it always returns `null`.
     */
    override fun getCopies(): Int? {
        return null
    }

    /**
     * Delegates to the default dialog handling of [JavaScriptDelegate].
     *
     * @param title   String with dialog title.
     * @param message String with dialog message.
     * @return [DialogResult] returned by the default dialog handling.
     */
    override fun showDialog(title: String, message: String): DialogResult? {
        return super.showDialog(title, message)
    }

    /**
     * Currently this handler doesn't do anything with the `app.launchURL` javascript API method.
     */
    override fun openUrl(url: String): Boolean {
        return false
    }

    /**
     * Currently this handler doesn't do anything with the `app.mailMsg` javascript API method.
     */
    override fun sendMail(jsMailParams: MailParams): Boolean {
        return false
    }

    /**
     * Prints the document of the activity. Shows the print dialog if [PrintParams.isUiEnabled]
     * is set, otherwise prints with the given print options.
     *
     * @param jsPrintParams The print arguments to be used.
     * @return Always `true`.
     */
    override fun print(jsPrintParams: PrintParams): Boolean {
        // When UI is disabled, the document prints straight away with options built from the JS
        // parameters. Otherwise the print dialog lets the user choose. Either way the action
        // counts as handled.
        if (!jsPrintParams.isUiEnabled) {
            activity.performPrint(jsPrintParams.toPrintOptions())
        } else {
            activity.showPrintDialog()
        }
        return true
    }

    // No annotation lookup or image picking is done by this handler. False is returned for every
    // range.
    override fun canHandlePageRange(startPage: Int, endPage: Int): Boolean {
        return false
    }
}

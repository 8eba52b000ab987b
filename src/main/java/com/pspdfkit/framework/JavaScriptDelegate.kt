package com.pspdfkit.framework

/**
 * Callbacks through which document JavaScript reaches the viewer. A null or false result means the
 * operation is unsupported or failed.
 */
internal interface JavaScriptDelegate {

    /**
     * Displays a dialog.
     *
     * @param title The dialog's title.
     * @param message The message the dialog should display.
     * @return The result of the dialog, or `null` if not supported.
     */
    fun showDialog(title: String, message: String): DialogResult? {
        // The default returns null, so implementers that show no dialogs need not override this.
        return null
    }

    /**
     * @return The requested number, or `null` if not supported.
     */
    fun getCopies(): Int?

    /**
     * Determines if the delegate is capable of handling calls to print for a certain page.
     *
     * @param pageIndex The page to check.
     * @return Returns `true` if we are able to print the given page, `false` if print disabled or
     * unable.
     */
    fun canHandlePage(pageIndex: Int): Boolean

    /**
     * Determines if the delegate is capable of handling calls to print for a certain range.
     *
     * @param startPage The starting page to check.
     * @param endPage The ending page to check.
     * @return Returns `true` if we are able to print the given range, `false` if print disabled
     * or unable.
     */
    fun canHandlePageRange(startPage: Int, endPage: Int): Boolean

    /**
     * Send an email.
     *
     * @param jsMailParams The recipients, subject and body of the message.
     * @return `true` if the mail was submitted for delivery.
     */
    fun sendMail(jsMailParams: MailParams): Boolean

    /**
     * Prints the document.
     *
     * @param jsPrintParams The print range and options.
     * @return `true` if the print operation ran without error and `false` otherwise.
     */
    fun print(jsPrintParams: PrintParams): Boolean

    /**
     * Causes the viewer to launch up the web browser with the given url.
     *
     * @param url The url to be presented to the user.
     * @return `true` if the viewer was able to present the browser, and `false` otherwise.
     */
    fun openUrl(url: String): Boolean
}

/*
 * Supplies a delegate that refuses every JavaScript operation: no copy count, no pages, and false
 * for mail, print and URL requests.
 */
package com.pspdfkit.framework

/**
 * Default delegate that supports none of the operations.
 */
internal open class DefaultJavaScriptDelegate : JavaScriptDelegate {
    /**
     * Left open, unlike the final members, so subclasses may answer dialogs.
     */
    override fun showDialog(title: String, message: String): DialogResult? = super.showDialog(title, message)

    final override fun getCopies(): Int? = null

    final override fun canHandlePage(pageIndex: Int): Boolean = false

    final override fun canHandlePageRange(startPage: Int, endPage: Int): Boolean = false

    final override fun sendMail(jsMailParams: MailParams): Boolean = false

    final override fun print(jsPrintParams: PrintParams): Boolean = false

    final override fun openUrl(url: String): Boolean = false
}

package com.pspdfkit.framework

import android.content.Context
import android.net.Uri
import androidx.core.app.ShareCompat
import com.pspdfkit.document.sharing.DefaultDocumentSharingController
import com.pspdfkit.document.sharing.DocumentSharingIntentHelper
import com.pspdfkit.framework.utilities.DimensionUtils

/**
 * Sharing controller that shares the prepared document by e-mail, filling in recipients, subject and message.
 */
internal class MailSharingController(context: Context, private val mailParams: MailParams) :
    DefaultDocumentSharingController(context) {

    /**
     * The prepared file is shared by e-mail. If the context is gone, the call stops here and
     * nothing is shared.
     */
    override fun onDocumentPrepared(shareUri: Uri) {
        val context = context ?: return

        // ShareCompat.IntentBuilder.from needs an Activity, so a wrapped context is unwrapped
        // first. Recipient strings are split on ";", so "a@x;b@y" gives two addresses. A null
        // field gives no recipients, and a null subject or message gives an empty one.
        val intentBuilder = ShareCompat.IntentBuilder.from(DimensionUtils.unwrapActivity(context))
            .setType("application/pdf")
            .addStream(shareUri)
            .addEmailTo(mailParams.to?.split(";")?.toTypedArray() ?: arrayOf())
            .addEmailBcc(mailParams.bcc?.split(";")?.toTypedArray() ?: arrayOf())
            .addEmailCc(mailParams.cc?.split(";")?.toTypedArray() ?: arrayOf())
            .setSubject(mailParams.subject ?: "")
            .setText(mailParams.message ?: "")

        // Filter and prepare a sharing intent which will only be routed to the email clients installed on the device.
        val sharingIntent =
            DocumentSharingIntentHelper.createChooser(
                DocumentSharingIntentHelper.queryMailToActivities(context, intentBuilder.intent),
                null
            )

        // A null chooser means no mail app can take the intent. The user is notified instead of
        // starting an activity.
        if (sharingIntent == null) {
            notifyNoApplicationFoundForSharing()
            return
        }

        context.startActivity(sharingIntent)
    }
}

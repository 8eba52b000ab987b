/*
 * Builds and posts a custom heads-up call notification whose accept and reject buttons send the
 * call's user, chat, name, room and type details back to ConvoCallService. notify() filters the
 * attendee names, stores the attendees, wires service and activity PendingIntents, and attaches
 * one shared RemoteViews as the collapsed, expanded and heads-up layout. The text and picture
 * helpers write into that layout and each re-post the builder under id 51214, so the notification
 * is shown several times before notify() returns it. notify() must run first, since it assigns
 * notificationLayout and attendeeUserIds, which the helpers read; onDestroy() cancels the same id.
 */
package com.synodor.android.native_call.widgets

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.native_call.CallingActivity
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.utils.ConvoCallUtils
import com.synodor.android.util.BitmapUtil
import com.onegravity.rteditor.spans.ForegroundColorSpan

class AnotherConvoCallHeadsUpNotification(val context: ConvoCallService) {
    /**
     * Used both to create the channel and on the builder; the two must match or the notification
     * has no channel on Android O and later.
     */
    private val CHANNEL_INCOMING_HEADS_UP_ID = "1512166012"
    /**
     * Only INCOMING changes anything in updateWidgetOnState; every other state leaves the layout
     * as it is.
     */
    var callState = CallState.INCOMING
    /**
     * Assigned only in notify(); touching the helpers before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var notificationLayout: RemoteViews
    var notificationManager: NotificationManager
    var builder: NotificationCompat.Builder
    /**
     * Replaced only when the filtered names are non-empty, so otherwise it keeps its earlier
     * value, which starts as null.
     */
    var attendeeList: ArrayList<String>? = null
    var attendeeUserIds: ArrayList<String>? = null

    init {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //notification builder
        builder = NotificationCompat.Builder(context, CHANNEL_INCOMING_HEADS_UP_ID)
            .setOngoing(true)
            .setColor(ContextCompat.getColor(context, R.color.convo_blue))
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setAutoCancel(false)
            .setDefaults(Notification.DEFAULT_ALL)
    }

    fun notify(
        context: ConvoCallService,
        userIds: ArrayList<String>,
        chatIds: ArrayList<String>,
        names: ArrayList<String>? = null,
        roomId: String,
        callType: String,
        localAttendee: CallAttendeeWithoutLiveData?,
    ): Notification {


        createNotificationChannel(context)

        val pendingIntentAccept =
            Intent(context, ConvoCallService::class.java).setAction("CALL_END_AND_ACCEPTED")
        // remove my name from the attendee name list
        localAttendee?.let {
            // indexOf gives -1 when the local user is not in userIds, which the next check
            // excludes.
            val localAttendeeIndex = userIds.indexOf(it.uniqueId)
            // Example: userIds [a, b, c], local b, names [Ann, Bob, Cid] gives index 1, so every
            // "Bob" is removed, leaving [Ann, Cid]. The caller's list itself is changed.
            if (names != null && localAttendeeIndex < names.size && localAttendeeIndex != -1) {
                val myName = names[localAttendeeIndex]
                names.removeAll { name -> name == myName }
                // check if in case name is not there in arraylist initially
                names.removeAll { name -> name == it.mName }
            }
        }

        // remove empty names from the list
        names?.removeAll { it == "" }

        if (names != null && names.isNotEmpty())
            attendeeList = names

        attendeeUserIds = userIds


        pendingIntentAccept.putExtra("USER_IDS_LIST", userIds)
        pendingIntentAccept.putExtra("CHAT_IDS_LIST", chatIds)
        pendingIntentAccept.putExtra("USER_NAME_LIST", names)
        pendingIntentAccept.putExtra("ROOM_ID", roomId)
        pendingIntentAccept.putExtra("CALL_TYPE", callType)

        // Extras are read when the PendingIntent is made, so later changes to the Intent do not
        // reach this one.
        var pendingIntentAcceptCall =
            PendingIntent.getService(context, 0, pendingIntentAccept, PendingIntent.FLAG_UPDATE_CURRENT)

        // setAction changes the same Intent and returns it, so the reject Intent keeps all the
        // extras above. Because its action differs, it is not equal under filterEquals to the
        // accept one, so both PendingIntents stay distinct while sharing request code 0.
        val pendingIntentReject =
            pendingIntentAccept.setAction("CALL_REJECTED_NEW_CALL")

        val pendingIntentRejectCall =
            PendingIntent.getService(context, 0, pendingIntentReject, PendingIntent.FLAG_UPDATE_CURRENT)

        notificationLayout = RemoteViews(context.packageName, R.layout.other_call_heads_up_notification)
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        val intent = Intent(Intent(context, CallingActivity::class.java))

        // The same RemoteViews serves as the big, normal and heads-up view, so one change to it
        // updates all three.
        builder.setCustomBigContentView(notificationLayout)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT))


        builder.setCustomContentView(notificationLayout)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT))

        // Narrows the DEFAULT_ALL from init to sound only.
        builder.setDefaults(Notification.DEFAULT_SOUND)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setCustomHeadsUpContentView(notificationLayout)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT))
        builder.setCategory(NotificationCompat.CATEGORY_CALL).setOngoing(true)

        notificationLayout.setOnClickPendingIntent(R.id.reject_button, pendingIntentRejectCall)
        notificationLayout.setOnClickPendingIntent(R.id.accept_button, pendingIntentAcceptCall)
        builder.setChannelId(CHANNEL_INCOMING_HEADS_UP_ID)

        notificationLayout.setTextViewText(R.id.notification_chronometer_top, "Just now")

        // With highPriority true the system may launch CallingActivity at once instead of showing
        // only the heads-up.
        builder.setFullScreenIntent(
            PendingIntent.getActivity(
                context,
                0,
                intent,PendingIntent.FLAG_UPDATE_CURRENT
            ), true
        )

        // With callState INCOMING this already sets the text and picture, so the next two calls
        // repeat them; each of these calls re-posts the notification.
        updateWidgetOnState()

        updateNotificationText(R.string.call_incoming)

        setupProfilePic()

        val notification = builder.build()

        return notification
    }

    /**
     * Update notification widget according to call state
     */
    private fun updateWidgetOnState() {
        when (callState) {
            CallState.INCOMING -> {
                updateNotificationText(R.string.call_incoming)
                setupProfilePic()
            }
            else -> {
            }
        }
    }

    /**
     * Every post uses the fixed id 51214, so each post replaces the one before it, and onDestroy()
     * cancels it by the same id.
     */
    private fun updateNotification() {
        builder.setChannelId(CHANNEL_INCOMING_HEADS_UP_ID)

        notificationManager =
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        val notification = builder.build()

        notificationManager.notify(
            51214,
            notification
        )
    }

    /**
     * Set a text string to the notification chronometer view
     */
    private fun updateNotificationText(string: Int) {
        // On N and later the chronometer takes callStartTime as its base but is not started; the
        // text set next is what the view shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationLayout.setChronometer(
                R.id.notification_chronometer,
                context.callStartTime,
                null,
                false
            )
        }
        notificationLayout.setTextViewText(R.id.notification_chronometer, context.getString(string))


        updateNotification()
    }

    /**
     * Colors the whole text on N_MR1 and later; on older versions the text is returned without a
     * span.
     */
    private fun getActionText(stringResId: Int, colorResId: Int): Spannable {
        val spannable: Spannable = SpannableString(context.getText(stringResId))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            spannable.setSpan(
                ForegroundColorSpan(context.getColor(colorResId)),
                0,
                spannable.length,
                0
            )
        }
        return spannable
    }

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from O. Creating a channel whose id already exists leaves its
        // importance unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Convo call"
            val description = "convo chanel description"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_INCOMING_HEADS_UP_ID, name, importance)
            channel.description = description
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun onDestroy() {
        notificationManager.cancel(51214)
    }

    /**
     * Set attendee name and profile picture bitmap on the notification
     */
    private fun setupProfilePic() {

        notificationLayout.setTextViewText(
            R.id.notification_user_name,
            ConvoCallUtils.getAttendeeNameString(attendeeList)
        )

        val resources = context.resources

        var bitmap: Bitmap? = null

        // notify() assigns attendeeUserIds before this runs, and this check depends on that order.
        // More than one user gets the group icon.
        if (attendeeUserIds?.size!! > 1) {
            bitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.group_call_icon
            )
        } else if (attendeeUserIds != null && attendeeUserIds!!.size == 1) {
            // get user profile image url from id
            val userManager = ConvoInstanceFactory.getInstance(context).userManager
            // A lone user is looked up by id to find a profile image.
            val user = userManager.getUserFromId(attendeeUserIds!![0])

            // Prefers the regular URL, then the small one, then the HD one; null when the user or
            // all three URLs are missing.
            val imageUrl = if (user?.profileImageUrl != null) {
                user.profileImageUrl!!
            } else if (user?.smallProfileImageUrl != null) {
                user.smallProfileImageUrl!!
            } else if (user?.hdProfileImageUrl != null) {
                user.hdProfileImageUrl!!
            } else null


            if (imageUrl != null) {
                bitmap = BitmapUtil.getCallLargeNotificationIcon(
                    context,
                    imageUrl
                )
            } else {
                bitmap = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.single_call_icon
                )
            }
        } else {
            // An empty id list falls back to the single-call icon.
            bitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.single_call_icon
            )
        }

        // The bitmap goes into the shared layout and is shown by the re-post that follows.
        notificationLayout.setImageViewBitmap(R.id.notification_user_dp, bitmap)
        updateNotification()

    }

}

/*
 * Builds and posts one ongoing call notification for ConvoCallService, rebuilding it each time a
 * CallState arrives over the default EventBus. The constructor creates both channels, one builder
 * and one RemoteViews layout whose buttons fire pending intents to CallingActivity or back to the
 * service. createCallNotification changes that same layout for each state and reuses it as the
 * collapsed, expanded and heads-up content. onCallStateChange either posts the result under id
 * 51214 or, on an ending state, cancels it and unsubscribes. The builder and layout persist
 * between calls, so channel, priority, full-screen intent and button visibility carry into the
 * next state unless it overwrites them.
 */
package com.synodor.android.native_call.widgets

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.synodor.android.ConvoApplication
import com.synodor.android.R
import com.synodor.android.model.share.user.User
import com.synodor.android.native_call.CallingActivity
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.utils.ConvoCallUtils
import com.synodor.android.util.BitmapUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The constructor subscribes the instance to EventBus, so each instance keeps getting events until
 * onDestroy runs.
 */
class ConvoCallNotification(val context: ConvoCallService) {


    var notificationManager : NotificationManager

    /**
     * The builder starts on the high-importance incoming channel; each state then switches the
     * channel as needed.
     */
    var builder: NotificationCompat.Builder

    /**
     * All activity and service pending intents use request code 0, so they stay distinct only
     * through their different components and actions.
     */
    private val callAcceptedIntent: PendingIntent
    private val callRejectIntent: PendingIntent
    private val callEndIntent: PendingIntent
    private val callingActivityIntent: Intent

    var notificationLayout: RemoteViews


    init {
        createNotificationChannel(context)
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        builder = NotificationCompat.Builder(context, CHANNEL_INCOMING_ID)
            .setOngoing(true)
            .setColor(ContextCompat.getColor(context, R.color.convo_blue))
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setAutoCancel(false)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setNotificationSilent()

        callAcceptedIntent = PendingIntent.getActivity(context, 0, Intent(Intent(context, CallingActivity::class.java)
                .setAction("CALL_ACCEPTED")
                .putExtra("CALL_ACCEPTED", true)), PendingIntent.FLAG_UPDATE_CURRENT)

        // The reject button starts ConvoCallService with action CALL_REJECTED rather than opening
        // an activity.
        callRejectIntent = PendingIntent.getService(context, 0, Intent(Intent(context, ConvoCallService::class.java)
            .setAction("CALL_REJECTED")
            .putExtra("CALL_REJECTED", true)), PendingIntent.FLAG_UPDATE_CURRENT)


        callEndIntent = PendingIntent.getService(context, 0, Intent(Intent (context, ConvoCallService::class.java)
            .setAction("CALL_ENDED")
            .putExtra("CALL_ENDED", true)), PendingIntent.FLAG_UPDATE_CURRENT)

        // This intent has no action, which keeps its pending intents separate from the accept
        // intent to the same activity.
        callingActivityIntent = Intent(Intent(context, CallingActivity::class.java))



        // Custom layout shared by the collapsed, expanded and heads-up views
        notificationLayout = RemoteViews(context.packageName, R.layout.convo_call_notification)
        notificationLayout.setOnClickPendingIntent(R.id.reject_button, callRejectIntent)

        notificationLayout.setOnClickPendingIntent(R.id.accept_button, callAcceptedIntent)


        // Registration needs the @Subscribe method below; without it EventBus rejects this object.
        EventBus.getDefault().register(this)
    }

    companion object {
        private const val CHANNEL_INCOMING_ID = "151216602"
        private const val CHANNEL_ID = "151216691"

        /**
         * This is true only on Android 10 and later while the app is in the background. There the
         * call screen is reached through a full-screen intent instead.
         */
        private fun callActivityRestricted(context: Context): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !ConvoApplication.getInstance().isAppVisible
        }
    }


    /**
     * Returns null only when building fails twice. Every state ends by setting the name, the
     * picture, the content views and the content intent.
     */
    fun createCallNotification(callState: CallState): Notification? {
        val attendees =  context.attendees.values
            .filter { !it.isLocalUser }

        when(callState) {

            CallState.OUTGOING -> {
                // The reject button keeps callRejectIntent and is only relabelled; hiding accept
                // matters because an earlier INCOMING state left it visible.
                notificationLayout.setTextViewText(R.id.reject_button, "End call")
                notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
                updateNotificationText(R.string.call_outgoing)

                builder.setChannelId(CHANNEL_ID)
            }
            CallState.RINGING -> {
                notificationLayout.setTextViewText(R.id.reject_button, "End call")
                notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
                updateNotificationText(R.string.call_ringing)
                builder.setChannelId(CHANNEL_ID)
            }
            CallState.INCOMING -> {
                // Both buttons are shown explicitly, since states handled before this one may have
                // hidden them on the shared layout.
                notificationLayout.setViewVisibility(R.id.accept_button, View.VISIBLE)
                notificationLayout.setViewVisibility(R.id.reject_button, View.VISIBLE)
                notificationLayout.setTextViewText(R.id.accept_button, "Accept")
                notificationLayout.setTextViewText(R.id.reject_button, "Reject")

                val app =  ConvoApplication.getInstance()

                // When the app is visible, the channel stays whatever an earlier state left on the
                // builder. That is the incoming channel on a fresh instance, otherwise CHANNEL_ID.
                if (! app.isAppVisible) {
                    builder.setChannelId(CHANNEL_INCOMING_ID)

                    // Category, high priority and the full-screen intent stay on the builder
                    // afterwards. Only the priority is reset later, in CONNECTING.
                    if (callActivityRestricted(context)) {
                        builder.setCategory(NotificationCompat.CATEGORY_CALL)
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH)

                        builder.setFullScreenIntent(PendingIntent.getActivity(
                            context, 0,
                            callingActivityIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        ), true)
                    }
                }

                builder.setCustomHeadsUpContentView(notificationLayout)
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                        callingActivityIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))

                updateNotificationText(R.string.call_incoming)

            }
            // This is the only state that lowers the priority set by a background INCOMING call.
            CallState.CONNECTING -> {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
                notificationLayout.setTextViewText(R.id.reject_button, "Reject")
                notificationLayout.setViewVisibility(R.id.reject_button, View.VISIBLE)
                updateNotificationText(R.string.call_connecting)
                builder.setChannelId(CHANNEL_ID)
            }
            CallState.CONNECTED -> {
                // The lower text view gets a fixed label here, while the top chronometer counts up
                // from callStartTime. Its base must therefore be on the clock that RemoteViews
                // chronometers use.
                notificationLayout.setTextViewText(R.id.reject_button, "Hang Up")
                notificationLayout.setTextViewText(R.id.notification_chronometer, context.getString(R.string.call_connected))
                notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    notificationLayout.setChronometer(R.id.notification_chronometer_top, context.callStartTime, null, true)
                    notificationLayout.setChronometer(R.id.notification_chronometer_top, context.callStartTime, null, true)
                }

                builder.setChannelId(CHANNEL_ID)
            }
            else -> {
                notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
                notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
                builder.setChannelId(CHANNEL_ID)
            }
        }

        // onCallStateChange returns early on IDLE, so this branch runs only when the method is
        // called directly.
        if (callState == CallState.IDLE) {
            notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
            notificationLayout.setViewVisibility(R.id.accept_button, View.GONE)
            notificationLayout.setViewVisibility(R.id.notification_chronometer_top, View.GONE)
        } else {
            notificationLayout.setViewVisibility(R.id.notification_chronometer_top, View.VISIBLE)
        }

        // This runs after every state branch, including CONNECTED, which has just started this
        // chronometer.
        notificationLayout.setTextViewText(R.id.notification_chronometer_top , "Just now")
        notificationLayout.setTextViewText(R.id.notification_user_name, ConvoCallUtils.getAttendeeName(attendees))
        setupProfilePic()

        // The same layout object serves both the big and the normal view, so every change above
        // appears in both.
        builder.setCustomBigContentView(notificationLayout)
            .setContentIntent(PendingIntent.getActivity(context, 0,
                callingActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        builder.setCustomContentView(notificationLayout)
            .setContentIntent(PendingIntent.getActivity(context, 0,
                callingActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // Create the notification, retrying once if building fails
        return try {
            builder.build()
        } catch (e: Exception) {
            e.printStackTrace()
            // The retry reuses the unchanged builder; returning null makes the caller skip notify.
            try {
                builder.build()
            } catch (e2: Exception) {
                e2.printStackTrace()
                null
            }

        }
    }

    /**
     * On Android 7.0 and later this sets a stopped chronometer based on callStartTime, then sets
     * its text to the state label.
     */
    private fun updateNotificationText(stringResId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationLayout.setChronometer(R.id.notification_chronometer, context.callStartTime, null, false)
        }

        notificationLayout.setTextViewText(R.id.notification_chronometer, context.getString(stringResId))
    }

    private fun setupProfilePic() {
        // The remote-attendee filter is repeated here rather than passed in. Both lists therefore
        // come from the same attendees map at call time.
        val attendees =  context.attendees.values
            .filter { !it.isLocalUser }
        // Two or more remote attendees give the group icon. Exactly one remote User tries a URL.
        // No remote attendees, or one that is not a User, gives the single icon.
        val bitmap = when {
            attendees.size > 1 -> BitmapFactory.decodeResource(context.resources, R.drawable.group_call_icon)

            attendees.size == 1 && attendees[0].shareBase is User -> {
                val user = attendees[0].shareBase as User
                // The first non-null URL wins even if it is blank. An empty profileImageUrl
                // therefore skips smallProfileImageUrl and falls through to the single icon.
                val profileImageUrl = when {
                    user.profileImageUrl != null -> user.profileImageUrl
                    user.smallProfileImageUrl != null -> user.smallProfileImageUrl
                    user.hdProfileImageUrl != null -> user.hdProfileImageUrl
                    else -> null
                }

                if (!profileImageUrl.isNullOrBlank()) {
                    BitmapUtil.getCallLargeNotificationIcon(context, profileImageUrl)
                } else {
                    BitmapFactory.decodeResource(context.resources, R.drawable.single_call_icon)
                }
            }

            else -> BitmapFactory.decodeResource(context.resources, R.drawable.single_call_icon)
        }

        // A null bitmap leaves the previous picture in the shared layout rather than clearing it.
        if (bitmap != null) {
            notificationLayout.setImageViewBitmap(R.id.notification_user_dp, bitmap)
        }
    }

    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannels (Android 8.0 and higher)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Both channels share one display name and differ only in ID, importance and badge
            // setting.
            val name = "Convo call"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = "convo chanel description"
            }

            val incomingImportance = NotificationManager.IMPORTANCE_HIGH

            val incomingChannel = NotificationChannel(CHANNEL_INCOMING_ID, name, incomingImportance).apply {
                description = "convo chanel description"
                setShowBadge(false)
            }
            // Register both channels with the system
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists does not change its importance, so later code
            // changes to importance have no effect on installed apps.
            notificationManager.createNotificationChannel(channel)
            notificationManager.createNotificationChannel(incomingChannel)
        }
    }


    /**
     * Runs on the posting thread, the default EventBus mode. IDLE is ignored, and so is every
     * state while followUpIncomingCall is set.
     */
    @Subscribe
    fun onCallStateChange(callState: CallState) {
        if (callState == CallState.IDLE || context.followUpIncomingCall != null) {
            return
        }

        if (callState == CallState.ENDED ||
            callState == CallState.REJECTED ||
            callState == CallState.LEFT ||
            callState == CallState.MISSED ||
            callState == CallState.USER_BUSY) {
            // After this the instance is unsubscribed and ignores all later states.
            onDestroy()
        } else {
            try {
                val notification = createCallNotification(callState)
                if (notification != null) {
                    // The fixed ID makes each post replace the previous notification, and
                    // onDestroy cancels by the same ID.
                    notificationManager.notify(51214, notification)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onDestroy() {
        notificationManager.cancel(51214)
        EventBus.getDefault().unregister(this)
    }
}

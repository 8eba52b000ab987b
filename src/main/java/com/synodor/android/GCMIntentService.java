/*
 * Handles incoming push messages. Each message's data map is copied into a Bundle and an Intent,
 * filtered by receiver, and routed by type and category to one of: an app update notification, a
 * banner for another signed-in account, a chat notification, a feed notification or a generic
 * notification. Routing order matters. App updates return first, and non-chat pushes trigger a
 * feed poll. Foreground messages for other accounts stop at the banner, and anything left is
 * dropped unless notifications may be shown or display is forced. StatusBarNotification state is
 * persisted when the service is destroyed.
 */
package com.synodor.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.synodor.android.model.notifications.FeedNotification;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.welrelor.gcm.GCMBaseIntentService;
import com.welrelor.notification.StatusBarNotification;
import com.welrelor.notification.StatusNotificationIntent;

import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {

    public static final String LOG_TAG = GCMIntentService.class.getSimpleName();

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        Log.v(LOG_TAG + ":onRegistered", "Registration ID arrived!");
        // Inform the server about the new registration id.
        ConvoInstanceFactory.getInstance(context).getAppSessionManager().registerDevice(registrationId);
    }

    @Override
    public void onUnregistered(Context context, String registrationId) {
        Log.d(LOG_TAG, "onUnregistered - regId: " + registrationId);
    }

    @Override
    protected void onMessage(Context context, RemoteMessage remoteMessage) {

        Log.v(LOG_TAG + "-----------:onMessage ", remoteMessage.toString());

        try {

            // Every data entry becomes a string extra. The same Bundle backs the Intent later
            // passed to the banner, forceDisplayNotification and feed processing.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            Intent intent = new Intent();
            intent.putExtras(bundle);

            Log.v(LOG_TAG + "-----------:onMessage extras", bundle.toString());

            final String receiver = bundle.getString("receiver");
            // Messages for any other receiver, including those with no receiver key, are ignored.
            if (!"convo".equals(receiver)) {
                return;
            }

            String type = bundle.getString("type");
            String category = bundle.getString("category");

            // App update pushes skip the poll, the banner and the can-show checks entirely.
            if ("appUpdate".equals(type)) {
                processAppUpdateNotification(bundle, getApplicationContext());
                return;
            } else {
                    /*
                        poll for the feed on every non-chat push
                     */

                if (ConvoMain.isApplicationInValidState() && !"chat".equals(type)) {
                    Log.v(LOG_TAG + "-----------: Polling ForFeed", "PollForFeed");
                    ConvoMain.poll();
                }
            }

            /**
             * don't show notification of deleted feed.
             */
            String action = bundle.getString("action");
            // Discard messages skip the banner branch and fall through to the cancel handling
            // further down.
            if (!"com.synodor.android.action.NOTIFICATION_DISCARDED".equals(action)) {
                /**
                 * show notification banner for other accounts only when application is running in foreground
                 */
                if (ConvoMain.isApplicationInValidState() && (ConvoMain.isInForeground())) {
                    String accountId = bundle.getString("accountId");
                    LoginData data = ConvoInstanceFactory.getInstance(context).getAppSessionManager().getLoginData();
                    // This branch is taken when the message names an account other than the
                    // current one. A message with no accountId also counts, because equals(null)
                    // is false. The method then returns whether or not a banner was shown, so the
                    // message never reaches the status bar paths.
                    if (data != null && !data.getCurrentAccount().getAccountId().equals(accountId)) {
                        UserAccount account = data.getAccountForId(accountId);
                        if (account != null) {
                            // The alert and banner appear only when network notifications are
                            // enabled in the alert settings.
                            if (AlertSettingsUtils.isNetworkNotificationEnabled(context)) {
                                AlertSettingsUtils.alertTheUser(context, false, true);
                                ConvoMain.context.showNotificationBanner(account, intent);
                            }
                        }
                        return;
                    }
                }
            }

            /*
                * skip the notification unless notifications can be shown or display is forced
             */
            if (!ConvoMain.canShowNotification()) {
                // Discard actions and the error_comment and error_chat categories still get
                // through when notifications can't otherwise be shown.
                if (!forceDisplayNotification(intent)) {
                    return;
                }
            }

            // Chat type is checked first. Then feed type or the comment or post category goes to
            // feed handling, ipn_count_updated is consumed silently, and anything else gets a
            // generic notification tagged by category.
            if ("chat".equals(type)) {
                processChatNotification(bundle, context);
            } else {
                if ("feed".equals(type) || "comment".equals(category)
                        || "post".equals(category)) {
                    processFeedNotification(intent, context);
                } else if("ipn_count_updated".equals(category)){
                    // IPN count updates don't show a notification.
                }
                else {
                    processDefaultNotification(bundle, category, context);
                }
            }
        } catch (Exception e) {
            // Any exception while routing is logged and swallowed, and onMessage returns normally.
            Log.e(LOG_TAG, "Exception message:" + e.getMessage(), e);
        }
    }

    private boolean forceDisplayNotification(Intent intent) {

        String category = intent.getStringExtra("category");

        String action = intent.getStringExtra("action");

        // The keys are read from the Intent extras, so they hold the values copied from the push
        // data.
        return "com.synodor.android.action.NOTIFICATION_DISCARDED".equals(action) || "error_comment".equals(category) || "error_chat".equals(category);
    }

    private void processAppUpdateNotification(Bundle bundle, Context context) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {

            String tag = "appUpdate";

            // Tapping the notification fires the intent built by
            // OSUtils.buildMarketLauncherIntent.
            Notification.Builder builder = StatusNotificationIntent.buildDefaultNotification(context, bundle, null,
                    OSUtils.buildMarketLauncherIntent(this));

            // Notification channels exist only from API 26. createChannel returns null below that,
            // so it is called only inside this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = createChannel();
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channel.getId());

            }

            // With the fixed tag "appUpdate" and id 1, a later app update push replaces the
            // earlier notification instead of adding a second one.
            notificationManager.notify(tag, 1, builder.build());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while generating app update notification.", e);
        }
    }

    private void processDefaultNotification(Bundle bundle, String category, Context context) {

        // A null or empty category falls back to "default" so that it can serve as the
        // notification tag.
        if (TextUtils.isEmpty(category)) {
            category = "default";
        }

        /**
         * Get the Notification manager
         */
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        /**
         * Build the status notification
         */
        try {
            Notification.Builder builder = StatusNotificationIntent.buildDefaultNotification(this, bundle, null, null);
            // The tag is the category and the id is always 1, so each category holds at most one
            // notification; a second push with the same category replaces the first.
            notificationManager.notify(category, 1, builder.build());
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while generating default notification.", e);
        }
    }

    /**
     * Process Feed, Post, comment notification.
     */
    private void processFeedNotification(Intent intent, Context context) {
        /**
         * if notification is deleted cancel the notification
         */
        Bundle bundle = intent.getExtras();
        String action = bundle.getString("action");
        if ("com.synodor.android.action.NOTIFICATION_DISCARDED".equals(action)) {
            // A discard cancels by notificationKey. forceDiscard arrives as a string and defaults
            // to false here, and Boolean.parseBoolean gives true only for "true" in any case.
            String key = bundle.getString("notificationKey", null);
            boolean force = Boolean.parseBoolean(bundle.getString("forceDiscard", "false"));
            StatusBarNotification.getInstance(this).feedNotificationCanceled(this, key, force);
        } else {
            FeedNotification feedNotification = FeedNotification.from(intent);
            StatusBarNotification.getInstance(this).showFeedNotification(getApplicationContext(), feedNotification, intent);
        }
    }

    /**
     * Process chat notification.
     */
    private void processChatNotification(Bundle bundle, Context context) {
        String chatId = bundle.getString("chatId", null);
        String silentPush = bundle.getString("silentPush", "false");
        String isDeleted = bundle.getString("isDeleted", "0");

        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();


        // When both the app context and the instance factory exist and XMPP is not connected, the
        // session gets resumed(false) and then paused(), in that order.
        if (ConvoMain.context != null && instanceFactory != null) {
            if (!instanceFactory.isXMPPConnected()) {
                ConvoMain.context.getXmppSession().resumed(false);
                ConvoMain.context.getXmppSession().paused();
            }
        }

        /**
         * if notification  is deleted cancel the notification.
         */
        String action = bundle.getString("action");

        // Cancels for a discard, or for a silent push not marked deleted. silentPush "true" with
        // isDeleted "0" cancels; silentPush "true" with isDeleted "1" falls through and shows the
        // message.
        if ("com.synodor.android.action.NOTIFICATION_DISCARDED".equals(action) || (silentPush.equalsIgnoreCase("true") && !(isDeleted.equalsIgnoreCase("1")))) {
            // Unlike feed discards, chat forceDiscard defaults to true when the key is missing.
            boolean force = Boolean.parseBoolean(bundle.getString("forceDiscard", "true"));
            StatusBarNotification.getInstance(context).chatNotificationCanceled(context, chatId, force);
        } else {
            String messageId = bundle.getString("messageId");
            String accountId = bundle.getString("accountId");
            String title = bundle.getString("chat_title");
            String senderName = bundle.getString("senderName");
            String senderId = bundle.getString("senderId");
            String chatType = bundle.getString("chatType");
            String text = bundle.getString("message");
            String category = bundle.getString("category");
            String network = bundle.getString("data");
            if (text != null) {
                // The message body is converted from HTML to plain text before display; a null
                // body stays null.
                String unescape = HtmlParserUtil.htmlToText(text);
                text = unescape;
            }
            Log.v(LOG_TAG + "-----------:Chat with title and text", title + " Text " + text);
            String icon = bundle.getString("icon");

            StatusBarNotification.getInstance(this).showChatNotification(getApplicationContext(), chatId, messageId, title, text, icon, senderName, senderId, accountId, chatType, category, network, isDeleted);
        }
    }

    @Override
    public void onDestroy() {
        // StatusBarNotification state is persisted before the superclass teardown runs.
        StatusBarNotification.getInstance(this).persist(this);
        super.onDestroy();
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.e(LOG_TAG, "onError - errorId: " + errorId);
    }

    private NotificationChannel createChannel(){
        NotificationChannel channel = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel id is fixed, so each app update push registers the same channel again;
            // creating a channel that already exists does not add a duplicate.
            channel = new NotificationChannel("chanellid", "Convo",NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(getColor(R.color.convo_blue));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }

        return channel;
    }

}

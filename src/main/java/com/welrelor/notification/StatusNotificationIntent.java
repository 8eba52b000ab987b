/*
 * Builds the Android notifications for chats, feed items and generic push payloads. Each builder
 * wires a content PendingIntent that opens the app's launch activity with routing extras, and
 * usually a delete PendingIntent sent to GCMIntentService with a NOTIFICATION_DISCARDED "action"
 * extra. Reply, comment and like buttons point at NotificationService on Android N and later, or
 * at the launch activity on older versions. Every PendingIntent takes its request code from the
 * shared getNextInt counter and uses FLAG_CANCEL_CURRENT. The inbox and feed models receive the
 * half-configured builder to add their own content, and any exception while building is logged and
 * the partly configured builder is still returned.
 */
package com.welrelor.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.synodor.android.GCMIntentService;
import com.synodor.android.R;
import com.synodor.android.model.notifications.ChatNotificationInbox;
import com.synodor.android.model.notifications.ChatsNotificationInbox;
import com.synodor.android.model.notifications.FeedNotification;
import com.synodor.android.model.notifications.FeedNotificationInbox;
import com.synodor.android.service.NotificationService;
import com.synodor.android.util.BitmapUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class StatusNotificationIntent {
    private static final String TAG = StatusNotificationIntent.class
            .getSimpleName();
    /**
     * Shared by every builder in this class and held only in memory, so it starts again at 0 in
     * each new process; the first code handed out is 1.
     */
    private static int requestCounter = 0;

    /**
     * Builds the summary notification for the chat group, which is why it sets
     * setGroupSummary(true). Its content intent only opens the app with resourceType "chat" and
     * carries no single chat id.
     */
    public static Notification buildChatNotification(
            final Context context,
            final ChatsNotificationInbox chatInbox) {

        Log.v(TAG, "buildChatNotification");

        // User intent to launch chats
        Intent launchIntent = getFeedLaunchIntent(context);
        launchIntent.putExtra("resourceType", "chat");

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                getNextInt(), launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // end of launch Intent

        Intent deleteIntent = new Intent(context, GCMIntentService.class);
        // The discard intent names GCMIntentService explicitly and carries the C2DM RECEIVE
        // action, with the real meaning in the "action" extra, so the same service entry point
        // gets both pushes and swipe-away events.
        deleteIntent
                .setAction("com.google.android.c2dm.intent.RECEIVE");
        deleteIntent.putExtra("type", "chat");
        deleteIntent.putExtra("notificationId",
                chatInbox.getNotificationId());
        deleteIntent.putExtra("action",
                "com.synodor.android.action.NOTIFICATION_DISCARDED");
        deleteIntent.putExtra(
                "receiver",
                "convo");

        PendingIntent pendingDeleteIntent = PendingIntent.getService(context,
                getNextInt(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Resources r = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);
        try {
            // Build the notification.
            Log.v(TAG, "largeImageUrl == null");
            builder.setContentIntent(contentIntent)
                    .setColor(r.getColor(R.color.convo_blue))
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setGroup("NOTIFICATION_GROUP_CHAT")
                    .setGroupSummary(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setDeleteIntent(pendingDeleteIntent);
            // Runs after the common setters, so any field the inbox sets again replaces the value
            // set above, because the last builder call wins.
            chatInbox.makeNotification(context, builder);
        } catch (Exception ex) {
            // On failure the builder is still built and returned with whatever had been set before
            // the exception, so a notification may lack the inbox content.
            Log.e(TAG, ex.getMessage(), ex);
        }
        return builder.build();
    }

    /**
     * Counts up modulo Integer.MAX_VALUE: from 1, 2, 3 upward; when the counter holds MAX_VALUE -
     * 1 the sum is MAX_VALUE and the modulo gives 0, so codes then go on from 0.
     */
    private static int getNextInt() {
        // cycle through a range of request codes so there can never be an
        // overlap for notification pending intents
        requestCounter = (requestCounter + 1) % Integer.MAX_VALUE;
        return requestCounter;
    }

    /**
     * Builds one chat's notification and returns the Builder rather than a Notification so the
     * caller can finish it. A non-null errorData switches to the error variant: no reply button
     * and a separate group, so errors are not folded into the normal chat group.
     */
    public static Notification.Builder buildChatNotification(Context context,
                                                             ChatNotificationInbox chatInbox, String errorData) {
        Log.v(TAG, "buildChatNotification");

        Intent chatLaunchIntent = getChatLaunchIntent(context, null, chatInbox);
        // The extra is put even when errorData is null, so the launched activity finds the key
        // holding null on the normal path.
        chatLaunchIntent.putExtra("errorData", errorData);
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                getNextInt(), chatLaunchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Action replyAction = null;
        // The reply action is created only for the normal variant; creating it also uses one
        // request code from the counter.
        if (errorData == null) {
            replyAction = getReplyAction(context, chatInbox);
        }

        Intent deleteIntent = new Intent(context, GCMIntentService.class);
        deleteIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        deleteIntent.putExtra("chatId", chatInbox.getChatId());
        deleteIntent.putExtra("type", "chat");
        deleteIntent.putExtra("notificationId",
                chatInbox.getNotificationId());
        deleteIntent.putExtra("action",
                "com.synodor.android.action.NOTIFICATION_DISCARDED");
        deleteIntent.putExtra(
                "receiver",
                "convo");

        PendingIntent pendingDeleteIntent = PendingIntent.getService(context,
                getNextInt(), deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Resources r = context.getResources();
        Notification.Builder builder = new Notification.Builder(context);
        try {
            // Build the notification.

            String groupId = errorData == null ? "NOTIFICATION_GROUP_CHAT" : "NOTIFICATION_GROUP_CHAT_ERROR";
            // The groupId computed just above is applied only inside the API check below, so on
            // older devices neither chat group is set.
            builder.setContentIntent(contentIntent)
                    .setColor(r.getColor(R.color.convo_blue))
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setDeleteIntent(pendingDeleteIntent)
                    .setPriority(Notification.PRIORITY_HIGH);

            // Checks the same condition that created replyAction, so a null action is never passed
            // to addAction.
            if (errorData == null) {
                builder.addAction(replyAction);
            }

            // setGroup exists only from API 20 (KITKAT_WATCH), so the call is guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup(groupId);

            }

            // The inbox adds its content last, after the actions and group are set.
            chatInbox.makeNotification(context, builder);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return builder;
    }

    /**
     * On N and later the reply goes to NotificationService through getService, so the user can
     * answer inline without opening the app. Earlier versions get getActivity on the launch
     * activity instead. The typed text arrives in the RemoteInput results under the key
     * KEY_TEXT_REPLY.
     */
    private static Notification.Action getReplyAction(Context context, ChatNotificationInbox inbox) {

        boolean isNOrLater = OSUtils.isAndroidNOrLater();
        Intent replyIntent = getChatLaunchIntent(context, isNOrLater ? NotificationService.class : null, inbox);
        replyIntent.putExtra("notificationAction", "reply_chat");

        PendingIntent pendingReplyIntent = isNOrLater ? PendingIntent.getService(
                context.getApplicationContext(), getNextInt(), replyIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                : PendingIntent.getActivity(context,
                getNextInt(), replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String replyLabel = context.getString(R.string.reply);

        android.app.RemoteInput remoteInput = new android.app.RemoteInput.Builder("KEY_TEXT_REPLY")
                .setLabel(replyLabel).build();

        return new Notification.Action.Builder(R.drawable.chat_whiteoutline_notif,
                replyLabel, pendingReplyIntent)
                .addRemoteInput(remoteInput).build();
    }

    /**
     * A non-null cls gives an explicit intent for that component; a null cls gives the launcher
     * intent with SINGLE_TOP and NEW_TASK. Either way the intent gets the same chat and sender
     * extras.
     */
    private static Intent getChatLaunchIntent(Context context, Class<?> cls, ChatNotificationInbox chatInbox) {
        Intent launchIntent;
        if (cls != null)
            launchIntent = new Intent(context, cls);
        else {
            launchIntent = getFeedLaunchIntent(context);
        }
        launchIntent.putExtra("chatId",
                chatInbox.getChatId());
        launchIntent.putExtra("accountId",
                chatInbox.getAccountId());
        launchIntent.putExtra("senderName", chatInbox.getLastSenderName());
        launchIntent.putExtra("senderId", chatInbox.getLastSenderId());
        launchIntent.putExtra("chatMessageId", chatInbox.getLastMessageId());
        launchIntent.putExtra("chatType", chatInbox.getChatType());

        launchIntent.putExtra("notificationId", chatInbox.getNotificationId());
        launchIntent.putExtra("receiver", "convo");

        // PendingIntent matching compares the action but ignores extras, so using the chat id as
        // the action keeps intents for different chats apart even if their request codes were
        // equal; a null chat id leaves the action unset.
        launchIntent.setAction(chatInbox.getChatId());//For making pending intent distinct for pending intents
        return launchIntent;
    }

    /**
     * Builds the summary notification for the feed group and returns a finished Notification. The
     * inbox model receives the content intent itself and sets it on the builder.
     */
    public static Notification buildFeedNotificationInbox(
            final Context context,
            final FeedNotificationInbox feedInbox) {

        // User intent to launch inbox
        Intent launchIntent = getFeedLaunchIntent(context);
        launchIntent.putExtra("resourceType", "feed");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                getNextInt(), launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // end of launch Intent
        Notification.Builder builder = new Notification.Builder(context);

        //For device having oreo support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 (O) and later a notification needs a channel, so the id is set here before
            // anything else.
            builder.setChannelId("chanellid");
        }

        // The summary's discard intent carries no feed id and no key, and its category is fixed to
        // "post".
        PendingIntent discardIntent = getFeedNotificationDiscardIntent(context, null,
                feedInbox.getNotificationId(), null, "post");
        builder.setDeleteIntent(discardIntent);

        try {
            // Build the notification.
            feedInbox.makeNotification(context, builder, contentIntent);

            // Group and summary flags are set only after makeNotification succeeds; if it throws,
            // the built notification has neither.
            builder.setGroup("NOTIFICATION_GROUP_FEED");
            builder.setGroupSummary(true);
        } catch (Exception ex) {
            Log.e(TAG, "Excepting while processing feed notification", ex);
        }
        return builder.build();
    }

    /**
     * Builds one feed item's notification. A non-null data string marks a follow-up (for example
     * after an action), and then the like and comment buttons and the discard intent are left out.
     */
    public static Notification.Builder buildFeedNotification(Context context, FeedNotification feedNotification,
                                                             String data, String action) {

        Intent feedLaunchIntent = getFeedItemLaunchIntent(context, feedNotification, null);

        // The extras test uses isEmpty but the action and discard tests below use null, so for
        // data "" no extras are added and still no buttons or discard intent are set.
        if (!TextUtils.isEmpty(data)) {
            feedLaunchIntent.putExtra("data", data);
            feedLaunchIntent.putExtra("notificationAction", action);
        }

        PendingIntent feedLaunchPendingIntent = PendingIntent.getActivity(context, getNextInt(), feedLaunchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Action feedCommentAction = (data == null && feedNotification.canComment()) ? getFeedCommentAction(context, feedNotification) : null;
        Notification.Action feedLikeAction = (data == null && feedNotification.canLike()) ? getFeedLikeAction(context, feedNotification) : null;
        PendingIntent discardIntent = null;
        if (data == null) {
            discardIntent = getFeedNotificationDiscardIntent(context, feedNotification.getFeedId(),
                    feedNotification.getNotificationId(), feedNotification.getKey(), feedNotification.getCategory());
        }

        return buildFeedNotification(context, feedLaunchPendingIntent, discardIntent, feedNotification.getContentText(),
                feedNotification.getAggregatedText(), feedLikeAction, feedCommentAction, feedNotification.getUpdatesCount());
    }

    /**
     * Toggles against the current state: a liked item gets "unlike" with the blue icon and the
     * liked label, an unliked one "like" with the outline icon. The tap always goes to
     * NotificationService through getService without opening the app.
     */
    private static Notification.Action getFeedLikeAction(Context context, FeedNotification feedNotification) {
        Intent likeIntent = getFeedItemServiceIntent(context, NotificationService.class, feedNotification);

        boolean isLiked = feedNotification.isLikedByMe();
        likeIntent.putExtra("notificationAction", isLiked ? "unlike" : "like");

        int likeIconId = isLiked ? R.drawable.like_blue_notif : R.drawable.like_whiteoutline_notif;

        PendingIntent likePendingIntent = PendingIntent.getService(
                context.getApplicationContext(), getNextInt(), likeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String like = context.getString(isLiked ? R.string.liked_text : R.string.like_text);

        return new Notification.Action(likeIconId, like, likePendingIntent);
    }

    /**
     * Same N-or-later routing as the chat reply, with the same RemoteInput key. The
     * "notificationAction" extra picks "reply" when getLastCommentedBy is non-null, while the
     * button label picks "reply" only when getCommentId is non-null, so the two can differ.
     */
    private static Notification.Action getFeedCommentAction(Context context, FeedNotification notification) {
        boolean isNOrLater = OSUtils.isAndroidNOrLater();
        Intent replyIntent = getFeedItemLaunchIntent(context, notification, isNOrLater ? NotificationService.class : null);
        replyIntent.putExtra("notificationAction", notification.getLastCommentedBy() != null ? "reply" : "comment");

        PendingIntent pendingReplyIntent = isNOrLater ? PendingIntent.getService(
                context, getNextInt(), replyIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                : PendingIntent.getActivity(context,
                getNextInt(), replyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String replyLabel = context.getString(R.string.reply);

        android.app.RemoteInput remoteInput = new android.app.RemoteInput.Builder("KEY_TEXT_REPLY")
                .setLabel(replyLabel).build();

        String action = context.getString(notification.getCommentId() == null ? R.string.comment : R.string.reply);
        return new Notification.Action.Builder(R.drawable.comment_whiteoutline_notif,
                action, pendingReplyIntent)
                .addRemoteInput(remoteInput).build();
    }


    /**
     * Shared builder for a single feed item. discardIntent may be null when the caller passed
     * data, and actions are added like first, then comment, which is the order the buttons appear.
     */
    private static Notification.Builder buildFeedNotification(Context context, PendingIntent contentIntent,
                                                              PendingIntent discardIntent, CharSequence contentText, String updateCountMessage, Notification.Action feedLikeAction,
                                                              Notification.Action feedCommentAction, int updateCount) {

        Notification.Builder builder = new Notification.Builder(context);
        builder.setDeleteIntent(discardIntent);
        try {
            // The colored text is used for ticker, content text and big text alike, so all three
            // show the same styling.
            contentText = FeedNotification.applyColor(contentText);

            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setColor(context.getResources().getColor(R.color.convo_blue))
                    .setTicker(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setShowWhen(true)
                    .setContentText(contentText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(contentText));

            if (feedLikeAction != null) {
                builder.addAction(feedLikeAction);
            }

            // A content title is set only before Android N, where the app name is shown this way.
            if (!OSUtils.isAndroidNOrLater())
                builder.setContentTitle(context.getString(R.string.app_name));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup("NOTIFICATION_GROUP_FEED");

            }

            if (feedCommentAction != null) {
                builder.addAction(feedCommentAction);
            }

            // A count of 0 or 1 leaves the number unset, so only real aggregates, for example 3
            // updates, show a badge number.
            if (updateCount > 1) {
                builder.setNumber(updateCount);
            }

            // Repeated updates of the same notification then stay silent after the first alert.
            builder.setOnlyAlertOnce(true);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return builder;
    }

    /**
     * Builds the explicit intent for the like service. Unlike getFeedItemLaunchIntent it also
     * carries "message" and "icon", but not "type", "receiver" or the sender fields.
     */
    private static Intent getFeedItemServiceIntent(Context context, Class<?> cls, FeedNotification feedNotification) {
        Intent feedLaunchIntent = new Intent(context, cls);
        feedLaunchIntent.putExtra("accountId", feedNotification.getAccountId());
        feedLaunchIntent.putExtra("feedID", feedNotification.getFeedId());
        feedLaunchIntent.putExtra("title", feedNotification.getContentTitle());
        feedLaunchIntent.putExtra("message", feedNotification.getContentText());
        feedLaunchIntent.putExtra("resourceID", feedNotification.getResourceId());
        feedLaunchIntent.putExtra("resourceType", feedNotification.getResourceType());
        feedLaunchIntent.putExtra("cid", feedNotification.getCommentId());
        feedLaunchIntent.putExtra("cb", feedNotification.getLastCommentedBy());
        feedLaunchIntent.putExtra("notificationId", feedNotification.getNotificationId());
        feedLaunchIntent.putExtra("icon", feedNotification.getLargeIconUrl());
        feedLaunchIntent.putExtra("notificationKey", feedNotification.getKey());
        feedLaunchIntent.putExtra("category", feedNotification.getCategory());

        feedLaunchIntent.setAction(feedNotification.getFeedId());//For making pending intent distinct for pending intents
        return feedLaunchIntent;
    }

    /**
     * Assumes the package declares a launcher activity; getLaunchIntentForPackage returns null
     * otherwise, and setFlags would then throw.
     */
    private static Intent getFeedLaunchIntent(Context context) {
        Intent feedLaunchIntent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        feedLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        return feedLaunchIntent;
    }

    /**
     * A null cls gives the launcher activity intent; NotificationService gives an explicit service
     * intent. Both carry the same extras, so the activity and the service read one set of keys.
     */
    private static Intent getFeedItemLaunchIntent(Context context, FeedNotification feedNotification, Class<NotificationService> cls) {
        //Based on class value it decide whether it intent is launch intent or service intent
        Intent feedLaunchIntent;
        if (cls == null)
            feedLaunchIntent = getFeedLaunchIntent(context);
        else
            feedLaunchIntent = new Intent(context, cls);

        feedLaunchIntent.putExtra("accountId", feedNotification.getAccountId());
        feedLaunchIntent.putExtra("feedID",
                feedNotification.getFeedId());
        feedLaunchIntent.putExtra("resourceID", feedNotification.getResourceId());
        feedLaunchIntent.putExtra("resourceType", feedNotification.getResourceType());
        feedLaunchIntent.putExtra("cid", feedNotification.getCommentId());
        feedLaunchIntent.putExtra("cb", feedNotification.getLastCommentedBy());
        feedLaunchIntent.putExtra("notificationId", feedNotification.getNotificationId());
        feedLaunchIntent.putExtra("notificationKey", feedNotification.getKey());
        feedLaunchIntent.putExtra("category", feedNotification.getCategory());
        feedLaunchIntent.putExtra("type", "feed");
        feedLaunchIntent.putExtra("receiver", "convo");
        feedLaunchIntent.putExtra("title", feedNotification.getContentTitle());
        feedLaunchIntent.putExtra("senderName", feedNotification.getLastSenderName());
        feedLaunchIntent.putExtra("senderEmail", feedNotification.getLastSenderEmail());

        feedLaunchIntent.setAction(feedNotification.getFeedId());//For making pending intent distinct for pending intents
        return feedLaunchIntent;
    }

    /**
     * Creates the discard PendingIntent for feed notifications; key and category may be null, and
     * feedID is put only when given.
     */
    private static PendingIntent getFeedNotificationDiscardIntent(Context context, String feedId, int notificationId, String key, String category) {
        Intent deleteIntent = new Intent(context, GCMIntentService.class);
        deleteIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        deleteIntent.putExtra("type", "feed");
        deleteIntent.putExtra("category", category);
        deleteIntent.putExtra("notificationId",
                notificationId);
        deleteIntent.putExtra("notificationKey",
                key);
        deleteIntent.putExtra("receiver",
                "convo");
        if (feedId != null) {
            deleteIntent.putExtra("feedID",
                    feedId);
        }
        deleteIntent.putExtra("action",
                "com.synodor.android.action.NOTIFICATION_DISCARDED");

        return PendingIntent.getService(context, getNextInt(), deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds a generic notification from raw push extras: "title" defaults to "Convo", "text"
     * falls back to "message", and "timestamp" defaults to now. A caller-supplied intent is used
     * as is; otherwise a launcher intent with feed routing is made here.
     */
    public static Notification.Builder buildDefaultNotification(Context context, Bundle bundle
            , Bundle trackData, Intent intent) {

        String title = bundle.getString("title", "Convo");
        String message = bundle.getString("message");

        String messageTxt = bundle.getString("text", message);
        String noteData = bundle.getString("noteData", null);
        String largeImageUrl = bundle.getString("icon");
        String bigPictureUrl = bundle.getString("image");
        Long timestamp = bundle.getLong("timestamp",
                System.currentTimeMillis());

        Notification.Builder builder = new Notification.Builder(context);
        try {
            Bitmap largeImage = null;
            // The large icon is fetched through BitmapUtil only when an "icon" URL is present.
            if (!TextUtils.isEmpty(largeImageUrl)) {
                largeImage = BitmapUtil.getLargeNotificationIcon(context,
                        largeImageUrl, null);
                builder.setLargeIcon(largeImage);
            }

            if (intent == null) {
                intent = getFeedLaunchIntent(context);
                intent.putExtra("resourceType","feed");

                // putExtras copies every tracking key onto the intent and replaces any key with
                // the same name, including "resourceType" set just above.
                if (trackData != null && !trackData.isEmpty()) {
                    intent.putExtras(trackData);
                }

                // When "noteData" is present the launcher intent becomes a plain-text ACTION_SEND
                // carrying that text, flagged as a special event notification.
                if (noteData != null) {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    intent.putExtra("specialEventNotification", true);
                    intent.putExtra(Intent.EXTRA_TEXT, noteData);
                }
            }

            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, getNextInt(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setColor(context.getResources().getColor(R.color.convo_blue))
                    .setTicker(message)
                    .setWhen(timestamp)
                    .setShowWhen(true)
                    .setContentTitle(title)
                    .setContentText(messageTxt)
                    .setDefaults(Notification.DEFAULT_ALL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                builder.setGroup("NOTIFICATION_GROUP_OTHERS");
            }

            if (TextUtils.isEmpty(bigPictureUrl)) {
                builder.setStyle(new Notification.BigTextStyle()
                        .bigText(messageTxt));

            } else {
                // The image is downloaded on the calling thread before the builder is returned, so
                // the call waits on the network.
                Bitmap bigPicture = null;
                try {
                    if (!TextUtils.isEmpty(bigPictureUrl)) {
                        URL url = new URL(bigPictureUrl);
                        URLConnection connection = url.openConnection();
                        InputStream input = null;
                        try {
                            input = connection.getInputStream();
                            bigPicture = BitmapFactory.decodeStream(input);
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                // decodeStream returns null for data it cannot decode, and a failed download also
                // leaves bigPicture null; both fall back to the big text style.
                if (bigPicture != null) {
                    // Passing the builder to this constructor attaches the style to it, so no
                    // setStyle call is needed here.
                    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder);
                    bigPictureStyle.setSummaryText(message);
                    bigPictureStyle.setBigContentTitle(title);
                    bigPictureStyle.bigPicture(bigPicture);

                } else {
                    builder.setStyle(new Notification.BigTextStyle()
                            .bigText(messageTxt));

                }
            }

            builder.setOnlyAlertOnce(true);

        } catch (Exception ex) {
            // An exception here, for example from the icon fetch, can leave the builder without a
            // content intent or text.
            Log.e(TAG, ex.getMessage(), ex);
        }

        return builder;
    }

}

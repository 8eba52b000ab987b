/*
 * Merges the per-chat ChatNotificationInbox objects into one group-summary notification. A map
 * keyed by the caller's key holds each chat once. A transient list holds the same objects sorted
 * by last message time, oldest first, and the rendering code reads it from the end to show the
 * newest chats. Because the list is transient, init must rebuild it from the map after
 * deserialisation.
 */
package com.synodor.android.model.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.synodor.android.R;
import com.synodor.android.util.OSUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatsNotificationInbox implements Serializable {

    private Map<String, ChatNotificationInbox> chatNotificationsMap = new HashMap<>();
    /**
     * Kept in step with the map by addChatNotification and rebuilt by init.
     */
    private transient List<ChatNotificationInbox> chatNotifications = new ArrayList<>();
    private int notificationId;
    private static final int INBOX_LIMIT = 7;

    /**
     * Caps the number of chats tracked and is also the point at which counts in the summary text
     * turn into "999+".
     */
    private static final int MAX_COUNT = 999;

    public ChatsNotificationInbox(int notificationId) {
        this.notificationId = notificationId;
    }

    public ChatsNotificationInbox() {}

    public ChatsNotificationInbox(Map<String, ChatNotificationInbox> data, int notificationId, String disableMessage) {
        this(notificationId);
        addAllChatNotifications(data, disableMessage);
    }

    /**
     * Sorts once after the whole batch instead of after each entry.
     */
    public void addAllChatNotifications(Map<String, ChatNotificationInbox> data, String disableMessage) {
        for (Map.Entry<String, ChatNotificationInbox> entry : data.entrySet()) {
            addChatNotification(entry.getKey(), entry.getValue(), false, disableMessage);
        }
        Collections.sort(chatNotifications);
    }

    /**
     * Once 999 chats are tracked, every further call is ignored, including updates to chats
     * already present. For an existing key, the stored object is cleared and re-initialised from
     * data, so it keeps its place in the map and list and data itself is not kept. Its
     * newItemCount still grows by one unless disableMessage is "1".
     */
    public void addChatNotification(String key, ChatNotificationInbox data, boolean shouldSort, String disableMessage) {
        if (chatNotifications.size() < MAX_COUNT) {
            ChatNotificationInbox previousData = chatNotificationsMap.get(key);
            if (previousData == null) {
                chatNotificationsMap.put(key, data);
                chatNotifications.add(data);
            } else {
                previousData.getMessages().clear();
                previousData.init(data.getNotificationId(), data.getChatId(), data.getTitle(),
                        data.getLatestMessage(), data.getIcon(), data.getLastSenderName(),
                        data.getLastSenderId(), data.getChatType(), data.getLastMessageId(), disableMessage);
            }
            if (shouldSort) {
                Collections.sort(chatNotifications);
            }
        }
    }

    public void makeNotification(Context context, Notification.Builder builder) {

        // getStyle must run before setContentText's summary is used, since it also sets the
        // group-summary flag and badge number on the same builder.
        builder.setStyle(getStyle(builder))
                .setContentText(getNewMessagesSummary());
        if (!OSUtils.isAndroidNOrLater()) {
            builder.setContentTitle(context.getString(R.string.app_name));
        }

    }

    private Notification.Style getStyle(Notification.Builder builder) {
        // With no chats, no style is returned and the builder is not marked as a group summary.
        if (chatNotifications.isEmpty()) {
            return null;
        } else {
            builder.setGroupSummary(true);
            Notification.InboxStyle style = new Notification.InboxStyle();
            ChatNotificationInbox notification;
            int chatSize = chatNotifications.size();


            //Add at most the 7 latest messages

            int limit = chatSize - INBOX_LIMIT;
            // Reads from the end of the oldest-first list, at most seven chats. For example, with
            // 10 chats the limit is 3, so indices 9 down to 3 are shown. Chats with an empty
            // latest message are skipped but still use up one of the seven slots.
            for (int i = chatSize - 1; i >= 0 && i >= limit; i--) {
                notification = chatNotifications.get(i);
                String latestMessage = notification.getLatestMessage();
                if (!TextUtils.isEmpty(latestMessage)) {
                    style.addLine(getFormatedMessage(latestMessage));
                }
            }


            long newItemCount = getNewMessagesCount();
            if (newItemCount > 1) {
                builder.setNumber((int) newItemCount);
            }

            long summaryLimit = Math.min(chatSize, INBOX_LIMIT);
            // Compares total pending messages with the lines shown. For example, three chats
            // holding 4, 2 and 1 messages give 7 - 3 = 4, so "4 more messages".
            long hiddenMessageCount = newItemCount - summaryLimit;

            if (hiddenMessageCount > 0) {
                style.setSummaryText(hiddenMessageCount + " more " + (hiddenMessageCount > 1 ? "messages" : "message"));
            }

            return style;
        }

    }

    private CharSequence getFormatedMessage(String message) {

        if (TextUtils.isEmpty(message)) {
            return message;
        }


        Spannable spannable = new SpannableString(message);
        if (message.contains(": ")) {
            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            // The span end is exclusive, so "Ann: hi" gives indexOf 3 and colours characters 0 to
            // 3, the name and its colon.
            int toIndex = message.indexOf(": ");
            spannable.setSpan(new ForegroundColorSpan(color), 0,
                    toIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private long getNewMessagesCount() {
        long count = 0;
        for (ChatNotificationInbox notification : chatNotifications) {
            count += notification.getNewItemCount();
        }
        return count;
    }

    private String getNewMessagesSummary() {
        long noOfMessageCount = 0;
        long chatsCount = 0;
        for (ChatNotificationInbox notification : chatNotifications) {
            noOfMessageCount += notification.getNewItemCount();
            chatsCount++;
        }

        // Counts of 999 or more are shown as "999+". For example, 5 messages in 2 chats give "5
        // new messages in 2 chats".
        String messageCountText = (noOfMessageCount < MAX_COUNT) ? "" + noOfMessageCount : (MAX_COUNT + "+");
        String chatsCountText = (chatsCount < MAX_COUNT) ? "" + chatsCount : (MAX_COUNT + "+");

        return messageCountText + " new " + (noOfMessageCount > 1 ? "messages" : "message")
                + " in " + chatsCountText + (chatsCount > 1 ? " chats" : " chat");
    }


    public int getNotificationId() {
        return notificationId;
    }


    /**
     * Only rebuilds when the map has entries; with an empty map the list is left as it is.
     */
    public synchronized void init() {
        if (chatNotificationsMap.size() > 0) {
            chatNotifications = new ArrayList<>();
            for (Map.Entry<String, ChatNotificationInbox> entry : chatNotificationsMap.entrySet()) {
                chatNotifications.add(entry.getValue());
            }
            Collections.sort(chatNotifications);

        }
    }
}

/*
 * Collects the pending notification messages of one chat and renders them onto an Android
 * Notification.Builder. Each addMessages call, including the one made by init, appends a
 * NotificationMessage to the queue, stamps lastMessageTime with the current clock and raises
 * newItemCount. makeNotification reads that state. With one pending message it uses a big-text
 * style; with more it uses an inbox style that groups consecutive lines by sender. Instances
 * compare by lastMessageTime, so a sorted list runs from oldest to newest activity.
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
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;

import java.io.Serializable;
import java.util.Queue;

import org.jivesoftware.smack.packet.Message;

public class ChatNotificationInbox implements Comparable<ChatNotificationInbox>, Serializable {


    private int notificationId;
    private String chatId;
    private String latestMessage;
    /**
     * Filled only through addMessages; makeInboxStyle casts it back to
     * NotificationCircularFifoQueue to read entries by index.
     */
    private Queue<NotificationMessage> messages = new NotificationCircularFifoQueue<>();
    /**
     * Counts every addMessages call on this instance; clearing the queue does not lower it.
     */
    private long newItemCount;
    private String title;
    private String icon;
    /**
     * Set from System.currentTimeMillis() when a message is added, not from the message itself;
     * drives compareTo.
     */
    private long lastMessageTime;

    private String lastSenderName;
    private String lastSenderId;
    private String chatType; //Group or chat
    private String lastMessageId;
    private String accountId; //Corresponding account id
    private static final String TAG = ChatNotificationInbox.class.getSimpleName();


    public ChatNotificationInbox() {}

    public ChatNotificationInbox(int notificationId, String chatId, String title, String latestMessage, String icon,
                                 String lastSenderName, String lastSenderId, String accountId, String chatType, String lastMessageId, String disableMessage) {
        super();
        this.accountId = accountId;
        // accountId is set here and not in init, so a later re-init keeps the account this inbox
        // was created for.
        init(notificationId, chatId, title, latestMessage, icon, lastSenderName, lastSenderId, chatType, lastMessageId, disableMessage);
    }

    /**
     * Re-initialises this inbox in place, which ChatsNotificationInbox uses to refresh an existing
     * chat without replacing the object. disableMessage must not be null, because equalsIgnoreCase
     * is called on it; when it equals "1" (any case), no message is added and latestMessage,
     * lastMessageTime and newItemCount keep their earlier values. Otherwise latestMessage must not
     * be null, or addMessages throws.
     */
    public void init(int notificationId, String chatId, String title, String latestMessage, String icon,
                     String lastSenderName, String lastSenderId, String chatType, String lastMessageId, String disableMessage) {

        this.notificationId = notificationId;
        this.chatId = chatId;
        this.title = title;
        // An empty or null sender name keeps the previous sender, so a system-style message does
        // not erase who spoke last.
        if (!TextUtils.isEmpty(lastSenderName)) {
            this.lastSenderName = lastSenderName;
            this.lastSenderId = lastSenderId;
        }
        this.chatType = chatType;
        this.lastMessageId = lastMessageId;

        if (!disableMessage.equalsIgnoreCase("1")) {
            addMessages(latestMessage, lastSenderName, lastMessageId);
        }

        this.icon = icon;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Queue<NotificationMessage> getMessages() {
        return messages;
    }

    /**
     * The timestamp is taken once and shared by the stored message and lastMessageTime, so both
     * agree exactly.
     */
    public void addMessages(String message, String senderName, String messageId) {
        if (message == null) {
            throw new NullPointerException("Message can not be null");
        }
        lastMessageTime = System.currentTimeMillis();
        messages.add(new NotificationMessage(message, senderName, lastMessageTime, messageId));
        this.latestMessage = message;
        newItemCount++;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(String latestMessage) {
        this.latestMessage = latestMessage;
    }

    public long getNewItemCount() {
        return newItemCount;
    }


    public String getLastSenderName() {
        return lastSenderName;
    }

    public void setLastSenderName(String lastSenderName) {
        this.lastSenderName = lastSenderName;
    }

    public String getLastSenderId() {
        return lastSenderId;
    }

    public void setLastSenderId(String lastSenderId) {
        this.lastSenderId = lastSenderId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }


    public void makeNotification(Context context, Notification.Builder builder) {

        // Content text is set here with the sender name coloured. On Android N and later, the
        // single-message chat case below replaces it with the text stripped of the name.
        builder.setTicker(latestMessage).setContentText(getFormatedMessage(latestMessage, lastSenderName)).
                setStyle(getStyle());

        if (!OSUtils.isAndroidNOrLater()) { //For below Android N
            builder.setContentTitle(context.getString(R.string.app_name));
        } else if (shouldShowSenderNameAsTitle()) {
            builder.setContentTitle(lastSenderName).setContentText(getMessageWithoutName(latestMessage, lastSenderName));
        } else if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        // A count of one is left unset, so the badge number only appears for two or more messages.
        if (newItemCount > 1) {
            builder.setNumber((int) newItemCount);
        }

    }

    private boolean shouldShowSenderNameAsTitle() {
        // True only for a one-to-one chat whose chatType equals the name of Smack's chat message
        // type, with exactly one pending message.
        return Message.Type.chat.toString().equals(chatType) && newItemCount == 1;
    }

    private Notification.Style getStyle() {
        if (newItemCount > 1) { //If more than one message is there then create an InboxStyle
            return makeInboxStyle();
        } else {
            return makeBigTextStyle();
        }
    }

    private Notification.Style makeBigTextStyle() {

        String message;
        if (OSUtils.isAndroidNOrLater()) {
            message = shouldShowSenderNameAsTitle() ? getMessageWithoutName(latestMessage, lastSenderName) :
                    latestMessage;
        } else {
            message = latestMessage;
        }

        Notification.BigTextStyle style = new Notification.BigTextStyle()
                .bigText(message);

        return style;
    }

    /**
     * Strips the name plus one following character, then trims. For example, "Ann: hi" with "Ann"
     * gives substring(4) = " hi", then "hi". A message that is only the name, or does not start
     * with it, is returned unchanged.
     */
    private String getMessageWithoutName(String message, String senderName) {
        if (!TextUtils.isEmpty(senderName) && message.startsWith(senderName) && message.length() > senderName.length()) {
            return message.substring(senderName.length() + 1).trim();
        } else {
            return message;
        }
    }

    /**
     * Walks the queue from the highest index down to 0. It records the last sender prefix written
     * in addedSearchLine. When the next line carries the same prefix, the prefix is cut off so
     * that a run from one sender shows the name once. A line with a new prefix is written with
     * that prefix coloured. Any exception while handling a line logs it and adds the raw text, so
     * a line is never lost.
     */
    private Notification.Style makeInboxStyle() {
        Notification.InboxStyle style = new Notification.InboxStyle();
        NotificationMessage notificationMessage;
        String pendingSearchLine, addedSearchLine = null;
        for (int i = messages.size() - 1; i >= 0; i--) {
            notificationMessage = ((NotificationCircularFifoQueue<NotificationMessage>) messages).get(i);
            pendingSearchLine = notificationMessage.message;
            String senderNameWithColon = null;
            try {

                if (!TextUtils.isEmpty(notificationMessage.senderName)) {
                    // The stored sender name wins; otherwise the text up to and including the
                    // first ": " is taken as the prefix, for example "Bob: " from "Bob: hello".
                    senderNameWithColon = notificationMessage.senderName + ": ";
                } else if (pendingSearchLine.contains(": ")) {
                    senderNameWithColon = pendingSearchLine.substring(0, pendingSearchLine.indexOf(": ") + 2);
                }

                if (TextUtils.isEmpty(senderNameWithColon)) {
                    style.addLine(pendingSearchLine);
                    continue;
                }
                // A prefix built from senderName may not begin the text. In that case startsWith
                // fails, and the line is added whole without colouring.
                if (senderNameWithColon.equals(addedSearchLine)) {
                    if (pendingSearchLine.startsWith(senderNameWithColon)) {
                        pendingSearchLine = pendingSearchLine.substring(senderNameWithColon.length(), pendingSearchLine.length());

                        //Crop the message if it has length > 40
                        int lastPosition = (messages.size() - 2);
                        // Only the entry at index size-2 is cropped. For example, with 5 messages,
                        // index 3 holding a 52-character body becomes its first 40 characters plus
                        // " ...".
                        if (messages.size() >= 2 && i == lastPosition && pendingSearchLine.length() > 40) {
                            int toIndex = 40;
                            pendingSearchLine = pendingSearchLine.substring(0, toIndex) + " ...";
                        }
                    }
                    style.addLine(pendingSearchLine);
                } else {
                    addedSearchLine = senderNameWithColon;
                    style.addLine(getFormatedMessage(pendingSearchLine, senderNameWithColon));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception while building InboxStyle notification.", e);
                style.addLine(pendingSearchLine);
            }
        }

        // Reports how many messages exceed seven. For example, newItemCount 10 gives "3 more
        // messages", and 8 gives "1 more message".
        if (newItemCount > 7) {
            long summaryTextCount = newItemCount - 7;
            style.setSummaryText(summaryTextCount + " more " + (summaryTextCount > 1 ? "messages" : "message"));
        }


        return style;

    }

    private Notification.MessagingStyle makeMessagingStyle() {
        //Display name used for messages sent by the logged in user
        Notification.MessagingStyle style = new Notification.MessagingStyle("You");
        if (!TextUtils.isEmpty(title)) {
            style.setConversationTitle(title);
        }
        int indexCounter = 0;
        for (NotificationMessage message : messages) {
            if (++indexCounter > 7) {
                break;
            }
            String msgString = message.message;
            try {

                String senderName = message.senderName;

                if (!TextUtils.isEmpty(senderName)) {
                    String senderNameWithColon = senderName + ": ";
                    if (msgString.startsWith(senderNameWithColon)) {
                        msgString = msgString.substring(senderNameWithColon.length(), msgString.length());
                    }
                }

                style.addMessage(msgString, message.messageTime, senderName);
            } catch (Exception e) {
                Log.e(TAG, "Exception while building MessagingStyle notification.", e);
            }
        }

        return style;
    }


    private CharSequence getFormatedMessage(String message, String senderName) {

        Spannable spannable = new SpannableString(message);
        // The check finds the name anywhere in the text, but the span always covers the first
        // senderName.length() characters. The colour is black from Lollipop on and white before
        // it.
        if (!TextUtils.isEmpty(senderName) && message.contains(senderName)) {
            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            spannable.setSpan(new ForegroundColorSpan(color), 0,
                    senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * Orders by lastMessageTime only, so two chats updated in the same millisecond compare equal.
     */
    @Override
    public int compareTo(ChatNotificationInbox that) {
        if (this.lastMessageTime < that.lastMessageTime) {
            return -1;
        } else if (this.lastMessageTime == that.lastMessageTime) {
            return 0;
        } else {
            return 1;
        }

    }

    public String getAccountId() {
        return accountId;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }


    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * ChatNotificationInbox, and serialising one also serialises that inbox.
     */
    public class NotificationMessage implements Serializable {
        private String message;
        private String senderName;
        private long messageTime;
        private String messageID;

        NotificationMessage(String message, String senderName, long messageTime, String messageID) {
            this.message = message;
            this.senderName = senderName;
            this.messageTime = messageTime;
            this.messageID = messageID;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessageID() {
            return messageID;
        }

        public void setMessageID(String messageID) {
            this.messageID = messageID;
        }
    }

}

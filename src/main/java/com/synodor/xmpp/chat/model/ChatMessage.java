/*
 * Models a single chat message or event, such as typing, an acknowledgement, an invite, a leave, a
 * title or icon change, or recording, for transport and display. Identity is messageId alone:
 * equals and hashCode read nothing else, so hash sets keep one message per id. A positive sequence
 * number marks the message as sent, which also ends retrying and clears the file's URL flag.
 * Display values are computed lazily and cached in fields: the HTML-parsed text, both formatted
 * timestamps and the emoji-only flag. Changing the text or the timestamp resets them. Most of
 * these caches are transient, so Java serialization and Gson skip them.
 */
package com.synodor.xmpp.chat.model;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.synodor.android.ConvoMain;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

public class ChatMessage implements Serializable, Cloneable {
    boolean isHiighlighted= false;

    /**
     * Each constant carries its wire name. fromString maps the known names back and anything else
     * to KMessageTypeUnknown, and toString returns the wire name.
     */
    public static enum MessageType {
        KMessageTypeTyping("typing"),
        KMessageTypeMessage("message"),
        KMessageTypeRecipientAck("recipient_ack"),
        KMessageTypeInvite("invite"),
        KMessageTypeLeft("leave"),
        KMessageTypeChatTitleUpdate("chat_title_update"),
        KMessageTypeChatIcon("chat_icon"),
        KMessageTypeRecording("recording"),
        KMessageTypeUnknown("unknown");

        private final String mMessageType;

        private MessageType(String type) {
            mMessageType = type;
        }

        public static MessageType fromString(String type) {
            MessageType messageType;
            // A switch on a null string throws NullPointerException, so type must be non-null.
            switch (type) {
                case "typing":
                    messageType = KMessageTypeTyping;
                    break;
                case "message":
                    messageType = KMessageTypeMessage;
                    break;
                case "recipient_ack":
                    messageType = KMessageTypeRecipientAck;
                    break;
                case "invite":
                    messageType = KMessageTypeInvite;
                    break;
                case "leave":
                    messageType = KMessageTypeLeft;
                    break;
                case "chat_title_update":
                    messageType = KMessageTypeChatTitleUpdate;
                    break;
                case "chat_icon":
                    messageType = KMessageTypeChatIcon;
                    break;
                case "recording":
                    messageType = KMessageTypeRecording;
                    break;
                default:
                    messageType = KMessageTypeUnknown;
                    break;
            }
            return messageType;
        }

        public String toString() {
            return mMessageType;
        }
    }

    private String messageId;
    private String senderId;
    private String messageText;
    /**
     * Boxed so that null stays distinct from true and false.
     */
    private Boolean isLastValidMessageInChunk = null;
    private Boolean isFirstValidMessageInChunk = null;

    @SerializedName("type")
    private MessageType messageType;

    /**
     * Cache for getHtmlParsedMessageText, cleared by setMessageText.
     */
    private transient Spanned htmlParsedMessageText = null;
    /**
     * Filled by parseTimestamp and reset by setTimestamp. Unlike the other display caches it is
     * not transient, so it is serialized with the message.
     */
    private String parsedTimestamp = null;
    private transient String parsedTimeStampForMessageDayWiseTime = null;
    private transient String videoCallUrl;
    private String is_deleted = "0";
    private transient String invitationString = null;
    private ConvoCallInfo mConvoCallInfo = null;

    private String fileIds;
    private String senderDevice;

    private boolean skipNotification;

    private boolean skipUnreadCount;

    /**
     * Counts only while unsent: isRetrying also requires sequenceNumber 0, and a positive
     * setSequenceNumber clears it.
     */
    private transient boolean isRetrying;

    private long timestamp;

    private long sequenceNumber;

    /**
     * Any value above 0 marks a system message; the seven-argument constructor parses it from
     * text.
     */
    private int systemMessage;

    private Map<String, String> invitees;

    private int chatIcon;

    private boolean isChecked = false;

    /**
     * Boxed and starting as false, though setIs_played can store null.
     */
    private Boolean is_played = false ;

    private MessageFileInfo fileInfo;

    private transient List<ChatParticipant> seenParticipantsList;

    private transient boolean isEmojiOnlyMessage;

    /**
     * Copies the id, sender, text, type, both numeric times, device, file ids and system code.
     * fileInfo is shared by reference, and flags, invitees, call info, chat id, the linked message
     * and all caches keep their defaults.
     */
    public ChatMessage(ChatMessage message) {
        messageId = message.messageId;
        senderId = message.senderId;
        messageText = message.messageText;
        messageType = message.messageType;
        timestamp = message.timestamp;
        sequenceNumber = message.sequenceNumber;
        senderDevice = message.senderDevice;
        fileIds = message.fileIds;
        fileInfo = message.fileInfo;
        systemMessage = message.systemMessage;
    }

    /**
     * systemMessage arrives as text: null or empty gives 0, "2" gives 2, and unparsable input such
     * as "abc" falls back to 0.
     */
    public ChatMessage(String messageId, String senderId, String messageText, MessageType type, long timestamp, long sequenceNumber, String systemMessage) {
        this.messageId = messageId;
        this.senderId = senderId;
        this.messageText = messageText;
        this.messageType = type;
        this.timestamp = timestamp;
        this.sequenceNumber = sequenceNumber;
        this.systemMessage = 0;
        if (!TextUtils.isEmpty(systemMessage)) {
            try {
                this.systemMessage = Integer.valueOf(systemMessage);
            } catch (NumberFormatException e) {
                this.systemMessage = 0;
            }
        }
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    /** The tag of the message's row in the chat list: its message id. */
    public String getRowId() {
        return messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
        // Clearing the cache makes the next getHtmlParsedMessageText parse the new text instead of
        // returning the old one.
        htmlParsedMessageText = null;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public boolean isTypeInvite() {
        return messageType == MessageType.KMessageTypeInvite;
    }

    public boolean isTypeLeft() {
        return messageType == MessageType.KMessageTypeLeft;
    }

    public boolean isTypeChatIcon() {
        return messageType == MessageType.KMessageTypeChatIcon;
    }

    public boolean isTypeChatTitleUpdate() {
        return messageType == MessageType.KMessageTypeChatTitleUpdate;
    }

    public boolean isTypeMessage() {
        return messageType == MessageType.KMessageTypeMessage;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        // Both display strings are cleared and then rebuilt at once, so they always reflect the
        // new timestamp.
        parsedTimeStampForMessageDayWiseTime = null;
        parsedTimestamp = null;
        parseTimestamp();
        parseTimeStampForMessageDayWiseTime();
    }

    /**
     * A sequence number of 0, the unsent state, is also the state isRetrying checks.
     */
    public boolean isSent() {
        return sequenceNumber > 0;
    }

    /**
     * Returns the same field as getTimestamp.
     */
    public long getClientTimestamp() {
        return timestamp;
    }

    public boolean isSkipNotification() {
        return skipNotification;
    }

    public void setSkipNotification(boolean skipNotification) {
        this.skipNotification = skipNotification;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * A positive value ends retrying and marks any attached file as not a URL file; 0 or a
     * negative value leaves both unchanged.
     */
    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        if (sequenceNumber > 0) {
            isRetrying = false;
            if (fileInfo != null) {
                fileInfo.setIsUrlFile(false);
            }
        }
    }

    public Map<String, String> getInvitees() {
        return invitees;
    }

    public void setInvitees(Map<String, String> invitees) {
        this.invitees = invitees;
    }

    public String getSenderDevice() {
        return senderDevice;
    }

    public void setSenderDevice(String senderDevice) {
        this.senderDevice = senderDevice;
    }

    public String getFileIds() {
        return fileIds;
    }

    public void setFileIds(String fileIds) {
        this.fileIds = fileIds;
    }

    public void setSkipUnreadCount(boolean skipUnreadCount) {
        this.skipUnreadCount = skipUnreadCount;
    }

    /**
     * Returns the skipUnreadCount flag under another name.
     */
    public boolean byPassChatIncrement() {
        return skipUnreadCount;
    }

    public boolean isRetrying() {
        // setRetrying(true) has no visible effect once a sequence number has been assigned.
        return isRetrying && (sequenceNumber == 0);
    }

    public void setRetrying(boolean retrying) {
        this.isRetrying = retrying;
    }

    public boolean isSystem() {
        // Any positive code counts; 0, the default and the fallback for bad input, means an
        // ordinary message.
        return systemMessage > 0;
    }

    public int getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(int systemMessage) {
        this.systemMessage = systemMessage;
    }

    /**
     * Only messageId is compared, so two objects with the same id are equal whatever their text or
     * timestamp. messageId must be non-null here and in hashCode, since both dereference it.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof ChatMessage)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        ChatMessage message = (ChatMessage) object;
        return messageId.equals(message.messageId);
    }

    @Override
    public int hashCode() {
        return messageId.hashCode();
    }

    @Override
    public String toString() {
        // Includes only the id, sender, text, type, times, device and file ids.
        StringBuffer buffer = new StringBuffer();

        buffer.append("ChatMessage{");

        buffer.append("messageId=");
        buffer.append('\'');
        buffer.append(messageId);
        buffer.append('\'');

        buffer.append(", senderId=");
        buffer.append('\'');
        buffer.append(senderId);
        buffer.append('\'');

        buffer.append(", messageText=");
        buffer.append('\'');
        buffer.append(messageText);
        buffer.append('\'');

        buffer.append(", messageType=");
        buffer.append(messageType);

        buffer.append(", timestamp=");
        buffer.append(timestamp);

        buffer.append(", sequenceNumber=");
        buffer.append(sequenceNumber);

        buffer.append(", senderDevice=");
        buffer.append('\'');
        buffer.append(senderDevice);
        buffer.append('\'');

        buffer.append(", fileIds=");
        buffer.append('\'');
        buffer.append(fileIds);
        buffer.append('\'');

        buffer.append('}');
        return buffer.toString();
    }

    public MessageFileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(MessageFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public Boolean isLastValidMessageInChunk() {
        return isLastValidMessageInChunk;
    }

    public void setIsLastValidMessageInChunk(Boolean isLastValidMessageInChunk) {
        this.isLastValidMessageInChunk = isLastValidMessageInChunk;
    }

    public Boolean isFirstValidMessageInChunk() {
        return isFirstValidMessageInChunk;
    }

    public void setIsFirstValidMessageInChunk(Boolean isFirstValidMessageInChunk) {
        this.isFirstValidMessageInChunk = isFirstValidMessageInChunk;
    }

    /**
     * Parses once per cached value. The text is unescaped and turned into a Spanned with
     * Html.fromHtml. System messages then keep only their links on a plain copy with underlines
     * stripped, and all other messages go through linkifyHtml with the app context.
     */
    public void htmlParseMessageText() {
        if (htmlParsedMessageText == null) {
            Spanned parsedText = Html.fromHtml(HtmlParserUtil.getUnEscapedString(getMessageText()));
            if (isSystem()) {
                Spannable spannable = new SpannableString(parsedText.toString());
                // Rebuilding from plain text drops all other HTML styling; each URLSpan is
                // reattached at its original start and end offsets.
                URLSpan[] spans = parsedText.getSpans(0, parsedText.length(), URLSpan.class);
                for (URLSpan span : spans) {
                    spannable.setSpan(new URLSpan(span.getURL()), parsedText.getSpanStart(span), parsedText.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                URLSpanNoUnderline.stripUnderlines(spannable);
                htmlParsedMessageText = spannable;
            } else {
                htmlParsedMessageText = HtmlParserUtil.linkifyHtml(ConvoMain.context, parsedText, false, true);
            }
        }
    }

    /**
     * Sets the emoji-only flag when the parsed text is at most 70 chars and only whitespace
     * remains after every non-ASCII char is removed. For example, two emoji and a space qualify,
     * while "hi" plus an emoji does not because "hi" remains. Empty text also counts as
     * emoji-only.
     */
    public void updateEmojiOnlyMessage(){
        Spanned message = getHtmlParsedMessageText();
        boolean emojiOnlyMessage = false;

        String trimmedText = message.toString();
        if(trimmedText.length() <= 70) {
            // The flags do not change what this class matches: any char outside 0x00–0x7F is
            // removed. An emoji stored as a surrogate pair is two such chars, so it counts as 2
            // toward the 70-char limit.
            Pattern pattern = Pattern.compile("[^\\x00-\\x7F]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            String afterCleaning = pattern.matcher(trimmedText).replaceAll("");

            if (afterCleaning == null || afterCleaning.trim().length() == 0) {
                emojiOnlyMessage = true;
            }
        }

        setEmojiOnlyMessage(emojiOnlyMessage);
    }

    public Spanned getHtmlParsedMessageText() {
        htmlParseMessageText();
        return htmlParsedMessageText;
    }

    /**
     * Formats only while the cache is empty; setTimestamp clears it first so a new time is picked
     * up.
     */
    public void parseTimestamp() {
        if (parsedTimestamp == null) {
            parsedTimestamp = TimeUtils.getMsgTimeFormat(getTimestamp());
        }
    }

    /**
     * Returns null until parseTimestamp or setTimestamp has run.
     */
    public String getParsedTimestamp() {
        return parsedTimestamp;
    }

    public void parseTimeStampForMessageDayWiseTime() {
        if (parsedTimeStampForMessageDayWiseTime == null) {
            parsedTimeStampForMessageDayWiseTime = TimeUtils.getTimeStampForMessageDayWiseTime(getTimestamp());
        }
    }

    /**
     * The cached labels "Today" and "Yesterday" go stale as days pass, so they are recomputed on
     * every call; any other cached label is returned unchanged.
     */
    public String getParsedTimeStampForMessageDayWiseTime() {
        if ("Today".equals(parsedTimeStampForMessageDayWiseTime) || "Yesterday".equals(parsedTimeStampForMessageDayWiseTime)) {
            parsedTimeStampForMessageDayWiseTime = null;
            parseTimeStampForMessageDayWiseTime();
        }
        return parsedTimeStampForMessageDayWiseTime;
    }

    public String getInvitationString() {
        return invitationString;
    }

    public void setInvitationString(String invitationString) {
        this.invitationString = invitationString;
    }

    /**
     * Same result as isTypeMessage.
     */
    public boolean isMessage() {
        return isTypeMessage();
    }

    public void setVideoCallUrl(String videoCallUrl) {
        this.videoCallUrl = videoCallUrl;
    }

    public String getVideoCallUrl() {
        return videoCallUrl;
    }

    public void setChatIcon(int icon) {
        chatIcon = icon;
    }

    public int getChatIcon() {
        return chatIcon;
    }

    public void setCallInfo(ConvoCallInfo callInfo) {
        mConvoCallInfo = callInfo;
    }

    public ConvoCallInfo getCallInfo() {
        return mConvoCallInfo;
    }

    public boolean getisChecked() {
        return isChecked;
    }

    public void setisChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIs_played(Boolean is_played) {
        this.is_played = is_played;
    }

    public Boolean getIs_played() {
        return is_played;
    }

    public List<ChatParticipant> getSeenParticipantsList() {
        return seenParticipantsList;
    }

    public void setSeenParticipantsList(List<ChatParticipant> seenParticipantsList) {
        this.seenParticipantsList = seenParticipantsList;
    }

    public boolean isEmojiOnlyMessage() {
        return isEmojiOnlyMessage;
    }

    public void setEmojiOnlyMessage(boolean emojiOnlyMessage) {
        isEmojiOnlyMessage = emojiOnlyMessage;
    }

    private String chatId;

    private Message.Type chatType;

    public ChatMessage getLinked_message() {
        return linked_message;
    }

    public void setLinked_message(ChatMessage linked_message) {
        this.linked_message = linked_message;
    }

    private ChatMessage linked_message;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public Message.Type getChatType() {
        return chatType;
    }

    public void setChatType(Message.Type chatType) {
        this.chatType = chatType;
    }

    public boolean isHiighlighted() {
        return isHiighlighted;
    }

    public void setHiighlighted(boolean iodHiighlighted) {
        this.isHiighlighted = iodHiighlighted;
    }

    private String deletedText;

    public String getDeletedText() {
        return deletedText;
    }

    public void setDeletedText(String deletedText) {
        this.deletedText = deletedText;
    }

    private boolean removeFromDeleteList;

    public boolean isRemoveFromDeleteList() {
        return removeFromDeleteList;
    }

    public void setRemoveFromDeleteList(boolean removeFromDeleteList) {
        this.removeFromDeleteList = removeFromDeleteList;
    }
}

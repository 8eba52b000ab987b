/*
 * Holds the attributes of a Convo chat message and writes them as one empty convo-message element
 * with no children. The setters fill plain fields, and toXML writes each optional attribute only
 * when it has a value: null strings, a zero timestamp, a negative chat icon version and a false
 * is_played are left out. message_type is written when set, and sequence_number only for
 * recipient_ack and voice_ack. chatType and unreadCount are held on the object, but toXML does not
 * write them.
 */
package com.synodor.xmpp.smack.extension;

import android.text.TextUtils;

import com.synodor.xmpp.chat.model.Chat;

import java.io.Serializable;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Represents a Convo message extension, written as an empty convo-message element
 * whose attributes carry the chat id, names, timestamp and message type.
 */
public class ConvoMessageExtension implements ExtensionElement, Serializable {

    public static final String XMLNS = "http://synodor.com/xmpp/chat/message";
    public static final String ELEMENT_NAME = "convo-message";
    public static final String ELEMENT_DATA = "data";
    public static final String ATT_FOR = "for_user_id";
    public static final String ATT_CHAT_ID = "chat_id";
    public static final String ATT_FOR_NAME = "for_name";
    public static final String ATT_FROM_NAME = "from_name";
    public static final String ATT_ACTION = "action";
    public static final String ATT_IS_SYSTEM = "is_system_message";
    public static final String ATT_TIMESTAMP = "timestamp";
    public static final String ATT_UNREAD_COUNT = "unread_count";
    public static final String ATT_CHAT_ICON = "chat_icon_version";
    public static final String ATT_MESSAGE_TYPE = "message_type";
    public static final String ATT_SEQUENCE_NUMBER = "sequence_number";
    public static final String ATT_CHAT_type = "type";
    public static final String ATT_IS_PLAYED = "is_played";
    public static final String ATT_IS_DELETED = "is_deleted";

    /**
     * The constant names are the wire values: toString gives the name that toXML writes, and
     * fromString maps it back.
     */
    public enum MessageType {
        message,
        invite,
        leave,
        recipient_ack,
        composing,
        message_retry,
        chat_title_update,
        chat_icon,
        recording,
        voice_ack,
        unknown;

        /**
         * Matches exactly and with case; unknown names give unknown, while a null argument is not
         * caught and makes Enum.valueOf throw NullPointerException.
         */
        public static MessageType fromString(String type) {
            try {
                return valueOf(type);
            } catch (IllegalArgumentException e) {
                return unknown;
            }
        }
    }


    private String chatId;
    private String fromName;
    private MessageType messageType;
    private long timestamp;
    private String forName;
    private String forUser;
    /**
     * is_system_message and is_deleted are held as strings and written exactly as given, not as
     * booleans.
     */
    private String isSystem;
    private String action;
    private long sequenceNumber;
    private Chat.ChatType chatType;
    private String is_deleted;
    private boolean is_played;

    public  ConvoMessageExtension(){}
    // Chat icon version; -1 means no version and is left out of the XML.
    private int chatIcon = -1;
    private int unreadCount;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public boolean getIs_played() {
        return is_played;
    }

    public void setIs_played(boolean is_played) {
        this.is_played = is_played;
    }

    public int getChatIcon() {
        return chatIcon;
    }

    public void setChatIcon(int chatIcon) {
        this.chatIcon = chatIcon;
    }

    @Override
    public String toXML() {
        XmlStringBuilder sb = new XmlStringBuilder();
        // halfOpenElement returns the same builder, so sbm and sb are one object, and the later sb
        // calls keep adding attributes to the same open tag. chat_id goes through attribute, not
        // optAttribute, so a null value does not cause it to be skipped the way the optional
        // attributes are.
        XmlStringBuilder sbm = sb.halfOpenElement(ELEMENT_NAME)
                .xmlnsAttribute(XMLNS)
                .attribute(ATT_CHAT_ID, chatId)
                .optAttribute(ATT_IS_DELETED, is_deleted)
                .optAttribute(ATT_FROM_NAME, fromName)
                .optAttribute(ATT_TIMESTAMP,
                        timestamp == 0 ? null : Long.toString(timestamp))
                .optAttribute(ATT_FOR, forUser)
                .optAttribute(ATT_ACTION, action)
                .optAttribute(ATT_IS_SYSTEM, isSystem)
                .optIntAttribute(ATT_CHAT_ICON, chatIcon)
                .optAttribute(ATT_FOR_NAME, forName)
                .optBooleanAttribute(ATT_IS_PLAYED, is_played);


        // With messageType voice_ack and sequenceNumber 42 this adds message_type="voice_ack"
        // sequence_number="42"; with message it adds only message_type, and with a null type it
        // adds neither.
        if (messageType != null) {
            sb.optAttribute(ATT_MESSAGE_TYPE, messageType.toString());
            if (messageType.equals(MessageType.recipient_ack)) {
                sb.optAttribute(ATT_SEQUENCE_NUMBER, Long.toString(sequenceNumber));
            } else if (messageType.equals(MessageType.voice_ack)) {
                sb.optAttribute(ATT_SEQUENCE_NUMBER, Long.toString(sequenceNumber));
            }
        }

        // Every attribute must be added before closeEmptyElement, which ends the tag with />.
        sb.closeEmptyElement();
        return sb.toString();
    }

    /**
     * Appends name="value" without escaping; a value that is null or empty, as TextUtils.isEmpty
     * judges it, writes nothing at all.
     */
    private static void appendAttribute(StringBuilder stringBuilder, String name, String value) {

        if (TextUtils.isEmpty(value)) {
            return;
        }
        stringBuilder.append(" ");
        stringBuilder.append(name);
        stringBuilder.append("=\"");
        stringBuilder.append(value);
        stringBuilder.append("\" ");
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * Return the XML element name of the extension sub-document
     *
     * @return the XML element name of the extension sub-document.
     */
    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Return the XML namespace of the extension sub-document
     *
     * @return the XML namespace of the extension sub-document.
     */
    @Override
    public String getNamespace() {
        return XMLNS;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * A timestamp of 0, the default, counts as unset and is left out of the XML.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getForName() {
        return forName;
    }

    public void setForName(String forName) {
        this.forName = forName;
    }

    public String getForUser() {
        return forUser;
    }

    public void setForUser(String forUser) {
        this.forUser = forUser;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * The sequence number is written only for recipient_ack and voice_ack messages.
     */
    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSystem() {
        return isSystem;
    }

    public void setSystem(String system) {
        this.isSystem = system;
    }

    public Chat.ChatType getChatType() {
        return chatType;
    }

    public void setChatType(Chat.ChatType chatType) {
        this.chatType = chatType;
    }
}

/*
 * Builds a get IQ whose query child reports chat state in one of two shapes, picked by the
 * namespace given at construction: a heart beat or a recent-chats request. Callers fill the
 * chat-id-to-sequence-number map, the status-update chat list and an optional index range before
 * sending. getIQChildElementBuilder then writes them as chat elements, and wraps them in chats and
 * chats-for-status-update sections only for recent chats. The chats list and the unread count are
 * held but never written into the XML.
 */
package com.synodor.xmpp.smack.packet;

import com.synodor.xmpp.chat.model.Chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

/**
 * Heart beat or recent chats query, carrying the known chat ids with their sequence numbers
 * and, for recent chats, the chats that need a status update.
 */
public class IQHeartBeat extends IQ implements Serializable {
    public static final String NAMESPACE_HEART_BEAT = "convo:chat:heartbeat";
    public static final String NAMESPACE_RECENT_CHATS = "convo:chat:history:recent:chats";
    public static final String ELEMENT = "query";

    private long lastTimestamp;
    private int unreadChatsCount;
    private boolean basicInfo;
    /**
     * Keyed by chat id, so adding the same id twice keeps only the last sequence number; HashMap
     * keeps no order, so chat elements may come out in any order.
     */
    Map<String, Long> chatIdToSequenceNumber = new HashMap<>();
    List<Chat> chats = new ArrayList<>();
    /**
     * Written only for recent-chats requests, and only each chat's id is sent.
     */
    List<Chat> chatsWithStatusUpdate = new ArrayList<>();

    /**
     * Set by the constructors from the namespace; it decides whether the chats wrapper and the
     * status-update section are written.
     */
    public RequestType requestType;

    public IQHeartBeat() {
        super(ELEMENT, NAMESPACE_HEART_BEAT);
        this.requestType = RequestType.HEART_BEAT;
        setType(Type.get);
    }

    public IQHeartBeat(String namespace) {
        super(ELEMENT, namespace);
        // Any namespace other than the heart beat one, not only the recent-chats one, gives
        // RECENT_CHATS.
        if (namespace.equals(NAMESPACE_HEART_BEAT)) {
            this.requestType = RequestType.HEART_BEAT;
        } else {
            this.requestType = RequestType.RECENT_CHATS;
        }
        setType(Type.get);
    }

    public List<Chat> getChats() {
        return chats;
    }

    /**
     * Keeps the caller's list by reference, so later addChat calls add to that list, and passing
     * null makes addChat throw NullPointerException.
     */
    public void setChats(List<Chat> chats) {
        this.chats = chats;
    }

    public List<Chat> getChatsWithStatusUpdate() {
        return chatsWithStatusUpdate;
    }

    public void setChatsWithStatusUpdate(List<Chat> chatsWithStatusUpdate) {
        this.chatsWithStatusUpdate = chatsWithStatusUpdate;
    }

    public void addChat(Chat chat) {
        chats.add(chat);
    }

    public void addChatWithStatusUpdate(Chat chat) {
        chatsWithStatusUpdate.add(chat);
    }

    public void addChatIdAndSequenceNumber(String chatId, Long sequence_number) {
        chatIdToSequenceNumber.put(chatId, sequence_number);
    }

    public IQHeartBeat(String namespace, String to) {
        this(namespace);
        setTo(to);
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public IQHeartBeat setLastTimestamp(long timestamp) {
        this.lastTimestamp = timestamp;
        return this;
    }

    public int getUnreadChatsCount() {
        return unreadChatsCount;
    }

    public void setUnreadChatsCount(int unreadChatsCount) {
        this.unreadChatsCount = unreadChatsCount;
    }

    public boolean hasBasicInfo() {
        return basicInfo;
    }

    public IQHeartBeat setBasicInfo(boolean basicInfo) {
        this.basicInfo = basicInfo;
        return this;
    }

    /**
     * Paging bounds; both stay 0 unless setRange is called, and 0 means no range element is sent.
     */
    private int fromIndex;
    private int toIndex;

    public void setRange(int fromIndex, int toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    /**
     * Writes the same attributes and chat elements as getIQChildElementBuilder as a raw string
     * that starts with the attributes and the closing bracket of the query tag, so the caller must
     * supply the tag name; it never writes the range element.
     */
    @Deprecated
    public String buildXML() {

        StringBuilder sb = new StringBuilder();

        boolean isRecentChats = requestType == RequestType.RECENT_CHATS;
        sb.append(" " + Attribute.LAST_TIMESTAMP + "='");
        sb.append(lastTimestamp).append("'");
        sb.append(" " + Attribute.BASIC_INFO + "='");
        sb.append(basicInfo).append("'");
        sb.append(" >");

        if (isRecentChats) {
            sb.append("<" + Tag.CHATS + ">");
        }
        for (Map.Entry<String, Long> idAndSequenceNumber : chatIdToSequenceNumber.entrySet()) {
            sb.append("<" + Tag.CHAT + " " + Attribute.ID + "='");
            sb.append(idAndSequenceNumber.getKey()).append("'");
            sb.append(" " + Attribute.SEQUENCE_NUMBER + "='");
            sb.append(idAndSequenceNumber.getValue()).append("'");
            sb.append(" />");
        }
        if (isRecentChats) {
            sb.append("</" + Tag.CHATS + ">");

            sb.append("<" + Tag.CHATS_FOR_STATUS_UPDATE + ">");

            for (Chat chat : chatsWithStatusUpdate) {
                sb.append("<" + Tag.CHAT + " " + Attribute.ID + "='");
                sb.append(chat.getChatId()).append("'");

                sb.append(" />");
            }
            sb.append("</" + Tag.CHATS_FOR_STATUS_UPDATE + ">");
        }

        return sb.toString();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        boolean isRecentChats = requestType == RequestType.RECENT_CHATS;

        // The attributes must come before rightAngleBracket closes the query start tag; e.g.
        // lastTimestamp 0 and basicInfo false give last_timestamp='0' basic_info='false'.
        xml.attribute(Attribute.LAST_TIMESTAMP, String.valueOf(lastTimestamp))
                .attribute(Attribute.BASIC_INFO, String.valueOf(basicInfo))
                .rightAngleBracket();

        if (isRecentChats) {
            xml.halfOpenElement(Tag.CHATS).rightAngleBracket();
        }
        // For a heart beat these chat elements sit directly under query, and for recent chats they
        // sit inside chats.
        for (Map.Entry<String, Long> idAndSequenceNumber : chatIdToSequenceNumber.entrySet()) {
            xml.halfOpenElement(Tag.CHAT)
                    .attribute(Attribute.ID, idAndSequenceNumber.getKey())
                    .attribute(Attribute.SEQUENCE_NUMBER, String.valueOf(idAndSequenceNumber.getValue()))
                    .closeEmptyElement();
        }
        if (isRecentChats) {

            // Closes chats before opening the status-update section, so the two sections are
            // siblings.
            xml.closeElement(Tag.CHATS);
            xml.halfOpenElement(Tag.CHATS_FOR_STATUS_UPDATE).rightAngleBracket();

            for (Chat chat : chatsWithStatusUpdate) {
                xml.halfOpenElement(Tag.CHAT)
                        .attribute(Attribute.ID, chat.getChatId())
                        .closeEmptyElement();

            }
            xml.closeElement(Tag.CHATS_FOR_STATUS_UPDATE);
        }

        // Both bounds must be positive; e.g. setRange(0, 20) sends no range, while setRange(1, 20)
        // sends from_index='1' to_index='20'.
        if (fromIndex > 0 && toIndex > 0) {
            xml.element(new RangeElement(fromIndex, toIndex));
        }

        return xml;
    }

    public enum RequestType {
        RECENT_CHATS,
        HEART_BEAT
    }

    /**
     * Meant for logging; chatsWithStatusUpdate, requestType and the range are left out.
     */
    @Override
    public String toString() {
        return "IQHeartBeat{" +
                "lastTimestamp=" + lastTimestamp +
                ", unreadChatsCount=" + unreadChatsCount +
                ", basicInfo=" + basicInfo +
                ", chatIdToSequenceNumber=" + chatIdToSequenceNumber +
                ", chats=" + chats +
                '}';
    }

    /**
     * Element-name constants only; because the class is abstract and its constructor private, it
     * can't be created or extended outside IQHeartBeat.
     */
    public abstract class Tag {
        public static final String CHATS = "chats";
        public static final String CHAT = "chat";
        public static final String CHATS_FOR_STATUS_UPDATE = "chats-for-status-update";
        public static final String BASIC_INFO = "basic-info";
        public static final String RANGE = "range";

        private Tag() {
        }
    }

    /**
     * Attribute names use underscores, while the element names in Tag use hyphens.
     */
    public abstract class Attribute {
        public static final String ID = "id";
        public static final String LAST_TIMESTAMP = "last_timestamp";
        public static final String BASIC_INFO = "basic_info";
        public static final String SEQUENCE_NUMBER = "sequence_number";

        private Attribute() {
        }
    }

    /**
     * A stricter test than the one used when serializing: setRange(1, 20) writes a range but is
     * not a load-more request, while setRange(21, 40) is one.
     */
    public boolean isLoadMoreRequest() {
        return fromIndex > 1 && toIndex > 1;
    }
}

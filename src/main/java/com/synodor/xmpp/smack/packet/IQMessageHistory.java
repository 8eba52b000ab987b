/*
 * Builds an IQ asking for one chat's message history, written as a chat element that holds exactly
 * one range. The caller sets the chat id and either an index range or a sequence-number range;
 * leaving both indexes at 0 picks the sequence-number form. The messages list is held with the
 * request but never written.
 */
package com.synodor.xmpp.smack.packet;

import com.synodor.xmpp.chat.model.ChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Request for the message history of a chat, by index range or by sequence number range.
 */
public class IQMessageHistory extends IQ implements Serializable {
    public static final String NAMESPACE = "convo:chat:history:messages";
    public static final String ELEMENT = "query";
    private final String CHAT = "chat";
    private final String RANGE = "range";
    private int fromIndex;
    private int toIndex;
    private long fromSequenceNumber;
    private long toSequenceNumber;
    private String chatId;
    private List<ChatMessage> messages = new ArrayList<>();

    public IQMessageHistory() {
        super(ELEMENT, NAMESPACE);
    }

    /**
     * Only this constructor sets the get type and the recipient; the no-argument one leaves the
     * type as IQ sets it.
     */
    public IQMessageHistory(String to) {
        this();
        setTo(to);
        setType(Type.get);
    }

    private String buildXML() {

        StringBuilder sb = new StringBuilder();

        sb.append("<" + CHAT + " id='");
        // The chat id is XML-escaped because it goes inside a quoted attribute.
        sb.append(StringUtils.escapeForXML(chatId)).append("'");
        sb.append(" >");

        // The index range wins when either index is non-zero; e.g. fromIndex 0 and toIndex 30
        // write from_index='0' to_index='30' and ignore the sequence numbers, while 0 and 0 write
        // from_sequence_number and to_sequence_number.
        if (fromIndex == 0 && toIndex == 0) {
            sb.append("<" + RANGE + " from_sequence_number='");
            sb.append(fromSequenceNumber).append("'");
            sb.append(" to_sequence_number='");
            sb.append(toSequenceNumber).append("'");
            sb.append(" />");
        } else {
            // Appends straight into sb, so the returned string isn't needed.
            new RangeElement(fromIndex, toIndex).toXML(sb);
        }

        sb.append("</" + CHAT + ">");

        return sb.toString();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		// Closes the query start tag before appending the prebuilt chat element, since query
		// carries no attributes.
		xml.rightAngleBracket();
        xml.append(buildXML());

        return xml;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }

    public long getFromSequenceNumber() {
        return fromSequenceNumber;
    }

    public void setFromSequenceNumber(long fromSequenceNumber) {
        this.fromSequenceNumber = fromSequenceNumber;
    }

    public long getToSequenceNumber() {
        return toSequenceNumber;
    }

    public void setToSequenceNumber(long toSequenceNumber) {
        this.toSequenceNumber = toSequenceNumber;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "IQMessageHistory{" +
                "fromIndex=" + fromIndex +
                ", toIndex=" + toIndex +
                ", fromSequenceNumber=" + fromSequenceNumber +
                ", toSequenceNumber=" + toSequenceNumber +
                ", chatId='" + chatId + '\'' +
                ", messages=" + messages +
                '}';
    }
}

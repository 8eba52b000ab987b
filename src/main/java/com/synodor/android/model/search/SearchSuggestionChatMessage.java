/*
 * Holds one chat message returned as a search suggestion, filled from JSON by Gson through the
 * @SerializedName keys and read back through plain getters and setters. Most fields map to
 * snake_case keys. senderDevice, isTextSearch and textWord have no annotation, so under Gson's
 * default naming they use their Java names as keys, and otherwise callers set them. Each method
 * reads or writes exactly one field, so nothing checks values or needs calls in a set order.
 */
package com.synodor.android.model.search;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class SearchSuggestionChatMessage extends ConvoObject {

    /**
     * Named values for chatType. Neither Gson nor setChatType checks against them, so chatType
     * keeps whatever string the JSON or a caller supplies.
     */
    public static final String CHAT_TYPE_CHAT = "chat";
    public static final String CHAT_TYPE_GROUP_CHAT = "groupchat";

    @SerializedName("chat_id")
    private String chatId;

    /**
     * The session id, seq_no and timestamp are ints. A JSON number outside int range makes Gson's
     * parsing fail instead of wrapping around.
     */
    @SerializedName("chat_session_id")
    private int chatSessionId;

    @SerializedName("chat_type")
    private String chatType;

    @SerializedName("sender_id")
    private String senderId;

    @SerializedName("sender_name")
    private String senderName;

    private String senderDevice;

    /**
     * The range bounds are strings, unlike the int seq_no, so callers must parse them before
     * comparing them as numbers. A missing key leaves them null.
     */
    @SerializedName("from_seq_number")
    private String fromSequenceNo;

    @SerializedName("to_seq_number")
    private String toSequenceNo;

    @SerializedName("msg")
    private String message;

    @SerializedName("msg_id")
    private String messageId;

    @SerializedName("msg_type")
    private String messageType;

    @SerializedName("chat_title")
    private String chatTitle;

    @SerializedName("seq_no")
    private int sequenceNo;

    /**
     * A 32-bit int, so the JSON value must fit in int range or deserialization fails. It is 0 when
     * the key is absent.
     */
    @SerializedName("timestamp")
    private int timeStamp;

    private boolean isTextSearch;
    private String textWord;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(int chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getSenderDevice() {
        return senderDevice;
    }

    public void setSenderDevice(String senderDevice) { this.senderDevice = senderDevice; }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getFromSequenceNo() {
        return fromSequenceNo;
    }

    public void setFromSequenceNo(String fromSequenceNo) {
        this.fromSequenceNo = fromSequenceNo;
    }

    public String getToSequenceNo() {
        return toSequenceNo;
    }

    public void setToSequenceNo(String toSequenceNo) {
        this.toSequenceNo = toSequenceNo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTextWord() {
        return textWord;
    }

    public void setTextWord(String textWord) {
        this.textWord = textWord;
    }

    public boolean isTextSearch() {
        return isTextSearch;
    }

    /**
     * The field is named isTextSearch while the accessors are isTextSearch() and setTextSearch, in
     * the usual bean style for a boolean.
     */
    public void setTextSearch(boolean textSearch) {
        isTextSearch = textSearch;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }
}

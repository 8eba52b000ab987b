/*
 * Holds one search hit decoded from JSON by Gson, with each field bound by @SerializedName to a
 * snake_case key and exposed only through plain accessors. ChatSearchData's second constructor
 * turns it into a result row: it reads the ids, flags, sequence number, timestamp, text, title,
 * sender and deletion marker, and it turns the nested PublishInfo list into participants. Keys
 * missing from the JSON leave object fields null and the longs and booleans at zero or false.
 */
package com.synodor.xmpp.chat.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMessageMatch {

    @SerializedName("chat_id")
    private String chatId;

    /**
     * Together with titleMatch this records which part of the chat matched;
     * ChatSearchData.compareTo sorts on this flag.
     */
    @SerializedName("message_match")
    private boolean messageMatch;

    @SerializedName("title_match")
    private boolean titleMatch;

    @SerializedName("chat_last_message")
    private String lastMessage;

    @SerializedName("msg_id")
    private String msgId;

    @SerializedName("seq_no")
    private long seqNo;

    /**
     * ChatSearchData compares this string with Message.Type.chat's text: "chat" becomes a
     * one-to-one chat, and any other value, null included, becomes a group.
     */
    @SerializedName("chat_type")
    private String chatType;

    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Null when the key is absent; ChatSearchData then builds an empty participant map rather than
     * failing.
     */
    @SerializedName("published_to")
    private List<PublishInfo> publishedTo;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("chat_title")
    private String chatTitle;

    @SerializedName("sender_id")
    private String senderId;

    @SerializedName("file_thumbnail_name")
    private String fileThumbnailName;

    /**
     * Kept as a raw string and copied unchanged into ChatSearchData, where it replaces that
     * class's "0" default even when it is null.
     */
    @SerializedName("is_deleted")
    private String is_deleteed;

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String messageId) {
        this.msgId = messageId;
    }

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<PublishInfo> getPublishedTo() {
        return publishedTo;
    }

    public void setPublishedTo(List<PublishInfo> publishedTo) {
        this.publishedTo = publishedTo;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isMessageMatch() {
        return messageMatch;
    }

    public void setMessageMatch(boolean messageMatch) {
        this.messageMatch = messageMatch;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileThumbnailName() {
        return fileThumbnailName;
    }

    public void setFileThumbnailName(String fileThumbnailName) {
        this.fileThumbnailName = fileThumbnailName;
    }

    public String getChatTitle() {
        return chatTitle;
    }

    public void setChatTitle(String chatTitle) {
        this.chatTitle = chatTitle;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public boolean isTitleMatch() {
        return titleMatch;
    }

    public void setTitleMatch(boolean titleMatch) {
        this.titleMatch = titleMatch;
    }

    /**
     * One recipient entry of a hit. ChatSearchData reads only publishedTo, which becomes a
     * participant's user id and map key, so type is carried along but not used there.
     */
    static class PublishInfo {
        @SerializedName("published_to")
        private String publishedTo;

        @SerializedName("type")
        private String type;

        public String getPublishedTo() {
            return publishedTo;
        }

        public void setPublishedTo(String publishedTo) {
            this.publishedTo = publishedTo;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    public String getIs_deleteed() {
        return is_deleteed;
    }

    public void setIs_deleteed(String is_deleteed) {
        this.is_deleteed = is_deleteed;
    }
}

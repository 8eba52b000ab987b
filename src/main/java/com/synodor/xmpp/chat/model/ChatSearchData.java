/*
 * Builds one row of a chat search result, either from a local Chat plus an optional matched
 * ChatMessage or from a server ChatMessageMatch. Rows sort with message hits after the others, and
 * newest first within each group. getTitle picks a display title through a chain of fallbacks.
 * getSearchData flattens a row into a map keyed by parameter names, and the unread count and mute
 * flag are read live from the Chat whenever one is attached.
 */
package com.synodor.xmpp.chat.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class ChatSearchData implements Comparable<ChatSearchData> {

    private String chatId;
    private Chat chat;
    private ChatMessage message;
    private String msgId;
    private long sequenceNumber;
    private Chat.ChatType chatType;
    private long timestamp;
    private String lastMessage;
    /**
     * The first constructor holds whatever map chat.getParticipants() returns; the second builds
     * its own map from the hit's recipient list.
     */
    private Map<String, ChatParticipant> participants;
    private String title;
    private String searchString;
    private boolean isMessageMatch;
    private boolean titleMatch;
    private String senderId;
    private int unreadCount;
    private boolean muted;
    /**
     * Stays "0" unless the first constructor gets a message with a non-null value; the second
     * constructor always overwrites it, possibly with null.
     */
    private String is_deleted = "0";

    /**
     * chat must not be null, because it is dereferenced at once. title and senderId stay null
     * here, so getTitle falls back to the chat's own title.
     */
    public ChatSearchData(Chat chat, ChatMessage message, String searchString, boolean isMessageMatch, boolean isTitleMatch) {
        this.chat = chat;
        this.chatType = chat.getChatType();
        this.chatId = chat.getChatId();
        this.participants = chat.getParticipants();
        this.unreadCount = chat.getUnreadCount();
        this.muted = chat.isMuted();
        this.isMessageMatch = isMessageMatch;
        this.titleMatch = isTitleMatch;

        // With a message, the row points at that message's time, id, sequence number and text.
        if (message != null) {
            this.message = message;
            this.timestamp = message.getTimestamp();
            this.msgId = message.getMessageId();
            this.sequenceNumber = message.getSequenceNumber();
            this.lastMessage = message.getHtmlParsedMessageText().toString();
        } else {
            // With no message, the row stands for the chat as a whole, using its last message's
            // sequence number and time and its summary text; msgId stays null.
            this.sequenceNumber = chat.getLastMessageSequenceNumber();
            this.timestamp = chat.getLastMessageTimestamp();
            this.lastMessage = chat.getSummaryText();
        }

        this.searchString = searchString;

        if (message!=null && message.getIs_deleted()!=null){
            is_deleted = message.getIs_deleted();
        }
    }

    /**
     * chat and message stay null here, so getUnreadCount and isMuted return the fields, which are
     * 0 and false unless set.
     */
    public ChatSearchData(ChatMessageMatch chatMessageMatch, String searchString) {

        this.searchString = searchString;
        this.chatId = chatMessageMatch.getChatId();
        this.msgId = chatMessageMatch.getMsgId();
        this.sequenceNumber = chatMessageMatch.getSeqNo();
        // For example, "chat" gives KChatTypeP2P, while "groupchat", any other string or null
        // gives KChatTypeGroup.
        this.chatType = Message.Type.chat.toString().equals(chatMessageMatch.getChatType()) ? Chat.ChatType.KChatTypeP2P : Chat.ChatType.KChatTypeGroup;
        this.timestamp = chatMessageMatch.getTimestamp();
        this.lastMessage = chatMessageMatch.getLastMessage();
        this.isMessageMatch = chatMessageMatch.isMessageMatch();
        this.titleMatch = chatMessageMatch.isTitleMatch();

        // Create Map
        int size = chatMessageMatch.getPublishedTo() != null ? chatMessageMatch.getPublishedTo().size() : 0;
        // The capacity matches the recipient count; a null list gives 0, and updateParticipants
        // then adds nothing.
        this.participants = new HashMap<>(size);

        // Create participants
        updateParticipants(chatMessageMatch.getPublishedTo());

        this.title = chatMessageMatch.getChatTitle();
        this.senderId = chatMessageMatch.getSenderId();
        this.is_deleted = chatMessageMatch.getIs_deleteed();
    }

    /**
     * Returns the first key that is not myId, in the map's iteration order, so for a group the
     * result is whichever entry comes first; it returns null when the map is empty or holds only
     * myId.
     */
    public ChatParticipant getOtherParticipant(String myId) {
        for (HashMap.Entry<String, ChatParticipant> entry : participants.entrySet()) {
            if (!entry.getKey().equals(myId)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Each entry becomes a default participant (name "Unknown", joined) keyed by its user id, and
     * a repeated id keeps only the last entry.
     */
    private void updateParticipants(List<ChatMessageMatch.PublishInfo> list) {
        if (list == null) {
            return;
        }

        for (ChatMessageMatch.PublishInfo publishInfo : list) {
            ChatParticipant participant = new ChatParticipant();
            String userId = publishInfo.getPublishedTo();
            participant.setUserId(userId);
            participants.put(userId, participant);
        }
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Chat.ChatType getChatType() {
        return chatType;
    }

    public void setChatType(Chat.ChatType chatType) {
        this.chatType = chatType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Map<String, ChatParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(Map<String, ChatParticipant> participants) {
        this.participants = participants;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public boolean isMessageMatch() {
        return isMessageMatch;
    }

    /**
     * Sets the same flag that isMessageMatch() returns and compareTo sorts on.
     */
    public void setIsKeywordSearchData(boolean isMessageMatch) {
        this.isMessageMatch = isMessageMatch;
    }

    public int getUnreadCount() {
        // A live value from the attached chat, so it tracks changes made after this row was built.
        return (chat!=null)?chat.getUnreadCount():unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isMuted() {
        return (chat!=null)?chat.isMuted():muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isTitleMatch() {
        return titleMatch;
    }

    public void setTitleMatch(boolean titleMatch) {
        this.titleMatch = titleMatch;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * When both rows match the same way, the newer timestamp sorts first: with this at 200 and the
     * other at 100, Long(100).compareTo(200) gives -1, so this row comes first. Otherwise the
     * message-match row gives 1 and sorts after title or chat hits.
     */
    @Override
    public int compareTo(ChatSearchData chatSearchData) {

        if (this.isMessageMatch() == chatSearchData.isMessageMatch()) {
            return Long.valueOf(chatSearchData.timestamp).compareTo(this.timestamp);
        } else {
            return this.isMessageMatch() ? 1 : -1;
        }
    }

    public String getTitle() {
        // Reads as title if non-empty, else the chat's title, else Chat.makeTitle built from the
        // participants and chat type.
        return !TextUtils.isEmpty(title) ? title : (chat!=null)?chat.getTitle():Chat.makeTitle(null, participants, chatType);
    }

    /**
     * Returns a new map on each call; "users" is the live key-set view of participants, not a
     * copy.
     */
    public Map<String, Object> getSearchData() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("users", participants.keySet());
        data.put("textWord", searchString);
        // Reverses the constructor's mapping, writing "groupchat" for groups and "chat" for
        // everything else.
        data.put("chatType", chatType == Chat.ChatType.KChatTypeGroup ? "groupchat" : "chat");
        // from, to and messageSeqNum all hold the same sequence number, so the range covers only
        // the matched message.
        data.put("fromSequenceNumber", sequenceNumber);
        data.put("toSequenceNumber", sequenceNumber);
        data.put("chatId", chatId);
        data.put("messageSeqNum", sequenceNumber);
        data.put("messageId", msgId);
        data.put("isTextSearch", isMessageMatch);
        data.put("is_deleted",is_deleted);

        return data;
    }

    public String getIs_deleted() {
        return is_deleted;
    }

    public void setIs_deleted(String is_deleted) {
        this.is_deleted = is_deleted;
    }
}

/*
 * Keeps two maps keyed by chat id, both empty at construction: Chat snapshots and sets of
 * ChatMessage that still need handling. Callers obtain the maps through the getters and change
 * them in place.
 */
package com.synodor.xmpp.chat.manager.messages;

import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FailedMessagesCache {
    private Map<String, Chat> failedChats;
    private Map<String, Set<ChatMessage>> failedMessages;

    public FailedMessagesCache() {
        failedChats = new HashMap<String, Chat>();
        failedMessages = new HashMap<String, Set<ChatMessage>>();
    }

    public Map<String, Chat> getFailedChats() {
        return failedChats;
    }

    public void setFailedChats(Map<String, Chat> failedChats) {
        this.failedChats = failedChats;
    }

    public Map<String, Set<ChatMessage>> getFailedMessages() {
        return failedMessages;
    }

    public void setFailedMessages(Map<String, Set<ChatMessage>> failedMessages) {
        this.failedMessages = failedMessages;
    }

    /**
     * Gives null, not an empty set, for a chat id with no entry; a caller adding a message must
     * create and store the set.
     */
    public Set<ChatMessage> getMessagesForChatId(String chatId) {
        return failedMessages.get(chatId);
    }
}

/*
 * Holds per-chat unsent state in two maps keyed by chat id: one maps each id to a Chat snapshot,
 * the other to a set of ChatMessage. Both maps start empty. Callers change them in place through
 * the getters, and the whole object can be serialized as one JSON value.
 */
package com.synodor.xmpp.chat.manager.messages;

import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FailedMessagesAndChatCache {
    private Map<String, Chat> failedChats;
    private Map<String, Set<ChatMessage>> failedMessages;

    public FailedMessagesAndChatCache() {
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
     * Returns null rather than an empty set when nothing is stored for chatId, so callers must
     * create and put the set themselves.
     */
    public Set<ChatMessage> getMessagesForChatId(String chatId) {
        return failedMessages.get(chatId);
    }
}

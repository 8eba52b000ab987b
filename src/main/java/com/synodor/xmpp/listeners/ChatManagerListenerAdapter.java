/*
 * Implements ChatManagerCallback with an empty body for every method, so a chat screen or service
 * can extend it and override only the events it handles. The class keeps no state, and each call
 * returns immediately. Adding a method to ChatManagerCallback requires adding a matching empty
 * method here, or every subclass stops compiling.
 */
package com.synodor.xmpp.listeners;

import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

public class ChatManagerListenerAdapter implements ChatManagerCallback {
    public void didConnect(ChatManager chatManager) {
    }

    public void willConnect(ChatManager chatManager) {
    }

    public void didDisconnect(ChatManager chatManager) {
    }

    public void chatsRefreshed(ChatManager chatManager) {
    }

    public void loaded(ChatManager chatManager, Chat chat) {
    }

    public void received(ChatManager chatManager, ChatMessage message, Chat chat) {
    }

    /**
     * Parameter names in this class differ from the interface's (isLast for loadMore, searchQuery
     * for a Chat, count for indexes). Only types and order bind the override, so read the meaning
     * of each argument from ChatManagerCallback.
     */
    public void fetchedSearchMessagesInChat(ChatManager chatManager, Chat chat, ChatMessage message, boolean isLast) {
    }

    public void receivedSearchMatchesForChat(ChatManager chatManager, Chat chat) {
    }

    public void receivedSearchMessagesInChat(ChatManager chatManager, Chat searchQuery, boolean hasReloaded) {
    }

    public void messagesAdded(ChatManager chatManager, Chat chat, int count, boolean scrollToEnd) {
    }

    public void sentReceivedAtServerInChat(ChatManager chatManager, ChatMessage message, Chat chat) {
    }

    public void receivedAcksInGroupChat(ChatManager chatManager, Chat chat, List<ChatParticipant> updatedNameArray) {
    }

    public void failedToSendMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat, int index) {
    }

    public void sentInChat(ChatManager chatManager, ChatMessage message, Chat chat) {
    }

    public void updatedUploadProgressForFileMessage(ChatManager chatManager, ChatMessage message, Chat chat, int index) {
    }

    public void chatsAdded(ChatManager chatManager, int indexAdded) {
    }

    public void added(ChatManager chatManager, Chat chat, int index) {
    }

    public void changed(ChatManager chatManager, Chat chat, int index) {
    }

    public void moved(ChatManager chatManager, Chat chat, int fromIndex, int toIndex) {
    }

    public void removedEmptyChat(ChatManager chatManager, Chat chat) {
    }

    public void chatTitleUpdated(ChatManager chatManager, Chat chat) {
    }

    public void chatIconUpdated(ChatManager chatManager, Chat chat) {
    }

    public void composingStarted(ChatManager chatManager, ChatParticipant user, Chat chat) {

    }

    /**
     * Both composingEnded overloads must be present, because the interface declares each one
     * separately. They are told apart only by the ChatParticipant argument.
     */
    public void composingEnded(ChatManager chatManager, ChatParticipant user, Chat chat) {

    }

    public void composingEnded(ChatManager chatManager, Chat chat) {

    }

    public void updatedChatParticipants(ChatManager chatManager) {
    }

    /**
     * Receives only a list of String ids, with no manager, so an override that needs chat objects
     * must look them up itself.
     */
    public void chatUpdate(ArrayList<String> chatIds) {
    }

    @Override
    public void chatUpdateFailed() {

    }

    public void removedMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat) {

    }

    /**
     * Named unreadCount here, but the interface calls this value delta.
     */
    public void unreadChatsCountChanged(ChatManager chatManager, int unreadCount) {

    }

    @Override
    public void recordingStarted(ChatManager chatManager, ChatParticipant user, Chat chat) {

    }

    @Override
    public void recordingEnded(ChatManager chatManager, ChatParticipant user, Chat chat) {

    }

    public void muteStatusChangedForChat(ChatManager chatManager, Chat chat) {

    }

    /**
     * The int is the message's position in the list, and lastReadUser is the participant the
     * interface names participant.
     */
    public void read(ChatManager chatManager, ChatMessage message, int i, ChatParticipant lastReadUser, Chat chat) {

    }

    @Override
    public void playAckMessageReceived(ChatManager chatManager, Chat chat, ChatMessage chatMessage) {

    }

    @Override
    public void chatLoadFailed(ChatManager chatManager, String localizedDescription) {

    }
}

/*
 * Declares the chat events that a ChatManagerCallback implementer must handle: connection state,
 * chat list changes, incoming, sent, failed and read messages, search results, typing and
 * recording indicators, and title, icon and mute changes. Most methods take the ChatManager first,
 * followed by the affected Chat and/or ChatMessage. Positions in a list are passed as plain ints.
 * Because a class must implement every method, ChatManagerListenerAdapter supplies empty bodies
 * for subclasses.
 */
package com.synodor.xmpp.listeners;

import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method here is abstract, so adding one forces a change in every direct implementer,
 * including ChatManagerListenerAdapter.
 */
public interface ChatManagerCallback {
    void didConnect(ChatManager chatManager);

    void willConnect(ChatManager chatManager);

    void didDisconnect(ChatManager chatManager);

    void chatsRefreshed(ChatManager chatManager);

    void loaded(ChatManager chatManager, Chat chat);

    void received(ChatManager chatManager, ChatMessage message, Chat chat);

    void fetchedSearchMessagesInChat(ChatManager chatManager, Chat chat, ChatMessage message, boolean loadMore);

    void receivedSearchMatchesForChat(ChatManager chatManager, Chat chat);

    void receivedSearchMessagesInChat(ChatManager chatManager, Chat chat, boolean loadMore);

    /**
     * Despite its plural name, indexes is a single int. The boolean lets the receiver decide
     * whether to scroll to the end after insertion.
     */
    void messagesAdded(ChatManager chatManager, Chat chat, int indexes, boolean scrollToBottom);

    void sentReceivedAtServerInChat(ChatManager chatManager, ChatMessage message, Chat chat);

    void receivedAcksInGroupChat(ChatManager chatManager, Chat chat, List<ChatParticipant> participants);

    /**
     * The int gives the message's position so the receiver can update that single row without
     * searching for it.
     */
    void failedToSendMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat, int messageIndex);

    void sentInChat(ChatManager chatManager, ChatMessage message, Chat chat);

    void updatedUploadProgressForFileMessage(ChatManager chatManager, ChatMessage message, Chat chat, int messageIndex);

    void chatsAdded(ChatManager chatManager, int indexes);

    void added(ChatManager chatManager, Chat chat, int index);

    void changed(ChatManager chatManager, Chat chat, int index);

    /**
     * These two methods carry neither a ChatManager nor a Chat. chatUpdate gets only a list of
     * Strings, and chatUpdateFailed gets nothing, so the receiver must resolve any chat state
     * itself.
     */
    void chatUpdate(ArrayList<String> arrayList);

    void chatUpdateFailed();

    void moved(ChatManager chatManager, Chat chat, int fromIndex, int toIndex);

    void removedEmptyChat(ChatManager chatManager, Chat chat);

    void chatTitleUpdated(ChatManager chatManager, Chat chat);

    void chatIconUpdated(ChatManager chatManager, Chat chat);

    void composingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat);

    /**
     * composingEnded is overloaded. This form names the participant who stopped, while the
     * two-argument form below covers only the chat. Implementers must supply both.
     */
    void composingEnded(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat);

    void composingEnded(ChatManager chatManager, Chat chat);

    void updatedChatParticipants(ChatManager chatManager);

    void removedMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat);

    /**
     * The int is named delta here, so it is meant as a change in the count, not the count itself.
     */
    void unreadChatsCountChanged(ChatManager chatManager, int delta);

    void recordingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat);

    void recordingEnded(ChatManager chatManager, ChatParticipant chatParticipant, Chat chat);

    void muteStatusChangedForChat(ChatManager chatManager, Chat chat);

    /**
     * Gives the message, its int position and the participant who read it, so a receiver can
     * update one row.
     */
    void read(ChatManager chatManager, ChatMessage message, int index, ChatParticipant participant, Chat chat);

    void playAckMessageReceived(ChatManager chatManager, Chat chat, ChatMessage message);

    void chatLoadFailed(ChatManager chatManager, String localizedDescription);
}

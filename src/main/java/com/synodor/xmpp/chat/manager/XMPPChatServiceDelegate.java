/*
 * Declares the callbacks that a chat service uses to report events to its listener: connection
 * state, chat and message loading, sending and read status, typing and recording activity,
 * presence, unread counts, search results, acknowledgements and mute changes. Every method returns
 * void, so implementers react to events rather than answer queries. None has a default body, so
 * each implementation must define all of them.
 */
package com.synodor.xmpp.chat.manager;

import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.util.ArrayList;
import java.util.List;

public interface XMPPChatServiceDelegate {
    void connecting();
    void connected();
    void disconnected();
    void chatsLoadComplete(List<Chat> chatsList);
    void chatsRefreshComplete(List<Chat> updatedChatsList, boolean isFetchedFromServer);
    void chatLoadComplete(Chat chat, String searchTerm, boolean isNewQuery);
    void historyMessagesLoadComplete(List<ChatMessage> messagesList, Chat chat);
    void newerMessagesLoadComplete(List<ChatMessage> messagesList, Chat chat);
    void messageSent(ChatMessage chatMessage, Chat chat);
    void messageReceived(ChatMessage chatMessage, Chat chat);
    void messageRead(ChatMessage chatMessage, Chat chat, ChatParticipant chatParticipant);
    void thisUserLeftEmptyChat(Chat chat);
    void removedMessageInChat(ChatMessage chatMessage, Chat chat);
    void chatTitleUpdated(Chat chat);
    /**
     * Takes a single Chat object, whereas chatUpdate below receives only a list of chat ids.
     */
    void chatUpdated(Chat chat);
    void chatUpdate(ArrayList<String> chatIds);
    void chatUpdateFailed();
    void changedUploadProgressForFileMessage(ChatMessage chatMessage, Chat chat);
    void recordingStartedByParticipant(ChatParticipant participant, Chat chat, long throttleTimerExpiryTime);
    void recordingEndedByParticipant(ChatParticipant participant, Chat chat);
    void composingStartedByParticipant(ChatParticipant participant, Chat chat, long throttleTimerExpiryTime);
    void composingEndedByParticipant(ChatParticipant participant, Chat chat);
    void composingEndedInChat(Chat chat);
    void messageSendFailedInChat(ChatMessage chatMessage, Chat chat, int updateType);
    void chatLoadFailed(String messageIdToOpen);
    void sentMessageReceivedAtServer(ChatMessage chatMessage, Chat chat);
    void updatedChatParticipants();
    void didChangePresenceOfUser(User user);
    void unreadChatsCountChanged(int unreadCount);
    void receivedSearchMessagesInChat(Chat chat, boolean foundSearchMessages);
    void receivedSearchMatchesForChat(Chat chat);
    /**
     * Called per fetched message with a flag for the end of the search, while
     * receivedSearchMessagesInChat reports only whether any were found.
     */
    void fetchedMessagesForSearchInChat(Chat chat, ChatMessage chatMessage, boolean reachingEndOfSearch);
    void muteStatusChangedForChat(Chat chat);
    void receivedAcksInGroupChat(Chat chat, List<ChatParticipant> ackType);
    void playAckMessageReceived(Chat chat, ChatMessage chatMessage);
    void chatMarkedRead(Chat chat);
}

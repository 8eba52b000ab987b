/*
 * Callbacks from the messages loader about activity in a chat. They cover sending (sent, reached
 * the server, failed), receiving, removal, read receipts and acks, composing and recording status,
 * history and newer-message loads, unread counts and thumbnails. Every method receives a Chat.
 * Only the thumbnail callback also passes the MessagesLoader itself.
 */
package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.manager.messages.MessagesLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;

import java.util.List;

public interface MessagesLoaderDelegate {
    void messagesLoaderMessageReadInChatByParticipant(ChatMessage message, Chat chat, ChatParticipant chatParticipant);

    void messagesLoaderSentMessageInChat(ChatMessage chatMessage, Chat chat);

    void messagesLoaderSentMessageReceivedAtServerInChat(ChatMessage chatMessage,
                                                         Chat chat);

    /**
     * Besides the failed message, the callback receives its int position as messageIndex.
     */
    void messagesLoaderMessageSendFailedAtIndexInChat(ChatMessage chatMessage, int messageIndex,
                                                      Chat chat);

    /**
     * The recording callback and the composing callback below both use the
     * MessagesLoader.ComposingStatus type for their status argument.
     */
    void messagesLoaderReceivedRecordingMessageForChatFromParticipant(Chat chat,
                                                                      ChatParticipant chatParticipant,
                                                                      MessagesLoader.ComposingStatus composingStatus);

    void messagesLoaderReceivedComposingMessageForChatFromParticipant(Chat chat,
                                                                      ChatParticipant chatParticipant,
                                                                      MessagesLoader.ComposingStatus composingStatus);

    void messagesLoaderRemovedMessageInChat(ChatMessage chatMessage, Chat chat);

    void messagesLoaderReceivedMessageInChat(ChatMessage chatMessage,
                                             Chat chat);

    /**
     * Takes a list of ChatParticipant, whereas the read callback above names a single participant
     * for a single message.
     */
    void messagesLoaderReceivedAcksInGroupChat(Chat chat, List<ChatParticipant> readParticipants);

    /**
     * The int index is passed along with the batch of newer messages.
     */
    void messagesLoaderLoadedNewerMessagesInChat(List<ChatMessage> newMessages, Chat chat,
                                                 int index);

    /**
     * Here requestId is a String, while the unread-count callback below uses an int requestId.
     */
    void messagesLoaderLoadedHistoryMessagesInChat(List<ChatMessage> newMessages,
                                                   Chat chat,
                                                   boolean hostAvailable,
                                                   final String requestId);

    /**
     * Failure counterpart of the history load callback; it receives only the chat, with no
     * messages or request id.
     */
    void messagesLoaderFailedToLoadHistoryMessagesForChat(Chat chat);

    void messagesLoaderReceivedPlayMessageForChatInChat(
            Chat plusIdChat,
            ChatMessage chatMessage);

    /**
     * Called when there is an updated chat
     *
     * @param chat The updated chat
     */
    void messagesLoaderUpdatedChat(Chat chat);

    /**
     * This requestId is an int, unlike the String requestId of the history callback above.
     */
    void messagesLoaderRecievedUnreadCountForChat(
                                                  int requestId,
                                                  Chat chat);

    void messagesLoaderThisUserLeftEmptyChat(Chat chat);

    void messagesLoaderLoadedThumbnailImageForMessage(MessagesLoader messagesLoader, ChatMessage chatMessage, Chat chat);
}

/*
 * Gives each ChatManagerCallback method it overrides a body that only calls the project's Log.e
 * with a fixed tag and an empty message. A subclass can extend this open class and override only
 * the callbacks it needs, while the rest stay no-ops apart from that log line. The class keeps no
 * state and reads none of its arguments, so callbacks have no effect on each other whatever order
 * they arrive in.
 */
package com.synodor.android.native_call.managers

import com.synodor.android.util.Log
import com.synodor.xmpp.chat.manager.ChatManager
import com.synodor.xmpp.chat.model.Chat
import com.synodor.xmpp.chat.model.ChatMessage
import com.synodor.xmpp.chat.model.ChatParticipant
import com.synodor.xmpp.listeners.ChatManagerCallback

/**
 * With no fields and no constructor work, creating an instance has no side effects; all behaviour
 * comes from whichever methods a subclass overrides.
 */
open class ChatManagerCallbackAbsImp : ChatManagerCallback {
    override fun muteStatusChangedForChat(chatManager: ChatManager, chat: Chat) {
        // Error level is used here for plain tracing; a subclass override that does not call super
        // drops this log line.
        Log.e("ChatManagerCallbackAbsImp:muteStatusChangedForChat","")
    }

    override fun recordingEnded(sender: ChatManager, participant: ChatParticipant, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:recordingEnded","")
    }

    override fun chatLoadFailed(chatManager: ChatManager, chatId: String) {
        Log.e("ChatManagerCallbackAbsImp:chatLoadFailed","")
    }

    /**
     * Neither count nor atBegining is read, so a subclass that pages messages in must override
     * this to learn how many arrived and at which end.
     */
    override fun messagesAdded(sender: ChatManager, chat: Chat, count: Int, atBegining: Boolean) {
        Log.e("ChatManagerCallbackAbsImp:messagesAdded","")
    }

    override fun chatIconUpdated(chatManager: ChatManager, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:chatIconUpdated","")
    }

    override fun loaded(sender: ChatManager, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:loaded","")
    }

    override fun receivedSearchMessagesInChat(
        chatManager: ChatManager,
        chat: Chat,
        atBegining: Boolean
    ) {
        Log.e("ChatManagerCallbackAbsImp:receivedSearchMessagesInChat","")
    }

    override fun received(sender: ChatManager, message: ChatMessage, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:received","")
    }

    override fun removedMessageInChat(chatManager: ChatManager, message: ChatMessage, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:removedMessageInChat","")
    }

    /**
     * The connection callbacks willConnect, didConnect and didDisconnect only log; nothing here
     * tracks whether the manager is connected.
     */
    override fun didConnect(sender: ChatManager) {
        Log.e("ChatManagerCallbackAbsImp:didConnect","")
    }

    override fun playAckMessageReceived(sender: ChatManager, chat: Chat, chatMessage: ChatMessage) {
        // The tag reads playAckReceived rather than the method name, so log searches must use that
        // string.
        Log.e("ChatManagerCallbackAbsImp:playAckReceived","")
    }

    override fun didDisconnect(sender: ChatManager) {
        Log.e("ChatManagerCallbackAbsImp:didDisconnect","")
    }

    override fun chatTitleUpdated(chatManager: ChatManager, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:chatTitleUpdated","")
    }

    override fun failedToSendMessageInChat(
        chatManager: ChatManager,
        chatMessage: ChatMessage,
        chat: Chat,
        index: Int
    ) {
        Log.e("ChatManagerCallbackAbsImp:failedToSendMessageInChat","")
    }

    /**
     * The new unread count is dropped; a subclass must override this to keep a badge or counter
     * current.
     */
    override fun unreadChatsCountChanged(sender: ChatManager, count: Int) {
        Log.e("ChatManagerCallbackAbsImp:unreadChatsCountChanged","")
    }

    override fun read(
        sender: ChatManager,
        message: ChatMessage,
        index: Int,
        participant: ChatParticipant,
        chat: Chat
    ) {
        Log.e("ChatManagerCallbackAbsImp:read","")
    }

    override fun recordingStarted(sender: ChatManager, participant: ChatParticipant, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:recordingStarted","")
    }

    /**
     * The participant list is neither read nor modified, even though it is mutable.
     */
    override fun receivedAcksInGroupChat(
        chatManager: ChatManager,
        chat: Chat,
        participants: MutableList<ChatParticipant>
    ) {
        Log.e("ChatManagerCallbackAbsImp:receivedAcksInGroupChat","")
    }

    override fun removedEmptyChat(chatManager: ChatManager, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:ChatManagerCallbackAbsImp:removedEmptyChat","")
    }

    /**
     * Unlike most callbacks, this one gets no ChatManager, only the changed message ids, which are
     * ignored here.
     */
    override fun chatUpdate(updatedMsgs: ArrayList<String>) {
        Log.e("ChatManagerCallbackAbsImp:ChatManagerCallbackAbsImp:chatUpdate","")
    }

    override fun chatUpdateFailed() {
        Log.e("ChatManagerCallbackAbsImp:ChatManagerCallbackAbsImp:chatUpdateFailed","")
    }

    override fun receivedSearchMatchesForChat(chatManager: ChatManager, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:ChatManagerCallbackAbsImp:receivedSearchMatchesForChat","")
    }

    override fun sentInChat(sender: ChatManager, message: ChatMessage, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:ChatManagerCallbackAbsImp:sentInChat","")
    }

    override fun sentReceivedAtServerInChat(
        sender: ChatManager,
        message: ChatMessage,
        chat: Chat
    ) {
        Log.e("ChatManagerCallbackAbsImp:sentReceivedAtServerInChat","")
    }

    /**
     * Both composingEnded overloads, with and without a participant, write the same tag, so the
     * log line alone does not show which one ran.
     */
    override fun composingEnded(sender: ChatManager, participant: ChatParticipant, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:composingEnded","")
    }

    override fun composingEnded(sender: ChatManager, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:composingEnded","")
    }

    /**
     * The index is ignored; a subclass that keeps a list of chats by position must override this
     * to refresh the entry.
     */
    override fun changed(sender: ChatManager, chat: Chat, index: Int) {
        Log.e("ChatManagerCallbackAbsImp:changed","")
    }

    override fun updatedChatParticipants(chatManager: ChatManager) {
        Log.e("ChatManagerCallbackAbsImp:updatedChatParticipants","")
    }

    override fun updatedUploadProgressForFileMessage(
        sender: ChatManager,
        message: ChatMessage,
        chat: Chat,
        index: Int
    ) {
        Log.e("ChatManagerCallbackAbsImp:updatedUploadProgressForFileMessage","")
    }

    override fun fetchedSearchMessagesInChat(
        chatManager: ChatManager,
        chat: Chat,
        chatMessage: ChatMessage,
        forNextMatch: Boolean
    ) {
        Log.e("ChatManagerCallbackAbsImp:fetchedSearchMessagesInChat","")
    }

    override fun composingStarted(sender: ChatManager, participant: ChatParticipant, chat: Chat) {
        Log.e("ChatManagerCallbackAbsImp:fetchedSearchMessagesInChat","")
    }

    override fun chatsRefreshed(sender: ChatManager) {
        Log.e("ChatManagerCallbackAbsImp:chatsRefreshed","")

    }

    /**
     * Only logs; the new chat and its index are not stored anywhere.
     */
    override fun added(sender: ChatManager, chat: Chat, index: Int) {
        Log.e("ChatManagerCallbackAbsImp:added","")
    }

    override fun willConnect(sender: ChatManager) {
        Log.e("ChatManagerCallbackAbsImp:willConnect","")
    }

    override fun chatsAdded(sender: ChatManager, count: Int) {
        Log.e("ChatManagerCallbackAbsImp:chatsAdded","")
    }

    /**
     * Both indices are ignored, so any reordering of a chat list must be done in a subclass
     * override.
     */
    override fun moved(sender: ChatManager, chat: Chat, fromIndex: Int, toIndex: Int) {
        Log.e("ChatManagerCallbackAbsImp:moved","")
    }

}

/*
 * Connects callers that work with chats to the XMPP service, in both directions. Outgoing actions
 * go out as Intents handed to XMPPUtils.sendToServiceHandler: sending, resending, inviting,
 * leaving, composing, read acks and history loads. Incoming stanzas, history results and failures
 * are merged into the Chat objects in the shared chatIdToChatMap and announced to every registered
 * MessagesLoaderDelegate. Incoming messages first pass a gap check on sequence numbers. That check
 * can deliver them at once, queue them behind a MessagesFetchCall that requests the missing range,
 * or start a fetch of recent messages. Queued calls are drained strictly from the head of each
 * chat's list. Unconfirmed own messages are kept through MessagesDiskManager until a server
 * sequence number arrives.
 */
package com.synodor.xmpp.chat.manager.messages;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synodor.android.R;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.manager.XMPPCallsManager;
import com.synodor.xmpp.chat.manager.chat.ChatsLoader;
import com.synodor.xmpp.chat.manager.interfaces.ChatsLoaderDelegate;
import com.synodor.xmpp.chat.manager.interfaces.MessagesLoaderDelegate;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.chat.model.MessagesFetchCall;
import com.synodor.xmpp.chat.receivers.MessagesLoaderReceiver;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.ConvoLinkedMessageExtension;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtension;
import com.synodor.xmpp.smack.extension.InviteesExtension;
import com.synodor.xmpp.smack.extension.ParticipantsExtension;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.ConvoCallParticipants;
import com.synodor.xmpp.smack.packet.IQMessageHistory;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;

/**
 * Registers itself with the ChatsLoader in the constructor. Of its ChatsLoaderDelegate callbacks,
 * only chatsLoaderLoadedChat, chatsLoaderChatLoadFailedForId and
 * chatsLoaderReceiveHeartBeatMessagesForChat do any work.
 */
public class MessagesLoader implements ChatsLoaderDelegate {
    /**
     * Outgoing composing and recording intents carry name() as the "composingStatus" extra.
     * Incoming action strings are parsed back with valueOf, which throws IllegalArgumentException
     * for any text other than "start" or "stop".
     */
    public enum ComposingStatus {
        start,
        stop
    }

    private Context context;
    /**
     * Supplied by the constructor. This class reads it and also mutates it: incoming messages for
     * unknown chats insert new Chat objects, and leaving an empty group chat removes its entry.
     */
    private Map<String, Chat> chatIdToChatMap;
    private UserManager userManager;
    private TimestampManager timestampManager;
    private ChatsLoader chatsLoader;
    private MessagesLoaderReceiver messagesLoaderReceiver;
    /**
     * A HashSet, so registering the same delegate twice keeps one entry, and callbacks reach the
     * delegates in no defined order.
     */
    private Set<MessagesLoaderDelegate> multicastDelegate;
    private MessagesDiskManager messagesDiskManager;
    /**
     * For each chat, the outstanding gap requests in the order addFetchCall created them. Messages
     * held in a call are released only when it and every earlier call have completed or failed.
     */
    private Map<String, List<MessagesFetchCall>> chatIdToCallsMap = new HashMap<>();
    /**
     * The sequence number most recently handed on for each chat. The gap check compares against it
     * so that a range already delivered is not requested again before the chat's own max sequence
     * number catches up.
     */
    private Map<String, Long> chatIdToLastPassedMsgSqNo = new HashMap<>();
    /**
     * Only key membership matters here, and the value is always true. An iq id is added when a
     * search load is sent and removed when its result arrives.
     */
    private Map<String, Boolean> searchCallsMap = new HashMap<>();
    private XMPPCallsManager xmppCallsManager;


    /**
     * Registration with chatsLoader and creation of the receiver happen here. destroy() is the
     * matching teardown and unregisters the receivers through the same context.
     */
    public MessagesLoader(UserManager userManager, TimestampManager timestampManager, ChatsLoader chatsLoader,
                          Map<String, Chat> chatIdToChatMap, Context context, XMPPCallsManager xmppCallsManager, MessagesDiskManager messagesDiskManager) {
        this.context = context;
        this.chatIdToChatMap = chatIdToChatMap;
        this.userManager = userManager;
        this.timestampManager = timestampManager;
        this.chatsLoader = chatsLoader;
        chatsLoader.addDelegate(this);
        multicastDelegate = new HashSet<>();
        messagesLoaderReceiver = new MessagesLoaderReceiver(this, context);
        this.messagesDiskManager = messagesDiskManager;
        this.xmppCallsManager = xmppCallsManager;
    }

    public void addDelegate(MessagesLoaderDelegate delegate) {
        multicastDelegate.add(delegate);
    }

    public void removeDelegate(MessagesLoaderDelegate delegate) {
        multicastDelegate.remove(delegate);
    }

    /**
     * Returns the iq id so the caller can match the result. Marking the call as a search makes
     * processReceivedChatMessages hand the raw page to delegates with the search flag set, and
     * skip all merging.
     */
    public String fetchSearchMessagesOfChat(Chat chat, long fromSequenceNo, long toSequenceNo) {
        return loadChatMessagesForChat(chat.getChatId(), fromSequenceNo, toSequenceNo, true, true);
    }

    /**
     * Passing true for isFetchRecentMessage bypasses the in-progress guard; the gap logic relies
     * on this to force a refresh. With more than 20 unread, it requests the exact unread range by
     * sequence number. For example, last seen 100 and last message 135 gives the range 101 to 135.
     * Otherwise from and to stay 0 and the call is not sequence based.
     */
    public void fetchChatMessagesforChat(Chat chat, boolean isFetchRecentMessage) {
        if (!isFetchRecentMessage) {
            if (chat.isLoadingInProgress()) {
                return;
            }
        }
        long from = 0;
        long to = 0;
        boolean isCallUsingSequence = false;

        if (chat.getUnreadCount() != 0 && chat.getUnreadCount() > 20) {
            ChatParticipant thisUserParticipant = chat.participantForId(userManager.getThisUser().getUserId());
            from = thisUserParticipant.getLastSeenMessageSequenceNumber() + 1;
            to = chat.getLastMessageSequenceNumber();
            isCallUsingSequence = true;
        }
        loadChatMessagesForChat(chat.getChatId(), from, to, isCallUsingSequence, false);
        // Set after the request is dispatched. It is cleared again by processMessages,
        // passMessagesInChat, an empty history result or a history failure.
        chat.setLoadingInProgress(true);
    }

    /**
     * Requests the page of up to 20 messages just below the oldest one loaded. Min 50 gives
     * 30..49, and min 15 gives 1..14 because of the Math.max clamp. When the chat already starts
     * at sequence 1, or min is 0, nothing is sent and the loading flag is left unchanged.
     */
    public void loadOlderMessagesInChat(Chat chat) {
        if (chat.isLoadingInProgress()) {
            return;
        }

        long minSequenceNumber = chat.getMinSequenceNumber();
        if (minSequenceNumber > 1) {
            chat.setLoadingInProgress(true);
            long from = Math.max(1, minSequenceNumber - 20);
            long to = minSequenceNumber - 1;
            loadChatMessagesForChat(chat.getChatId(), from, to, true, false);
        }
    }


    /**
     * Every history request uses a page size of 20 and a fresh UUID as its iq id. That id is the
     * only link between the request and its later result or failure. Search ids go into
     * searchCallsMap before dispatch, so the id is already registered whenever the result is
     * matched.
     */
    private String loadChatMessagesForChat(String chatId, long from, long to, boolean isCallUsingSequence, boolean isSearchCall) {
        Intent intent = new Intent("com.synodor.android.action.LOAD_OLD_MESSAGES");
        intent.putExtra("chatId", chatId);
        intent.putExtra("fromSequence", from);
        intent.putExtra("toSequence", to);
        intent.putExtra("isSequenceCall", isCallUsingSequence);
        intent.putExtra("pageSize", 20);

        String iqId = XMPPUtils.getUUID();
        intent.putExtra("iqId", iqId);

        if (isSearchCall) {
            searchCallsMap.put(iqId, true);
        }

        XMPPUtils.sendToServiceHandler(context, intent);
        return iqId;
    }

    /**
     * Only forwards the delete request and returns its iq id. No local message, disk entry or
     * delegate is touched here.
     */
    public String sendChatDelete(String chatId, String type, String action, ArrayList<String> messagesIdList) {
        Intent intent = new Intent("com.synodor.android.action.MESSAGES_DELETE");
        intent.putExtra("chatId", chatId);
        intent.putExtra("type", type);
        intent.putExtra("action", action);
        intent.putStringArrayListExtra("messagesIds", messagesIdList);
        String iqId = XMPPUtils.getUUID();
        intent.putExtra("iqId", iqId);
        XMPPUtils.sendToServiceHandler(context, intent);

        return iqId;
    }


    /**
     * Loads the first page of a chat by handing the whole Chat to the service. The in-progress
     * guard stops a second open from sending a duplicate request while the first is still pending.
     */
    public void chatOpened(Chat chat) {
        if (chat.isLoadingInProgress()) {
            return;
        }
        Intent intent = new Intent("com.synodor.android.action.LOAD_MESSAGES");
        intent.putExtra("chat", chat);
        intent.putExtra("pageSize", 20);
        XMPPUtils.sendToServiceHandler(context, intent);
        chat.setLoadingInProgress(true);
    }

    /**
     * Read receipts are sent only for messages from other users. Acknowledging one's own message
     * is skipped.
     */
    public void messageRead(ChatMessage message, Chat chat) {
        if (message.getSenderId().equals(userManager.getThisUser().getUserId())) {
            return;
        }
        Intent intent = new Intent("com.synodor.android.action.MESSAGE_READ");
        intent.putExtra("chat", chat);
        intent.putExtra("message", message);
        XMPPUtils.sendToServiceHandler(context, intent);
    }

    /**
     * Same rule as messageRead: played acks are sent only for voice messages sent by someone else.
     */
    public void VoiceMessageAck(ChatMessage message, Chat chat) {
        if (message.getSenderId().equals(userManager.getThisUser().getUserId())) {
            return;
        }
        Intent intent = new Intent("com.synodor.android.action.VOICE_ACK_MESSAGE_SEND");
        intent.putExtra("chat", chat);
        intent.putExtra("message", message);
        XMPPUtils.sendToServiceHandler(context, intent);
    }

    /**
     * Fire-and-forget: no local state changes.
     */
    public void thisUserComposingInChat(Chat chat, ComposingStatus composingStatus) {
        Intent intent = new Intent("com.synodor.android.action.XMPP.COMPOSING_IN_CHAT");
        intent.putExtra("chat", chat);
        intent.putExtra("composingStatus", composingStatus.name());
        XMPPUtils.sendToServiceHandler(context, intent);
    }


    /**
     * Differs from the composing intent only in its action and the extra "message_type" of
     * "recording". The same ComposingStatus values are sent.
     */
    public void thisUserRecordingInChat(Chat chat, ComposingStatus composingStatus) {
        Intent intent = new Intent("com.synodor.android.action.XMPP.RECORDING_IN_CHAT");
        intent.putExtra("chat", chat);
        intent.putExtra("message_type", "recording");
        intent.putExtra("composingStatus", composingStatus.name());
        XMPPUtils.sendToServiceHandler(context, intent);
    }


    /**
     * Does nothing once this user has left the group. The title-update message starts with
     * sequence number 0, meaning it is not yet confirmed by the server, and with retrying set.
     * Delegates are told it was sent straight away. Unlike ordinary messages it is not saved to
     * disk.
     */
    public void sendMessageChatTitleUpdated(Chat chat, String title) {
        ChatParticipant thisUserParticipant = chat.participantForId(userManager.getThisUser().getUserId());
        if (thisUserParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(),
                title, ChatMessage.MessageType.KMessageTypeChatTitleUpdate,
                timestampManager.UTCTimestamp(), 0, "1");
        chatMessage.setRetrying(true);
        Intent intent = new Intent("com.synodor.android.action.SEND_GROUP_MESSAGE");
        intent.putExtra("message", chatMessage);
        intent.putExtra("chat", chat);
        XMPPUtils.sendToServiceHandler(context, intent);

        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
        }
    }

    /**
     * Same flow as the title update. The text comes from a string resource and the new icon value
     * rides on the message.
     */
    public void sendMessageChatIconUpdated(Chat chat, int chatIcon) {
        ChatParticipant thisUserParticipant = chat.participantForId(userManager.getThisUser().getUserId());
        if (thisUserParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return;
        }
        ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(),
                context.getString(R.string.msg_chat_icon_changed), ChatMessage.MessageType.KMessageTypeChatIcon,
                timestampManager.UTCTimestamp(), 0, "1");

        chatMessage.setChatIcon(chatIcon);

        chatMessage.setRetrying(true);

        Intent intent = new Intent("com.synodor.android.action.SEND_GROUP_MESSAGE");
        intent.putExtra("message", chatMessage);
        intent.putExtra("chat", chat);
        XMPPUtils.sendToServiceHandler(context, intent);

        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
        }
    }


    /**
     * Returns null when this user's status is null or Left, or when the chat is neither P2P nor
     * group. Otherwise it returns the locally created, still unconfirmed message from the
     * type-specific sender.
     */
    public ChatMessage sendMessage(String message, String videoCallUrl, Chat chat, MessageFileInfo convoFileInfo, boolean isRetrying, String system, ChatMessage linkedMessage) {
        ChatParticipant.ParticipantStatus thisUserParticipantStatus = chat.participantForId(userManager.getThisUser().getUserId()).getStatus();

        if (thisUserParticipantStatus == null || chat.participantForId(userManager.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return null;
        } else if (chat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
            return sendMessageInP2PChat(message, videoCallUrl, chat, convoFileInfo, isRetrying, system, linkedMessage);
        } else if (chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
            return sendMessageInGroupChat(message, videoCallUrl, chat, convoFileInfo, isRetrying, system, linkedMessage);
        }
        return null;
    }

    public void sendCallChatMessage(ArrayList<String> participantIds, Chat chat, String callCode) {
        ChatParticipant.ParticipantStatus thisUserParticipantStatus = chat.participantForId(userManager.getThisUser().getUserId()).getStatus();

        if (thisUserParticipantStatus == null || chat.participantForId(userManager.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return;
        } else if (chat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
        } else if (chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
        }
        return;
    }

    /**
     * The intent goes out only when there is no file, or when its upload succeeded, and only
     * successful file info is attached. The Left check guards only that sending branch. The local
     * refresh below runs either way: a new timestamp, retrying set, and the disk copy replaced by
     * delete-then-save so the stored version carries the new timestamp.
     */
    public void reSendMessageInChat(ChatMessage chatMessage, Chat chat, boolean isRetrying, boolean isFileAlreadyUploaded) {
        if (chatMessage.getFileInfo() == null || chatMessage.getFileInfo().getStatus() == FileUploadManager.Status.StatusSuccess) {
            ChatParticipant thisUserParticipant = chat.participantForId(userManager.getThisUser().getUserId());
            if (thisUserParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
                return;
            }

            Intent intent = new Intent("com.synodor.android.action.RESEND_MESSAGE");
            intent.putExtra("chat", chat);
            intent.putExtra("message", chatMessage);
            intent.putExtra("isRetry", isRetrying);
            if (chatMessage.getFileInfo() != null && chatMessage.getFileInfo().getStatus() == FileUploadManager.Status.StatusSuccess) {
                intent.putExtra("convoFileInfo", chatMessage.getFileInfo());
            }
            XMPPUtils.sendToServiceHandler(context, intent);
        }

        chatMessage.setTimestamp(timestampManager.UTCTimestamp());
        chatMessage.setRetrying(true);

        // True only on the path from sendMessageAfterFileUploadCompleteForChat, so a message whose
        // upload just finished is repositioned in the chat.
        if (isFileAlreadyUploaded) {
            chat.moveMessageToTop(chatMessage);
        }

        messagesDiskManager.deleteMessageWithId(chatMessage, chat.getChatId());
        messagesDiskManager.saveMessageWithChatId(chatMessage, chat.getChatId());

        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
        }
    }

    /**
     * Forgets all queued gap calls and last-passed sequence numbers, for every chat at once.
     */
    private void clearData() {
        chatIdToCallsMap.clear();
        chatIdToLastPassedMsgSqNo.clear();
    }

    /**
     * Only group chats with at least one user are handled. Users who are unknown become Join
     * participants. Those who had left rejoin with a new status timestamp, and the default title
     * is reset. Users already joined are left as they are, but they still appear in the invite
     * text.
     */
    public void inviteUsers(List<User> usersToInvite, Chat chat) {
        if (!chat.getChatType().equals(Chat.ChatType.KChatTypeGroup) || usersToInvite.size() <= 0) {
            return;
        }

        long timestamp = timestampManager.UTCTimestamp();

        // A chat with no messages and last sequence number 0 has had no server traffic yet. Only
        // the local participant list changes: no invite message is sent and no delegate is
        // notified.
        if (chat.getMessages().size() == 0 && chat.getLastMessageSequenceNumber() == 0) {
            for (User user : usersToInvite) {
                ChatParticipant chatParticipant = chat.participantForId(user.getUserId());
                if (chatParticipant == null) {
                    chatParticipant = new ChatParticipant(user.getUserId(), user.getName(), ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestamp);
                    chat.addParticipant(chatParticipant);
                } else if (chatParticipant.getStatus() != null && chatParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
                    chatParticipant.setStatus(ChatParticipant.ParticipantStatus.KParticipantStatusJoin);
                    chatParticipant.setStatusTimestamp(timestamp);
                    chat.resetDefaultTitle();
                }
            }
        } else {

            StringBuilder inviteesStringBuilder = new StringBuilder();
            for (User user : usersToInvite) {
                ChatParticipant chatParticipant = chat.participantForId(user.getUserId());
                if (chatParticipant == null) {
                    chatParticipant = new ChatParticipant(user.getUserId(), user.getName(), ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestamp);
                    chat.addParticipant(chatParticipant);
                } else if (chatParticipant.getStatus() != null && chatParticipant.getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusLeft)) {
                    chatParticipant.setStatus(ChatParticipant.ParticipantStatus.KParticipantStatusJoin);
                    chatParticipant.setStatusTimestamp(timestamp);
                    chat.resetDefaultTitle();
                }
                // Builds a comma-separated id list with no leading comma. For users "a" and "b"
                // the invite text becomes "a,b".
                if (inviteesStringBuilder.length() > 0) {
                    inviteesStringBuilder.append(",");
                    inviteesStringBuilder.append(user.getUserId());
                } else {
                    inviteesStringBuilder.append(user.getUserId());
                }
            }

            String messageId = XMPPUtils.getUUID();

            // Sequence number 0 marks the invite as unconfirmed. processGroupMessage fills in the
            // real number when the server echoes a message with this id.
            ChatMessage chatMessage = new ChatMessage(messageId, userManager.getThisUser().getUserId(), inviteesStringBuilder.toString(), ChatMessage.MessageType.KMessageTypeInvite, timestamp, 0, "1");

            Intent intent = new Intent("com.synodor.android.action.XMPP.INVITE_USERS");
            intent.putExtra("chat", chat);
            intent.putExtra("message", chatMessage);
            XMPPUtils.sendToServiceHandler(context, intent);

            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
                delegate.messagesLoaderUpdatedChat(chat);
            }
        }

    }

    /**
     * Only group chats can be left. A chat with no messages and last sequence 0 is removed locally
     * from the map and from disk, and delegates get the empty-chat callback. Otherwise only a Left
     * message is sent. This method does not change this user's participant status;
     * processGroupMessage sets it when a Left message is processed.
     */
    public void leaveChat(Chat chat) {
        if (!chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
            Log.d("ConvoChat:MessagesLoader:leaveChat", "You cannot leave p2p chat");
            return;
        }

        User thisUser = userManager.getThisUser();
        if (chat.getMessages().size() == 0 && chat.getLastMessageSequenceNumber() == 0) {
            chatIdToChatMap.remove(chat.getChatId());
            messagesDiskManager.deleteChatWithId(chat.getChatId());
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderThisUserLeftEmptyChat(chat);
            }
        } else {
            ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), thisUser.getUserId(), "left",
                    ChatMessage.MessageType.KMessageTypeLeft, timestampManager.UTCTimestamp(), 0, "0");

            Intent intent = new Intent("com.synodor.android.action.XMPP.LEAVE_CHAT");
            intent.putExtra("chat", chat);
            intent.putExtra("message", chatMessage);
            XMPPUtils.sendToServiceHandler(context, intent);
        }

    }


    /**
     * The disk copy is deleted unconditionally. Delegates hear about the removal only if the chat
     * reports that it actually removed the message.
     */
    public void cancelMessage(ChatMessage message, Chat chat) {
        messagesDiskManager.deleteMessageWithId(message, chat.getChatId());
        if (chat.cancelMessage(message)) {
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderRemovedMessageInChat(message, chat);
            }
        }
    }

    /**
     * Passes isRetrying false and isFileAlreadyUploaded true. The upload is now successful, so
     * reSendMessageInChat sends the message, moves it to the top and re-saves it.
     */
    public void sendMessageAfterFileUploadCompleteForChat(ChatMessage m, Chat chat) {
        this.reSendMessageInChat(m, chat, false, true);
    }

    /**
     * Clears the retrying mark. Delegates are notified with the list index only when the message
     * is still in the chat, as found by indexOf.
     */
    public void markMessageFailedInChat(ChatMessage m, Chat chat) {
        if (m == null || chat == null) {
            return;
        }

        m.setRetrying(false);
        int index = chat.getMessages().indexOf(m);
        if (index != -1) {
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderMessageSendFailedAtIndexInChat(m, index, chat);
            }
        }
    }

    /**
     * Wraps a single live message so that it goes through the same gap check as a batch.
     */
    private void processMessageForMissedMessages(ChatMessage m, Chat chat) {
        if (m == null || chat == null) {
            return;
        }
        processMessagesForMissedMessages(Collections.singletonList(m), chat);
    }

    /**
     * Gap check for incoming messages. It expects the batch sorted by ascending sequence number.
     * Batches are delivered at once, queued behind fetch calls that request the missing range, or
     * replaced by a fetch of recent messages when the gap exceeds 50. It returns without doing
     * anything while such a recent-message fetch is flagged on the chat.
     */
    private void processMessagesForMissedMessages(List<ChatMessage> messages, Chat chat) {
        if (messages == null || messages.size() == 0 || chat == null || chat.isFetchingRecentMessagesForMissedMessages == true) {
            return;
        }

        List<MessagesFetchCall> chatCallList = chatIdToCallsMap.get(chat.getChatId());
        // The first element gives the batch's lowest sequence number and the last gives its
        // highest, in spite of the lastSeenSqNo name.
        long sqNo = messages.get(0).getSequenceNumber();
        long lastSeenSqNo = messages.get(messages.size() - 1).getSequenceNumber();

        // Passes straight through in two cases. The first is a batch entirely older than the
        // chat's max, provided a call list exists for the chat and is empty. The second is a chat
        // with no sequenced messages yet, where there is nothing to find a gap against.
        if ((lastSeenSqNo < chat.getMaxSequenceNumber() && chatCallList != null && chatCallList.size() == 0) || chat.getMaxSequenceNumber() < 1) {
            passMessagesInChat(messages, chat);
        } else {
            if (chatCallList != null && chatCallList.size() != 0) {
                MessagesFetchCall call = null;
                for (MessagesFetchCall callToCheck : chatCallList) {
                    // Picks the first queued call whose highest held sequence number lies beyond
                    // this batch's start, so the batch joins the call whose range it overlaps.
                    if (callToCheck.getMaxSequenceNoOfMessages() > sqNo) {
                        call = callToCheck;
                        break;
                    }
                }
                // Falls back to the newest call only when the batch continues it directly. For
                // example, a call holding up to 40 accepts a batch starting at 41. A batch
                // starting at 43 leaves call null, and 41..42 is then requested below.
                if (call == null) {
                    call = chatCallList.get(chatCallList.size() - 1);
                    if (call.getMaxSequenceNoOfMessages() + 1 < sqNo) {
                        call = null;
                    }
                }
                if (call != null) {
                    List<ChatMessage> messagesforThisCall = new ArrayList<>();
                    List<ChatMessage> messagesForNextCall = new ArrayList<>();
                    for (ChatMessage messageToCheck : messages) {
                        // Messages up to the call's highest held number stay with it. Anything
                        // beyond moves to the following call, except when this call is the newest;
                        // then the whole batch stays with it.
                        if (!(messageToCheck.getSequenceNumber() > call.getMaxSequenceNoOfMessages()) || call.equals(chatCallList.get(chatCallList.size() - 1))) {
                            messagesforThisCall.add(messageToCheck);
                        } else {
                            messagesForNextCall.add(messageToCheck);
                        }
                    }
                    call.insertMessages(messagesforThisCall);
                    if (messagesForNextCall.size() > 0) {
                        int index = chatCallList.indexOf(call);
                        int nextCallIndex = index + 1;
                        MessagesFetchCall nextCall;
                        if (nextCallIndex < chatCallList.size()) {
                            nextCall = chatCallList.get(nextCallIndex);
                        } else {
                            // With no following call, the overflow goes back into the same call.
                            nextCall = chatCallList.get(index);
                        }
                        nextCall.insertMessages(messagesForNextCall);
                    }

                    // Only the head call can release messages. Draining starts as soon as it is
                    // complete, and startDequeingMessagesFromCallsForChat then also takes any
                    // following calls that are finished.
                    if (call == chatCallList.get(0) && call.allMessagesReceived()) {
                        startDequeingMessagesFromCallsForChat(chat);
                    }

                } else {
                    // The batch is newer than every queued call and not contiguous with the last
                    // one, so a new call requests the range between them. For example, last held
                    // 40 and batch start 45 request 41..44.
                    call = chatCallList.get(chatCallList.size() - 1);
                    addFetchCall(call.getMaxSequenceNoOfMessages() + 1, sqNo - 1, messages, chat);
                }
            } else {
                Long chatLastPassedSqNo = chatIdToLastPassedMsgSqNo.get(chat.getChatId());
                // A gap exists only when the batch starts more than one past both the chat's max
                // and the last passed number; a missing last passed number counts as passed. For
                // example, max 100 with the batch starting at 102 is a gap, and 101 is requested.
                if (chat.getMaxSequenceNumber() + 1 < sqNo && (chatLastPassedSqNo == null || chatLastPassedSqNo + 1 < sqNo)) {
                    // A gap of more than 50 is not filled piece by piece. For example, max 100
                    // with the batch starting at 160 gives 150 < 160. The flag set next blocks
                    // further gap checks for this chat.
                    if (chat.getMaxSequenceNumber() + 50 < sqNo && (chatLastPassedSqNo == null || chatLastPassedSqNo + 50 < sqNo)) {
                        chat.isFetchingRecentMessagesForMissedMessages = true;
                        // Skips the extra fetch when the batch is exactly one full 20-message page
                        // that ends at the chat's last known sequence number. That batch is
                        // already the newest page, so it is merged as a history result.
                        if (messages.size() != 20 || lastSeenSqNo != chat.getLastMessageSequenceNumber()) {
                            fetchChatMessagesforChat(chat, true);
                        } else {
                            processMessages(messages, chat, true, false, null);
                        }
                    } else {
                        addFetchCall(chat.getMaxSequenceNumber() + 1, sqNo - 1, messages, chat);
                    }
                } else {
                    passMessagesInChat(messages, chat);
                }
            }
        }
    }

    /**
     * Keeps messages the chat does not hold, and those it holds only with sequence 0, meaning a
     * local unconfirmed copy that the server copy must update. Invite, Left and title-update
     * messages among them are collected separately, so their participant or title effects can be
     * applied.
     */
    private void passMessagesInChat(List<ChatMessage> messages, Chat chat) {
        List<ChatMessage> filteredMessages = new ArrayList<>();
        List<ChatMessage> inviteLeaveMessages = new ArrayList<>();

        for (ChatMessage message : messages) {
            ChatMessage chatMessage = chat.messageForId(message.getMessageId());
            if (chatMessage == null || chatMessage.getSequenceNumber() == 0) {
                filteredMessages.add(message);
                if (message.isTypeInvite() || message.isTypeLeft() || message.isTypeChatTitleUpdate()) {
                    inviteLeaveMessages.add(message);
                }
            }
        }

        if (filteredMessages.size() > 0) {
            addMessagesInChatWithInviteLeaveMessages(filteredMessages, chat, inviteLeaveMessages);
        }

        // Cleared even when every message was filtered out, so a load that brought only duplicates
        // still ends the loading state.
        chat.setLoadingInProgress(false);
    }

    /**
     * Requests the missing range by sequence number and queues a call holding the messages that
     * revealed the gap. The list for a chat is created on first use. Appending keeps the calls in
     * request order, which the draining depends on.
     */
    private void addFetchCall(long fromSqNo, long toSqNo, List<ChatMessage> messages, Chat chat) {
        loadChatMessagesForChat(chat.getChatId(), fromSqNo, toSqNo, true, false);
        MessagesFetchCall call = new MessagesFetchCall(messages, fromSqNo, toSqNo);
        List<MessagesFetchCall> chatCallList = chatIdToCallsMap.get(chat.getChatId());
        if (chatCallList == null) {
            chatCallList = new ArrayList<>();
        }
        chatCallList.add(call);
        chatIdToCallsMap.put(chat.getChatId(), chatCallList);
    }

    /**
     * Walks from the head and collects messages from calls that are complete or have failed. It
     * stops at the first call still waiting, so nothing is delivered ahead of an unfilled gap. For
     * example, calls done, failed, pending, done release the first two only. Calls are removed
     * only when at least one message was collected.
     */
    private void startDequeingMessagesFromCallsForChat(Chat chat) {
        List<MessagesFetchCall> chatCallList = chatIdToCallsMap.get(chat.getChatId());
        if (chatCallList != null) {
            List<ChatMessage> messages = new ArrayList<>();
            List<MessagesFetchCall> removableCallList = new ArrayList<>();
            for (MessagesFetchCall callToCheck : chatCallList) {
                if (callToCheck.allMessagesReceived() || callToCheck.hasFailedLoading()) {
                    messages.addAll(callToCheck.getMessages());
                    removableCallList.add(callToCheck);
                } else {
                    break;
                }
            }
            if (messages.size() > 0) {
                passMessagesInChat(messages, chat);
                for (MessagesFetchCall callToRemove : removableCallList) {
                    chatCallList.remove(callToRemove);
                }
            }
        }
    }

    /**
     * Updates the chat's last sequence number and the sender's last seen number first. A message
     * already held with a different sequence number is a server confirmation of a local send. Its
     * number, timestamp and text are taken over, and its disk copy is deleted because no retry is
     * needed. A held message with the same number changes nothing, and an unknown message is
     * announced as received.
     */
    private void processP2PMessage(ChatMessage message, Chat chat) {
        chat.updateLastMessageSequenceNumber(message.getSequenceNumber());
        chat.updateParticipantLastSeenMessageSequenceNumber(message.getSenderId(), message.getSequenceNumber());

        ChatMessage chatMessage = chat.messageForId(message.getMessageId());
        if (chatMessage != null) {
            if (chatMessage.getSequenceNumber() != message.getSequenceNumber()) {
                chatMessage.setSequenceNumber(message.getSequenceNumber());
                chatMessage.setTimestamp(message.getTimestamp());
                chatMessage.setMessageText(message.getMessageText());
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderSentMessageReceivedAtServerInChat(chatMessage, chat);
                }

                chatIdToLastPassedMsgSqNo.put(chat.getChatId(), chatMessage.getSequenceNumber());
                messagesDiskManager.deleteMessageWithId(chatMessage, chat.getChatId());
            }
        } else {
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderReceivedMessageInChat(message, chat);
            }
            chatIdToLastPassedMsgSqNo.put(chat.getChatId(), message.getSequenceNumber());
        }
    }

    /**
     * Group version of processP2PMessage, with participant upkeep added. A Left message implies
     * Left status for its sender, and anything else implies Join. An unknown sender is added with
     * that status and a directory name, or "Unknown". When this user is the sender, the same
     * status is used if this user must be added.
     */
    private void processGroupMessage(ChatMessage message, Chat chat) {
        User thisUser = userManager.getThisUser();

        final ChatParticipant.ParticipantStatus participantStatus =
                message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeLeft) ?
                        ChatParticipant.ParticipantStatus.KParticipantStatusLeft :
                        ChatParticipant.ParticipantStatus.KParticipantStatusJoin;

        ChatParticipant.ParticipantStatus thisUserStatus =
                ChatParticipant.ParticipantStatus.KParticipantStatusJoin;

        String senderId = message.getSenderId();

        if (!senderId.equals(thisUser.getUserId())) {
            ChatParticipant senderParticipant = chat.participantForId(senderId);

            if (senderParticipant == null) {
                User senderUser = userManager.getUserFromId(senderId);
                senderParticipant = new ChatParticipant(senderId, senderUser != null ? senderUser.getName() : "Unknown", participantStatus, message.getSequenceNumber(), message.getTimestamp());
                chat.addParticipant(senderParticipant);
            }
        } else {
            thisUserStatus = participantStatus;
        }

        String thisUserId = thisUser.getUserId();
        ChatParticipant thisUserParticipant = chat.participantForId(thisUserId);
        if (thisUserParticipant == null) {
            // This user's last seen number starts at the message's sequence number only when this
            // user sent it, and at 0 otherwise.
            thisUserParticipant = new ChatParticipant(thisUserId, thisUser.getName(), thisUserStatus, thisUserId.equals(senderId) ? message.getSequenceNumber() : 0, message.getTimestamp());
            chat.addParticipant(thisUserParticipant);
        }

        chat.updateLastMessageSequenceNumber(message.getSequenceNumber());
        chat.updateParticipantLastSeenMessageSequenceNumber(senderId, message.getSequenceNumber());

        ChatMessage chatMessage = chat.messageForId(message.getMessageId());

        boolean sawNewMessage = false;

        // Invite and Left side effects apply only to messages the chat did not already hold. A
        // confirmation of this user's own invite or leave does not apply them twice.
        if (chatMessage == null) {
            if (message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeInvite)) {
                updateParticipantsForChatAndForInviteMessage(chat, message, true);
            } else if (message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeLeft)) {
                updateParticipantForChatAndForLeaveMessage(chat, message, true);
            }
        }


        if (chatMessage != null) {
            if (chatMessage.getSequenceNumber() != message.getSequenceNumber()) {
                chatMessage.setSequenceNumber(message.getSequenceNumber());
                chatMessage.setTimestamp(message.getTimestamp());
                chatMessage.setMessageText(message.getMessageText());
                sawNewMessage = true;
            }

            if (sawNewMessage) {
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderSentMessageReceivedAtServerInChat(chatMessage, chat);
                }
                chatIdToLastPassedMsgSqNo.put(chat.getChatId(), chatMessage.getSequenceNumber());
                messagesDiskManager.deleteMessageWithId(chatMessage, chat.getChatId());
            }
        } else {
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderReceivedMessageInChat(message, chat);
            }
            chatIdToLastPassedMsgSqNo.put(chat.getChatId(), message.getSequenceNumber());
        }
    }

    /**
     * Final step of delivery. The highest sequence number is taken from the last element, so the
     * list must be ascending. History results first have unconfirmed disk messages merged in.
     * Newer messages may get an unread count. The last passed number is then recorded, and it is 0
     * for an empty list.
     */
    private void processMessages(List<ChatMessage> messages, Chat chat, boolean isResultOfHistoryCall, boolean canHaveUnreadMessages, List<ChatMessage> inviteLeaveMessages) {
        if (chat != null) {
            int messageCount = messages.size();
            long maxSequenceNoOfMessages = 0;
            if (messageCount > 0) {
                ChatMessage latestMessage = messages.get(messageCount - 1);
                maxSequenceNoOfMessages = latestMessage.getSequenceNumber();
            }
            if (isResultOfHistoryCall) {
                processFailedMessages(messages, chat);
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderLoadedHistoryMessagesInChat(messages, chat, false, null);
                }
            } else {
                int unreadCount = 0;
                if (canHaveUnreadMessages) {
                    // count newest messages from others until an own or already known message is reached
                    for (int j = messages.size() - 1; j >= 0; j--) {
                        ChatMessage message = messages.get(j);
                        // Worked example: chat last and max are 10, and the batch is 11 (other),
                        // 12 (own), 13 (other message), 14 (invite naming this user). Going
                        // backwards, 14 and 13 are counted and 12 stops the loop, giving 2.
                        if (message.getSenderId().equals(userManager.getThisUser().getUserId())
                                || !(message.getSequenceNumber() > chat.getLastMessageSequenceNumber() && message.getSequenceNumber() > chat.getMaxSequenceNumber())) {
                            break;
                        }
                        if (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage
                                || (message.getMessageType() == ChatMessage.MessageType.KMessageTypeInvite && message.getInvitees().get(userManager.getThisUser().getUserId()) != null)) {
                            unreadCount++;
                        }
                    }
                }

                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderLoadedNewerMessagesInChat(messages, chat, unreadCount);
                }
            }
            chatIdToLastPassedMsgSqNo.put(chat.getChatId(), maxSequenceNoOfMessages);
            chat.setLoadingInProgress(false);
        }
    }

    /**
     * Merges messages that were stored on disk but never confirmed into a history page. Membership
     * is decided by timestamp. An empty page takes all of them. Otherwise a message must be newer
     * than the page's first message and no newer than the chat's first stored message. When the
     * chat has no sequenced messages, there is no upper bound and the page's last timestamp is
     * ignored.
     */
    private void processFailedMessages(List<ChatMessage> messages, Chat chat) {
        Set<ChatMessage> failedMessages = messagesDiskManager.getMessagesForChatId(chat.getChatId());
        if (failedMessages == null || failedMessages.size() <= 0) {
            return;
        }

        if (messages.size() == 0) {
            messages.addAll(failedMessages);
            return;
        }

        long minMessageTimestamp = messages.get(0).getTimestamp();
        // A page that does not start at sequence 1 can still be followed by older pages, so disk
        // messages older than this page are not placed in it.
        boolean shouldExpectOlderMessages = messages.get(0).getSequenceNumber() != 1;

        long maxSequenceNumber = chat.getMaxSequenceNumber();
        long maxMessageTimestamp;
        if (maxSequenceNumber > 0) {
            List<ChatMessage> chatMessages = chat.getMessages();
            maxMessageTimestamp = chatMessages.get(0).getTimestamp();
        } else {
            maxMessageTimestamp = messages.get(messages.size() - 1).getTimestamp();
        }

        for (ChatMessage message : failedMessages) {
            long timestamp = message.getTimestamp();
            // Example: page starts at 1000 and chat's first stored message is 2500. A disk message
            // at 2200 is added, 3000 is skipped, and 900 is added only if the page begins at
            // sequence 1.
            if (timestamp > minMessageTimestamp) {
                if (timestamp <= maxMessageTimestamp || maxSequenceNumber == 0) {
                    addFailedMessagesInHistory(messages, message, chat.getChatId());
                }
            } else if (!shouldExpectOlderMessages) {
                addFailedMessagesInHistory(messages, message, chat.getChatId());
            }
        }
    }

    /**
     * A disk message found in the page by equals is already on the server, so its disk copy is
     * deleted. Otherwise it is appended. It is marked retrying when the calls manager reports a
     * retry in flight for its id, so it is not shown as failed.
     */
    private void addFailedMessagesInHistory(List<ChatMessage> historyMessages, ChatMessage failedMessage, String chatId) {
        if (historyMessages.indexOf(failedMessage) == -1) {
            if (!failedMessage.isRetrying() && xmppCallsManager.isRetryingMessageWithId(failedMessage.getMessageId())) {
                failedMessage.setRetrying(true);
            }
            historyMessages.add(failedMessage);
        } else {
            messagesDiskManager.deleteMessageWithId(failedMessage, chatId);
        }
    }

    /**
     * Adds every invitee the chat does not know, with the directory name or else the name carried
     * in the invite. Invitees who had left are set back to Join, and no status timestamp is
     * written here. The default title is reset for each invitee. Delegates are notified once at
     * the end, if asked.
     */
    private void updateParticipantsForChatAndForInviteMessage(Chat chat, ChatMessage message, boolean shouldNotifyDelegates) {
        if (!message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeInvite)) {
            return;
        }
        Map<String, String> inviteesMap = message.getInvitees();
        if (inviteesMap == null) {
            return;
        }
        for (Map.Entry<String, String> entry : inviteesMap.entrySet()) {
            ChatParticipant chatParticipant = chat.participantForId(entry.getKey());
            if (chatParticipant == null) {
                User user = userManager.getUserFromId(entry.getKey());
                String name = user != null ? user.getName() : entry.getValue();
                chatParticipant = new ChatParticipant(entry.getKey(), name, ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, message.getTimestamp());
                chat.addParticipant(chatParticipant);
            } else if (chatParticipant.getStatus() != null && chatParticipant.getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusLeft)) {
                chatParticipant.setStatus(ChatParticipant.ParticipantStatus.KParticipantStatusJoin);
            }
            chat.resetDefaultTitle();
        }
        if (shouldNotifyDelegates) {
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderUpdatedChat(chat);
            }
        }
    }

    /**
     * Marks the sender as Left only if they are not already Left. Title reset and notification
     * happen only on a real change, so a repeated Left message has no effect.
     */
    private void updateParticipantForChatAndForLeaveMessage(Chat chat, ChatMessage message, boolean shouldNotifyDelegates) {
        if (!message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeLeft)) {
            return;
        }
        ChatParticipant chatParticipant = chat.participantForId(message.getSenderId());
        if (chatParticipant.getStatus() != null && !chatParticipant.getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusLeft)) {
            chatParticipant.setStatus(ChatParticipant.ParticipantStatus.KParticipantStatusLeft);
            chat.resetDefaultTitle();
            if (shouldNotifyDelegates) {
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderUpdatedChat(chat);
                }
            }
        }
    }

    /**
     * Decides how a filtered batch reaches delegates. A single message that is not older than the
     * chat's last sequence number is handled as a live message. Otherwise the batch is split: its
     * newest message may be held back and processed individually, pending invite, leave and title
     * effects are applied, and the rest is delivered as newer messages or as history.
     */
    private void addMessagesInChatWithInviteLeaveMessages(List<ChatMessage> messages, Chat chat, List<ChatMessage> inviteLeaveMessages) {
        if (messages == null) {
            return;
        }

        int count = messages.size();
        ChatMessage lastMessage = messages.get(count - 1);

        // The negated condition holds only for a one-message batch whose sequence number is at
        // least the chat's last known number.
        if (!(count > 1 || lastMessage.getSequenceNumber() < chat.getLastMessageSequenceNumber())) {
            if (messages.size() != 1) {
                return;
            }
            if (chat.getChatType() == Chat.ChatType.KChatTypeP2P) {
                processP2PMessage(messages.get(0), chat);
            } else {
                processGroupMessage(messages.get(0), chat);
            }
        } else {
            boolean newMessageSeen = false;
            boolean chatUpdated = false;
            count = messages.size() - 1;
            lastMessage = messages.get(count);
            // Holds back the newest message only when it goes beyond the chat's last sequence
            // number and the chat's newest stored message has a server number, or the chat is
            // empty. For example, last 50 and batch 49, 50, 51 holds back 51 and delivers 49 and
            // 50 first.
            if (lastMessage.getSequenceNumber() > chat.getLastMessageSequenceNumber()) {
                int chatMessageCount = chat.getMessages().size();
                if (chatMessageCount == 0 || chat.getMessages().get(chatMessageCount - 1).getSequenceNumber() != 0) {
                    messages.remove(count);
                    newMessageSeen = true;
                }
            }
            if (chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
                if (inviteLeaveMessages.size() > 0) {
                    if (newMessageSeen) {
                        // The held-back message gets its invite or leave effect through
                        // processGroupMessage later, so it is dropped here to avoid applying it
                        // twice. An invite naming this user also reloads the whole chat, and that
                        // suppresses unread counting below.
                        if (inviteLeaveMessages.get(inviteLeaveMessages.size() - 1).equals(lastMessage)) {
                            inviteLeaveMessages.remove(inviteLeaveMessages.size() - 1);
                            if (lastMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeInvite && lastMessage.getInvitees().get(userManager.getThisUser().getUserId()) != null) {
                                chatUpdated = true;
                                chatsLoader.loadChat(chat.getChatId());
                            }
                        }
                    }

                    boolean isTitleUpdated = false;

                    for (ChatMessage message : inviteLeaveMessages) {
                        if (message.isTypeInvite()) {
                            updateParticipantsForChatAndForInviteMessage(chat, message, false);
                        } else if (message.isTypeLeft()) {
                            updateParticipantForChatAndForLeaveMessage(chat, message, false);
                        } else if (message.isTypeChatTitleUpdate() && newMessageSeen) {
                            chat.setTitle(message.getMessageText());
                            isTitleUpdated = true;
                        }
                    }
                    if (isTitleUpdated) {
                        for (MessagesLoaderDelegate delegate : multicastDelegate) {
                            delegate.messagesLoaderUpdatedChat(chat);
                        }
                    }
                }
            }


            // The batch counts as newer messages when its last remaining message is at or above
            // the chat's oldest loaded number. Otherwise it is older history. Unread counting is
            // enabled only for a truly new, non-reloaded batch.
            if (messages.get(messages.size() - 1).getSequenceNumber() >= chat.getMinSequenceNumber()) {
                if (newMessageSeen && !chatUpdated) {
                    processMessages(messages, chat, false, true, inviteLeaveMessages);
                } else {
                    processMessages(messages, chat, false, false, inviteLeaveMessages);
                }
            } else {
                processMessages(messages, chat, true, false, inviteLeaveMessages);
            }

            if (newMessageSeen) {
                if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
                    processGroupMessage(lastMessage, chat);
                } else if (chat.getChatType() == Chat.ChatType.KChatTypeP2P) {
                    processP2PMessage(lastMessage, chat);
                }
            }
        }
    }

    /**
     * Entry point for history results. An empty result clears the loading flag. Search results
     * bypass all merging and are handed to delegates raw, together with their iq id. Other results
     * go through the gap check or straight to processMessages.
     */
    public void processReceivedChatMessages(IQMessageHistory iqMessageHistory) {
        List<ChatMessage> messages = iqMessageHistory.getMessages();
        Chat chat = chatIdToChatMap.get(iqMessageHistory.getChatId());

        int messageCount = messages.size();
        if (messageCount == 0) {
            if (chat != null) {
                chat.setLoadingInProgress(false);
            }
        }

        if (chat != null) {
            String iqId = iqMessageHistory.getStanzaId();
            if (searchCallsMap.containsKey(iqId)) {
                searchCallsMap.remove(iqId);
                for (MessagesLoaderDelegate messagesLoaderDelegate : multicastDelegate) {
                    messagesLoaderDelegate.messagesLoaderLoadedHistoryMessagesInChat(messages, chat, true, iqId);
                }
                return;
            }
            // Gap logic applies only when the chat already has sequenced messages and the page is
            // empty or reaches above the oldest loaded message. During a flagged recent-message
            // fetch, it also requires toIndex 0. Any other page is merged as plain history.
            if (chat.getMaxSequenceNumber() != 0 && ((messageCount <= 0 || messages.get(messageCount - 1).getSequenceNumber() > chat.getMinSequenceNumber())
                    && (iqMessageHistory.getToIndex() == 0 || chat.isFetchingRecentMessagesForMissedMessages == false))) {
                processMessagesForMissedMessages(messages, chat);
            } else {
                processMessages(messages, chat, true, false, null);
            }
        }
    }

    /**
     * Creates the message with sequence 0, meaning unconfirmed, and announces it to delegates in
     * every case. In invite chats nothing is sent or saved. Otherwise the intent goes out only
     * when isRetrying is true, while the disk copy is saved regardless. With an upload still
     * pending, sending and saving wait for sendMessageAfterFileUploadCompleteForChat.
     */
    private ChatMessage sendMessageInP2PChat(String message, String videoCallUrl, Chat chat, MessageFileInfo convoFileInfo, boolean isRetrying, String system, ChatMessage linkedMessage) {
        ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(), message, ChatMessage.MessageType.KMessageTypeMessage, timestampManager.UTCTimestamp(), 0, system);
        chatMessage.setVideoCallUrl(videoCallUrl);
        chatMessage.setRetrying(isRetrying);
        chatMessage.setFileInfo(convoFileInfo);
        chatMessage.setLinked_message(linkedMessage);

        if (!chat.isInviteChat()) {
            if (convoFileInfo == null || convoFileInfo.getStatus() == FileUploadManager.Status.StatusSuccess) {
                if (isRetrying) {
                    // send message
                    Intent intent = new Intent("com.synodor.android.action.SEND_MESSAGE");
                    intent.putExtra("chat", chat);
                    intent.putExtra("message", chatMessage);
                    XMPPUtils.sendToServiceHandler(context, intent);
                }
                messagesDiskManager.saveMessageWithChatId(chatMessage, chat.getChatId());
            }
        }

        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
        }
        return chatMessage;
    }

    /**
     * Same flow as the P2P sender without the invite-chat exception. The group send action is
     * used, and the message goes into the intent before the chat.
     */
    private ChatMessage sendMessageInGroupChat(String message, String videoCallUrl, Chat chat, MessageFileInfo convoFileInfo, boolean isRetrying, String system, ChatMessage linkedMessage) {
        ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(), message, ChatMessage.MessageType.KMessageTypeMessage, timestampManager.UTCTimestamp(), 0, system);
        chatMessage.setVideoCallUrl(videoCallUrl);
        chatMessage.setRetrying(isRetrying);
        chatMessage.setFileInfo(convoFileInfo);
        chatMessage.setLinked_message(linkedMessage);

        if (convoFileInfo == null || convoFileInfo.getStatus() == FileUploadManager.Status.StatusSuccess) {

            if (isRetrying) {
                //send message
                Intent intent = new Intent("com.synodor.android.action.SEND_GROUP_MESSAGE");
                intent.putExtra("message", chatMessage);
                intent.putExtra("chat", chat);
                XMPPUtils.sendToServiceHandler(context, intent);
            }

            messagesDiskManager.saveMessageWithChatId(chatMessage, chat.getChatId());
        }

        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
        }

        return chatMessage;
    }

    /**
     * Handles an incoming group message. Message types this client does not know are logged and
     * dropped. An unknown chat is created, with participants from the extension when it lists any.
     * Otherwise the chat is reloaded, and only the sender and this user are added for now. The
     * message is then built new, or updated from the held copy, and routed by how the chat came to
     * exist.
     */
    public void groupMessageReceived(Message message, ConvoMessageExtension messageExtension, ParticipantsExtension participantsExtension, ConvoFileExtension convoFileExtension, ConvoLinkedMessageExtension convoLinkedMessageExtension, ConvoCallInfo convoCallExtension) {
        User thisUser = userManager.getThisUser();

        ConvoMessageExtension.MessageType type = messageExtension.getMessageType();
        ChatMessage.MessageType msgType = ChatMessage.MessageType.fromString(type.toString());
        if (msgType == null) {
            Log.w("ConvoChat:MessagesLoader:groupMessageReceived", "could not process messageType = " + type + "  in group chat");
            return;
        }

        String chatId = messageExtension.getChatId();
        String from = XMPPUtils.makeUserIdFromJid(message.getFrom());
        User senderUser = userManager.getUserFromId(from);
        String senderName = null;
        // if name saved in directory then show that name otherwise show other name
        if (senderUser != null && senderUser.getName() != null) {
            senderName = senderUser.getName();
        } else {
            senderName = messageExtension.getFromName();
        }
        long timestamp = messageExtension.getTimestamp();
        long sequenceNumber = messageExtension.getSequenceNumber();
        String contentType = messageExtension.getSystem();

        boolean chatCreatedByMessage = false;
        boolean chatCreatedWithoutParticipants = false;
        String messageId = message.getStanzaId();

        Chat chat = chatIdToChatMap.get(chatId);
        if (chat == null) {
            chat = new Chat(chatId, null, null, Chat.ChatType.KChatTypeGroup, 0, timestamp, sequenceNumber, false, thisUser);
            chat.setChatIcon(messageExtension.getChatIcon());
            if (participantsExtension != null && !participantsExtension.getParticipants().isEmpty()) {
                for (ParticipantsExtension.Participant participant : participantsExtension.getParticipants()) {
                    String participantId = participant.getId();
                    User participantUser = userManager.getUserFromId(participantId);
                    String name;
                    if ( participantUser != null && participantUser.getName() != null ) {
                        name = participantUser.getName();
                    } else {
                        name = participant.getName();
                    }
                    // Only the sender gets the message's sequence number as last seen; the other
                    // participants start at 0.
                    ChatParticipant chatParticipant = new ChatParticipant(participantId,
                            name,
                            ChatParticipant.ParticipantStatus.KParticipantStatusJoin,
                            participantId.equals(from) ? sequenceNumber : 0,
                            timestamp);
                    chat.addParticipant(chatParticipant);
                }
            } else {
                // Participants are unknown, so load the chat and add only the sender and this user for now.
                chatsLoader.loadChat(chat.getChatId());
                ChatParticipant senderParticipant = new ChatParticipant(from,
                        senderName,
                        ChatParticipant.ParticipantStatus.KParticipantStatusJoin,
                        sequenceNumber,
                        timestamp);
                chat.addParticipant(senderParticipant);
                if ( !from.equals(thisUser.getUserId()) ) {
                    ChatParticipant thisParticipant = new ChatParticipant(thisUser.getUserId(), thisUser.getName(),
                            ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestamp);
                    chat.addParticipant(thisParticipant);
                }
                chatCreatedWithoutParticipants = true;
            }

            chatIdToChatMap.put(chatId, chat);
            chatCreatedByMessage = true;
        }

        ChatMessage existingMessage = chat.messageForId(messageId);
        if (existingMessage != null) {
            // A new ChatMessage is built from the held one, and that instance, not the one stored
            // in the chat, is updated below.
            existingMessage = new ChatMessage(existingMessage);
        }

        String messageText = message.getBody();


        boolean isNewMessage = false;
        ChatMessage chatMessage;
        if (existingMessage == null) {
            isNewMessage = true;
            String chatMessageText = messageText;
            Map<String, String> inviteesMap = null;
            if (msgType.equals(ChatMessage.MessageType.KMessageTypeInvite)) {
                // Invitees are read from the extension with this element name and namespace. The
                // message text becomes their comma-joined ids, as in inviteUsers, and the
                // id-to-name map is kept for participant updates.
                InviteesExtension invitees = (InviteesExtension) message.getExtension("invitees", "http://synodor.com/xmpp/chat/message/invitees");
                StringBuilder inviteesStringBuilder = new StringBuilder();
                inviteesMap = new HashMap<>();
                for (Map.Entry<String, String> entry : invitees.getInvitees().entrySet()) {
                    inviteesMap.put(entry.getKey(), entry.getValue());
                    if (inviteesStringBuilder.length() > 0) {
                        inviteesStringBuilder.append(",");
                        inviteesStringBuilder.append(entry.getKey());
                    } else {
                        inviteesStringBuilder.append(entry.getKey());
                    }
                }
                chatMessageText = inviteesStringBuilder.toString();
            } else if (msgType.equals(ChatMessage.MessageType.KMessageTypeLeft)) {
                chatMessageText = "left";
            }
            chatMessage = new ChatMessage(messageId, from, chatMessageText, msgType, timestamp, sequenceNumber, contentType);
            chatMessage.setInvitees(inviteesMap);
            chatMessage.setChatIcon(messageExtension.getChatIcon());

            if (convoFileExtension != null) {
                convoFileExtension.setChatId(chatId);
                chatMessage.setFileInfo(convoFileExtension.getFileInfo());
            }
            if (convoLinkedMessageExtension != null) {
                chatMessage.setLinked_message(convoLinkedMessageExtension.getChatMessage());
            }
        } else {
            chatMessage = existingMessage;
            chatMessage.setSequenceNumber(sequenceNumber);
            chatMessage.setTimestamp(timestamp);
            chatMessage.setChatIcon(messageExtension.getChatIcon());

            // Text of a held message is replaced only when the body is non-empty and the system
            // field parses to a positive integer. Empty or non-numeric system values count as 0.
            if (!TextUtils.isEmpty(messageText)) {
                int system = 0;
                if (!TextUtils.isEmpty(contentType)) {
                    try {
                        system = Integer.valueOf(contentType);
                    } catch (NumberFormatException e) {
                        system = 0;
                    }
                }
                if (system > 0) {
                    chatMessage.setMessageText(messageText);
                }
            }

        }

        chatMessage.setCallInfo(convoCallExtension);

        // In a known chat, every message goes through the gap check. Held messages additionally go
        // through processGroupMessage as confirmations. A chat created just now with known
        // participants is processed directly. One created without participants only stores the
        // message, and chatsLoaderChatLoadFailedForId can announce it later.
        if (!chatCreatedByMessage) {
            processMessageForMissedMessages(chatMessage, chat);
            if (!isNewMessage) {
                processGroupMessage(chatMessage, chat);
            }
        } else {
            if (!chatCreatedWithoutParticipants) {
                processGroupMessage(chatMessage, chat);
            } else {
                chat.addMessage(chatMessage);
            }
        }
    }

    /**
     * Handles an incoming P2P message. An unknown chat is created with two participants: the user
     * the message is addressed for and the sender, the sender with the message's sequence number
     * as last seen. Held messages always take the new body, unlike the group path.
     */
    public void xmppMessageReceived(Message xmppMessage, ConvoMessageExtension messageExtension, ConvoFileExtension convoFileExtension, ConvoLinkedMessageExtension linkedMessageExtension, ConvoCallInfo convoCallExtension) {
        String fromBareJid = XMPPUtils.makeBareJidFromJid(xmppMessage.getFrom());
        String chatId = messageExtension.getChatId();

        String activeUser = messageExtension.getForUser();
        String from = XMPPUtils.makeUserIdFromJid(fromBareJid);

        User senderUser = userManager.getUserFromId(from);
        String senderName = null;
        // if name saved in directory then show that name otherwise show other name
        if (senderUser != null && senderUser.getName() != null) {
            senderName = senderUser.getName();
        } else {
            senderName = messageExtension.getFromName();
        }

        User activeUserUser = userManager.getUserFromId(activeUser);
        String activeUserName = null;
        // if name saved in directory then show that name otherwise show other name
        if (activeUserUser != null && activeUserUser.getName() != null) {
            activeUserName = activeUserUser.getName();
        } else {
            activeUserName = messageExtension.getForName();
        }

        long timestamp = messageExtension.getTimestamp();
        long sequenceNumber = messageExtension.getSequenceNumber();
        String messageId = xmppMessage.getStanzaId();

        boolean chatCreatedByMessage = false;

        Chat chat = chatIdToChatMap.get(chatId);
        if (chat == null) {
            chat = new Chat(chatId, null, null,
                    Chat.ChatType.KChatTypeP2P,
                    0, timestamp, sequenceNumber, false, userManager.getThisUser());
            chat.setChatIcon(messageExtension.getChatIcon());
            ChatParticipant activeUserParticipant = new ChatParticipant(activeUser, activeUserName,
                    ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestamp);
            chat.addParticipant(activeUserParticipant);
            ChatParticipant senderParticipant = new ChatParticipant(from, senderName,
                    ChatParticipant.ParticipantStatus.KParticipantStatusJoin, sequenceNumber, timestamp);
            chat.addParticipant(senderParticipant);

            chatIdToChatMap.put(chatId, chat);
            chatCreatedByMessage = true;
        }
        ChatMessage existingMessage = chat.messageForId(messageId);
        if (existingMessage != null) {
            existingMessage = new ChatMessage(existingMessage);
        }

        ChatMessage chatMessage;
        boolean shouldProcess = true;
        if (existingMessage == null) {
            shouldProcess = false;
            chatMessage = new ChatMessage(messageId, from, xmppMessage.getBody(), ChatMessage.MessageType.KMessageTypeMessage, timestamp, sequenceNumber, messageExtension.getSystem());
            if (convoFileExtension != null) {
                convoFileExtension.setChatId(chatId);
                chatMessage.setFileInfo(convoFileExtension.getFileInfo());
            }

            if (linkedMessageExtension != null && linkedMessageExtension.getChatMessage() != null) {
                chatMessage.setLinked_message(linkedMessageExtension.getChatMessage());
            }
        } else {
            shouldProcess = true;
            chatMessage = existingMessage;
            chatMessage.setSequenceNumber(sequenceNumber);
            chatMessage.setTimestamp(timestamp);
            chatMessage.setMessageText(xmppMessage.getBody());

        }

        // Call info is overwritten only when the stanza carries it, so a held message keeps its
        // previous call info otherwise.
        if (convoCallExtension != null) {
            chatMessage.setCallInfo(convoCallExtension);
        }

        // In a known chat, new messages arrive through the gap check only. Held ones are also
        // confirmed through processP2PMessage. A chat created just now skips the gap check, and
        // processP2PMessage announces the message directly.
        if (!chatCreatedByMessage) {
            processMessageForMissedMessages(chatMessage, chat);
            if (shouldProcess) {
                processP2PMessage(chatMessage, chat);
            }
        } else {
            processP2PMessage(chatMessage, chat);
        }

    }


    /**
     * Updates the acking participant's last seen number first. An ack from this user's own bare
     * JID carries an unread count for the chat. An ack from someone else in a P2P chat is reported
     * as a read receipt for the message with the stanza's id. Group acks end here, because
     * groupChatsAckReceived handles them.
     */
    public void xmppMessageAckReceived(Message message, ConvoMessageExtension messageExtension) {
        Log.d("XMPPChatService", "messageAckReceived()");

        String thisUserJid = XMPPUtils.makeJidWithUserName(XMPPLocalStore.getXMPPLocalStore(null).getXmppUserName(), XMPPLocalStore.getXMPPLocalStore(null).getDomain());
        String fromBareJid = XMPPUtils.makeBareJidFromJid(message.getFrom());
        String chatId = messageExtension.getChatId();

        String from = XMPPUtils.makeUserIdFromJid(fromBareJid);

        Chat chat = chatIdToChatMap.get(chatId);
        if (chat != null) {
            ChatParticipant chatParticipant = chat.updateParticipantLastSeenMessageSequenceNumber(from, messageExtension.getSequenceNumber());
            String messageId = message.getStanzaId();
            if (thisUserJid.equals(fromBareJid)) {
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderRecievedUnreadCountForChat(messageExtension.getUnreadCount(), chat);
                }
            } else if (chat.getChatType() == Chat.ChatType.KChatTypeP2P) {
                ChatMessage chatMessage = chat.messageForId(messageId);
                if (chatMessage != null) {
                    for (MessagesLoaderDelegate delegate : multicastDelegate) {
                        delegate.messagesLoaderMessageReadInChatByParticipant(chatMessage, chat, chatParticipant);
                    }
                } else {
                    Log.w("XMPPService", "Acknowledgement received for a message which is not present in chat");
                }
            } else {
                return;
            }
        } else {
            Log.w("XMPPService", "Acknowledgement received for chat which is not present in cache");
            return;
        }

    }

    /**
     * Applies batched group acks chat by chat and skips chats not in the map. For this user,
     * unread is last message number minus acked number and is reported only if positive. For
     * example, 120 minus 115 reports 5. Each delegate still receives the list of updated
     * participants, even when it is empty.
     */
    public void groupChatsAckReceived(GroupChatBatchedACKExtension batchedACKExtension) {
        List<GroupChatBatchedACKExtension.ChatACK> chatAcks = batchedACKExtension.getChatACKs();

        for (GroupChatBatchedACKExtension.ChatACK chatACK : chatAcks) {
            String chatId = chatACK.getChatId();
            Chat chat = chatIdToChatMap.get(chatId);
            if (chat == null) {
                continue;
            }
            List<GroupChatBatchedACKExtension.ParticipantACK> participantACKs = chatACK.getParticipants();
            List<ChatParticipant> updatedParticipants = new ArrayList<>();
            for (GroupChatBatchedACKExtension.ParticipantACK participantACK : participantACKs) {
                String userId = participantACK.getParticipantId();
                long sequenceNumber = participantACK.getSequenceNumber();

                ChatParticipant participant = chat.updateParticipantLastSeenMessageSequenceNumber(userId, sequenceNumber);
                if (participant != null) {
                    if (chat.getThisUser() != null && chat.getThisUser().getUserId().equals(participant.getUserId())) {
                        int unreadCount = (int) (chat.getLastMessageSequenceNumber() - participantACK.getSequenceNumber());
                        if (unreadCount > 0) {
                            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                                delegate.messagesLoaderRecievedUnreadCountForChat(unreadCount, chat);
                            }
                        }
                    }
                    updatedParticipants.add(participant);
                }
            }

            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderReceivedAcksInGroupChat(chat, updatedParticipants);
            }
        }

    }


    /**
     * Ignores stanzas from this user's own JID, unknown chats and unknown participants. The status
     * is parsed inside the delegate loop, so a bad action only throws when at least one delegate
     * is registered.
     */
    public void composingXMPPMessageReceived(Message message, ConvoMessageExtension messageExtension) {
        Log.d("XMPPChatService", "composingMessageReceived()");
        String thisUserJid = XMPPUtils.makeJidWithUserName(XMPPLocalStore.getXMPPLocalStore(null).getXmppUserName(), XMPPLocalStore.getXMPPLocalStore(null).getDomain());
        String fromBareJid = XMPPUtils.makeBareJidFromJid(message.getFrom());

        if (thisUserJid.equals(fromBareJid)) {
            return;
        }

        String chatId = messageExtension.getChatId();
        Chat chat = chatIdToChatMap.get(chatId);
        if (chat == null) {
            return;
        }

        String from = XMPPUtils.makeUserIdFromJid(fromBareJid);
        ChatParticipant chatParticipant = chat.participantForId(from);
        if (chatParticipant == null) {
            return;
        }
        chatParticipant.setMessageType(messageExtension.getMessageType());
        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            MessagesLoader.ComposingStatus composingStatus = MessagesLoader.ComposingStatus.valueOf(messageExtension.getAction());
            delegate.messagesLoaderReceivedComposingMessageForChatFromParticipant(chat, chatParticipant, composingStatus);
        }
    }

    /**
     * Same filtering and parsing as composingXMPPMessageReceived, but it reports through the
     * recording callback.
     */
    public void recordingXMPPMessageReceived(Message message, ConvoMessageExtension messageExtension) {
        Log.d("XMPPChatService", "composingMessageReceived()");
        String thisUserJid = XMPPUtils.makeJidWithUserName(XMPPLocalStore.getXMPPLocalStore(null).getXmppUserName(), XMPPLocalStore.getXMPPLocalStore(null).getDomain());
        String fromBareJid = XMPPUtils.makeBareJidFromJid(message.getFrom());

        if (thisUserJid.equals(fromBareJid)) {
            return;
        }

        String chatId = messageExtension.getChatId();
        Chat chat = chatIdToChatMap.get(chatId);
        if (chat == null) {
            return;
        }

        String from = XMPPUtils.makeUserIdFromJid(fromBareJid);
        ChatParticipant chatParticipant = chat.participantForId(from);
        if (chatParticipant == null) {
            return;
        }
        chatParticipant.setMessageType(messageExtension.getMessageType());
        for (MessagesLoaderDelegate delegate : multicastDelegate) {
            MessagesLoader.ComposingStatus composingStatus = MessagesLoader.ComposingStatus.valueOf(messageExtension.getAction());
            delegate.messagesLoaderReceivedRecordingMessageForChatFromParticipant(chat, chatParticipant, composingStatus);
        }
    }


    /**
     * Marks the held message with the stanza's id as played and notifies delegates. Unknown chats
     * or messages are ignored.
     */
    public void playedAckMessageReceived(Message message, ConvoMessageExtension messageExtension) {
        Log.d("XMPPChatService", "playedAckMessageReceived()");
        String thisUserJid = XMPPUtils.makeJidWithUserName(XMPPLocalStore.getXMPPLocalStore(null).getXmppUserName(), XMPPLocalStore.getXMPPLocalStore(null).getDomain());
        String fromBareJid = XMPPUtils.makeBareJidFromJid(message.getFrom());
        String chatId = messageExtension.getChatId();
        Chat chat = chatIdToChatMap.get(chatId);

        if (chat != null) {
            ChatMessage existingMessage = chat.messageForId(message.getStanzaId());

            if (existingMessage != null) {
                existingMessage.setIs_played(true);
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderReceivedPlayMessageForChatInChat(chat, existingMessage);
                }
            }
        }

    }

    @Override
    public void chatsLoaderReceivedUnreadChatsCount(ChatsLoader chatsLoader, int unreadChatsCount) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatUpdate(ArrayList<String> listChatId) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatsLoaded(ChatsLoader chatsLoader, List<Chat> chatList) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatsRefreshed(ChatsLoader chatsLoader, List<Chat> chatList) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatLoadFailed(ChatsLoader chatsLoader, String chatId) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatsLoadFailed(ChatsLoader chatsLoader) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderReceivedRecentChats(ChatsLoader chatsLoader) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderLoadedChat(ChatsLoader chatsLoader, Chat chat, String chatId, boolean isMessageAlreadyPresent) {
        // Covers a chat that was created from one incoming message: the server says it has more
        // than one message, but at most one is held, so a page is fetched. The loading guard still
        // applies.
        if (isMessageAlreadyPresent && chat.getLastMessageSequenceNumber() > 1 && chat.getMessages().size() <= 1) {
            fetchChatMessagesforChat(chat, false);
        }

    }

    @Override
    public void chatsLoaderChatLoadFailedForId(ChatsLoader chatsLoader, String chatId) {
        // This matches the chat state left by a group message that arrived without a participant
        // list: one held message and at least two participants. The chat reload has failed, so
        // that message, which was stored but never announced, is delivered as received.
        Chat chat = chatIdToChatMap.get(chatId);
        if (chat.getMessages().size() == 1 && chat.getChatType() == Chat.ChatType.KChatTypeGroup && chat.getParticipants().size() > 1) {
            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                ChatMessage message = chat.getMessages().get(chat.getMessages().size() - 1);
                delegate.messagesLoaderReceivedMessageInChat(message, chat);
            }
        }
    }

    @Override
    public void chatsLoaderUpdatedChatMuteStatus(ChatsLoader chatsLoader, Chat chat) {

    }

    @Override
    public void chatsLoaderMuteChatFailed(ChatsLoader chatsLoader, Chat chat) {

    }

    @Override
    public void chatsLoaderMarkChatReadFailed(ChatsLoader chatsLoader, Chat chat) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatMarkedRead(ChatsLoader chatsLoader, Chat chat) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatTitleUpdated(ChatsLoader chatsLoader, Chat chat) {
        // Nothing to do here
    }

    @Override
    public void chatsLoaderChatUpdateFailed() {
        // Nothing to do here
    }

    /**
     * Only unconfirmed messages, those with sequence 0, that are still in the chat are handled.
     * Retrying is cleared, and only plain messages are saved to disk for a later retry. Title,
     * icon and invite messages are not saved.
     */
    public void messageSendFailed(Message message, ConvoMessageExtension messagesExtension) {
        String chatId = messagesExtension.getChatId();
        Chat chat = chatIdToChatMap.get(chatId);
        if (chat != null) {
            ChatMessage existingMessage = chat.messageForId(message.getStanzaId());
            if (existingMessage != null && existingMessage.getSequenceNumber() == 0) {
                int index = chat.getMessages().indexOf(existingMessage);
                if (index != -1) {
                    existingMessage.setRetrying(false);
                    if (existingMessage.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage) {
                        messagesDiskManager.saveMessageWithChatId(existingMessage, chat.getChatId());
                    }

                    for (MessagesLoaderDelegate delegate : multicastDelegate) {
                        delegate.messagesLoaderMessageSendFailedAtIndexInChat(existingMessage, index, chat);
                    }
                }
            }
        }
    }

    /**
     * A request is sequence based when both its sequence bounds are positive, and index based when
     * both indices are positive. Any other request is ignored.
     */
    public void messagesIqFailed(IQMessageHistory messagesIq) {
        boolean isSequenceNumbers = false;
        boolean isIndices = false;

        if (messagesIq.getFromSequenceNumber() > 0 && messagesIq.getToSequenceNumber() > 0) {
            isSequenceNumbers = true;
        } else if (messagesIq.getFromIndex() > 0 && messagesIq.getToIndex() > 0) {
            isIndices = true;
        }

        if (messagesIq.getChatId() == null || (!isSequenceNumbers && !isIndices)) {
            return;
        }

        Chat chat = chatIdToChatMap.get(messagesIq.getChatId());
        if (chat != null) {
            // Index failures and ranges wholly below the oldest loaded message are history loads,
            // so the loading state ends. Other ranges are matched exactly to a queued gap call.
            // That call is marked failed and draining runs, so messages waiting behind it are
            // released without the missing range.
            if (isIndices || messagesIq.getToSequenceNumber() < chat.getMinSequenceNumber()) {
                for (MessagesLoaderDelegate delegate : multicastDelegate) {
                    delegate.messagesLoaderFailedToLoadHistoryMessagesForChat(chat);
                }
                chat.setLoadingInProgress(false);
            } else {
                List<MessagesFetchCall> callList = chatIdToCallsMap.get(messagesIq.getChatId());
                boolean foundCall = false;
                if (callList != null && callList.size() > 0) {
                    for (MessagesFetchCall call : callList) {
                        if (messagesIq.getFromSequenceNumber() == call.getMinSequenceNoForCall() && messagesIq.getToSequenceNumber() == call.getMaxSequenceNoForCall()) {
                            foundCall = true;
                            call.setFailedLoading(true);
                            break;
                        }
                    }
                }
                if (foundCall) {
                    startDequeingMessagesFromCallsForChat(chat);
                }
            }
        }
    }

    public void chatMessageLoadedFileThumbnailForMessage(ChatMessage message) {

    }

    /**
     * Sorts the batch, since the gap check needs ascending order. Its newest message is marked so
     * that it is not counted as unread. When gotNewMessage is set, it is also marked so that it
     * raises no notification.
     */
    @Override
    public void chatsLoaderReceiveHeartBeatMessagesForChat(ChatsLoader chatsLoader, List<ChatMessage> messages, Chat chat, boolean gotNewMessage) {
        if (messages != null && messages.size() > 0) {
            XMPPUtils.sortMessages(messages);
            ChatMessage lastMessage = messages.get(messages.size() - 1);
            lastMessage.setSkipUnreadCount(true);
            if (gotNewMessage) {
                lastMessage.setSkipNotification(true);
            }

            processMessagesForMissedMessages(messages, chat);
        }
    }


    /**
     * Returns when this user's status is null or Left. Call participants pair participantIds and
     * participantNames by position, so the names list must be at least as long as the ids list.
     * The text is used as the room id. The message is not sent in invite chats, but delegates are
     * always told.
     */
    public void sendCallStartPacket(Chat chat, List<String> participantIds, List<String> participantNames, String text, String call_code, String call_type) {
        ChatParticipant.ParticipantStatus thisUserParticipantStatus = chat.participantForId(userManager.getThisUser().getUserId()).getStatus();

        if (thisUserParticipantStatus == null || chat.participantForId(userManager.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return;
        } else {
            ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(), text, ChatMessage.MessageType.KMessageTypeMessage, timestampManager.UTCTimestamp(), 0, call_code);
            chatMessage.setRetrying(true);
            chatMessage.setFileInfo(null);

            ConvoCallInfo convoCallInfo = new ConvoCallInfo();
            ConvoCallParticipants convoCallParticipants = new ConvoCallParticipants();
            for (int i = 0; i < participantIds.size(); i++) {
                ConvoCallParticipants.CallParticipant ps = new ConvoCallParticipants.CallParticipant(participantIds.get(i), chat.getChatId());
                ps.setName(participantNames.get(i));
                convoCallParticipants.addParticipant(ps);
            }
            convoCallInfo.setRoomId(text);
            convoCallInfo.setType(call_type);
            convoCallInfo.setCallParticipants(convoCallParticipants);
            chatMessage.setCallInfo(convoCallInfo);


            if (!chat.isInviteChat()) {
                Intent intent = new Intent("com.synodor.android.action.SEND_MESSAGE");
                intent.putExtra("chat", chat);
                intent.putExtra("message", chatMessage);
                chatMessage.setMessageText("You started the call");
                XMPPUtils.sendToServiceHandler(context, intent);

                // A call_code that is not numeric makes Integer.parseInt throw
                // NumberFormatException. Codes that CallSystemMessages recognizes are sent but
                // never saved to disk.
                if (!CallSystemMessages.isCallSystemMessage(Integer.parseInt(call_code))) {
                    messagesDiskManager.saveMessageWithChatId(chatMessage, chat.getChatId());
                }
            }

            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
            }
        }
    }


    /**
     * Same flow as sendCallStartPacket, but the caller's call info is attached unchanged and the
     * text is not rewritten.
     */
    public void sendCallStatePacket(Chat chat, ConvoCallInfo callInfo, String call_code, String text) {
        ChatParticipant.ParticipantStatus thisUserParticipantStatus = chat.participantForId(userManager.getThisUser().getUserId()).getStatus();

        if (thisUserParticipantStatus == null || chat.participantForId(userManager.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return;
        } else {
            ChatMessage chatMessage = new ChatMessage(XMPPUtils.getUUID(), userManager.getThisUser().getUserId(), text, ChatMessage.MessageType.KMessageTypeMessage, timestampManager.UTCTimestamp(), 0, call_code);
            chatMessage.setRetrying(true);
            chatMessage.setFileInfo(null);
            chatMessage.setCallInfo(callInfo);

            if (!chat.isInviteChat()) {
                Intent intent = new Intent("com.synodor.android.action.SEND_MESSAGE");
                intent.putExtra("chat", chat);
                intent.putExtra("message", chatMessage);
                XMPPUtils.sendToServiceHandler(context, intent);

                if (!CallSystemMessages.isCallSystemMessage(Integer.parseInt(call_code))) {
                    messagesDiskManager.saveMessageWithChatId(chatMessage, chat.getChatId());
                }
            }


            for (MessagesLoaderDelegate delegate : multicastDelegate) {
                delegate.messagesLoaderSentMessageInChat(chatMessage, chat);
            }
        }
    }

    /**
     * Counterpart of the constructor: unregisters the receivers created there, through the same
     * context.
     */
    public void destroy() {
        messagesLoaderReceiver.unregisterReceivers(context);
    }
}

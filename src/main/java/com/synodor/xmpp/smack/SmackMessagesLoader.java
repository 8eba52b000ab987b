/*
 * Sends chat traffic to the chat server and turns the server's replies into in-process broadcasts.
 * Outgoing calls build either a Smack Message carrying a ConvoMessageExtension (plus participants,
 * file or linked-message extensions where needed) or an IQMessageHistory / IQChatUpdate query.
 * Every stanza is addressed to the chat JID built from the XMPPLocalStore domain and handed to
 * XMPPCallsManager together with a stanza id. Incoming traffic arrives through the
 * XMPPCallsManagerDelegate callbacks, registered in the constructor. The handled callbacks wrap
 * the packet in an android.os.Message and broadcast an Intent through LocalBroadcastManager under
 * the extra "message"; the rest are empty.
 */
package com.synodor.xmpp.smack;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.rtc.smackextension.IQPublish;
import com.synodor.rtc.smackextension.IQRemoveItem;
import com.synodor.rtc.smackextension.IQRemoveNode;
import com.synodor.rtc.smackextension.IQSubscribe;
import com.synodor.rtc.smackextension.IQUnsubscribe;
import com.synodor.rtc.smackextension.PubsubMessageItem;
import com.synodor.rtc.smackextension.PubsubMessageItemDeleted;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.XMPPCallsManager;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerDelegate;
import com.synodor.xmpp.chat.manager.messages.MessagesLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.ConvoLinkedMessageExtension;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtension;
import com.synodor.xmpp.smack.extension.InviteesExtension;
import com.synodor.xmpp.smack.extension.ParticipantsExtension;
import com.synodor.xmpp.smack.packet.IQBasicInfo;
import com.synodor.xmpp.smack.packet.IQChatUpdate;
import com.synodor.xmpp.smack.packet.IQHeartBeat;
import com.synodor.xmpp.smack.packet.IQMessageHistory;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class SmackMessagesLoader implements XMPPCallsManagerDelegate {
    private final Context context;
    private XMPPCallsManager xmppCallsManager;
    private UserManager userManager;
    /**
     * Cached once in the constructor and used by the IQMessageHistory reply handler; the other
     * broadcasting handlers call LocalBroadcastManager.getInstance(context) each time instead.
     */
    private LocalBroadcastManager localBroadcastManager;

    public SmackMessagesLoader(Context context,
                        XMPPCallsManager xmppCallsManager,
                        UserManager  userManager) {
            this.context = context;
        this. xmppCallsManager = xmppCallsManager;
        // Registers this object with the calls manager, so the callsManager* methods below start
        // receiving events from that point on.
        this.xmppCallsManager.addDelegate(this);
        this.userManager = userManager;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

    }

    /**
     * Requests the first page of history for a chat that was just opened, by one of two rules. If
     * nothing is unread, or the unread messages fit into lastMesageRenderCount, it asks by index
     * for 1..lastMesageRenderCount (unread 5, render count 20 gives indexes 1..20). Otherwise it
     * asks by sequence number from one past this user's last seen message to the chat's last
     * message (last seen 100, last 130 gives 101..130). The second rule needs this user to be
     * found as a participant of the chat.
     */
    public void chatOpened(Chat chat, int lastMesageRenderCount) {
        // new chat is opened, load the messages in it using IQ
        String myId = userManager.getThisUser().getUserId();
        String to = XMPPUtils.makeConvoChatJid(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        IQMessageHistory messagesIQ = new IQMessageHistory(to);
        messagesIQ.setChatId(chat.getChatId());
        if(chat.getUnreadCount()==0 || chat.getUnreadCount()<=lastMesageRenderCount){
            messagesIQ.setFromIndex(1);
            messagesIQ.setToIndex(lastMesageRenderCount);
        }
        else{
            messagesIQ.setFromSequenceNumber(chat
                    .participantForId(myId)
                    .getLastSeenMessageSequenceNumber()+1);
            messagesIQ.setToSequenceNumber(chat.getLastMessageSequenceNumber());
        }

        // A fresh UUID is both the stanza id of the query and the id handed to sendIq.
        String acknowledgeId = XMPPUtils.getUUID();
        messagesIQ.setStanzaId(acknowledgeId);
        xmppCallsManager.sendIq(messagesIQ, acknowledgeId, true);
    }

    /**
     * Sends a recipient_ack for a message this user has read, but only when the message type is
     * message, invite or leave. Other types, or no current user, send nothing. The ack copies the
     * read message's timestamp and sequence number.
     */
    public void messageRead(ChatMessage message, Chat inChat) {
        // this user read a chat message

        User thisUser = userManager.getThisUser();
        if(thisUser == null){
            return;
        }
        thisUser.getUserId();

        // only send receipts for message, invite and leave types
        if (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage
                || message.getMessageType() == ChatMessage.MessageType.KMessageTypeInvite
                || message.getMessageType() == ChatMessage.MessageType.KMessageTypeLeft) {

            // build a message
            Message theMessage = new Message();
            XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
            theMessage.setTo(XMPPUtils.makeConvoChatJid(xmppLocalStore.getDomain()));
            theMessage.setFrom(XMPPUtils.makeJidWithUserName(xmppLocalStore.getXmppUserName(), xmppLocalStore.getDomain(), xmppLocalStore.getResource()));
            // The ack reuses the id of the message being acknowledged as its stanza id, instead of
            // a new UUID, so the ack carries the same id as the message it refers to.
            String uuid = message.getMessageId();
            theMessage.setStanzaId(uuid);

            ConvoMessageExtension convoExtension = new ConvoMessageExtension();
            convoExtension.setChatId(inChat.getChatId());

            // the sender of the read message is the for user
            String toUserId = message.getSenderId();

            // set the ack, timestamp and sequence number
            convoExtension.setMessageType(ConvoMessageExtension.MessageType.recipient_ack);
            convoExtension.setTimestamp(message.getTimestamp());
            convoExtension.setSequenceNumber(message.getSequenceNumber());

            // in p2p chat the message type is chat
            // and forUser is set
            if (inChat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                // Only P2P acks name the original sender as forUser and go out with stanza type
                // chat; group acks carry no forUser and use type groupchat.
                convoExtension.setForUser(toUserId);
                theMessage.setType(Message.Type.chat);
            } else {
                theMessage.setType(Message.Type.groupchat);
            }

            // add the extension to message
            theMessage.addExtension(convoExtension);

            // send it
            xmppCallsManager.sendMessage(theMessage, uuid, true);
        }
    }

    /**
     * Acknowledges a voice message, following the same type filter and addressing as messageRead.
     * Unlike a read ack, it uses the voice_ack type and names this user, not the sender, as
     * forUser and forName in both P2P and group chats.
     */
    public void voiceMessageAck(ChatMessage message,Chat inChat){
        User thisUser = userManager.getThisUser();
        if(thisUser == null){
            return;
        }
        if (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage
                || message.getMessageType() == ChatMessage.MessageType.KMessageTypeInvite
                || message.getMessageType() == ChatMessage.MessageType.KMessageTypeLeft) {

            // build a message
            Message theMessage = new Message();
            XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
            theMessage.setTo(XMPPUtils.makeConvoChatJid(xmppLocalStore.getDomain()));
            theMessage.setFrom(XMPPUtils.makeJidWithUserName(xmppLocalStore.getXmppUserName(), xmppLocalStore.getDomain(), xmppLocalStore.getResource()));
            String uuid = message.getMessageId();
            theMessage.setStanzaId(uuid);

            ConvoMessageExtension convoExtension = new ConvoMessageExtension();
            convoExtension.setChatId(inChat.getChatId());

            // set the ack, timestamp and sequence number, and this user as for user
            convoExtension.setMessageType(ConvoMessageExtension.MessageType.voice_ack);
            convoExtension.setTimestamp(message.getTimestamp());
            convoExtension.setSequenceNumber(message.getSequenceNumber());
            // forName and forUser come from the current user, which was checked for null at the
            // top.
            convoExtension.setForName(thisUser.getName());
            convoExtension.setForUser(thisUser.getUserId());

            // in p2p chat the message type is chat
            if (inChat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                theMessage.setType(Message.Type.chat);
            } else {
                theMessage.setType(Message.Type.groupchat);
            }

            // add the extension to message
            theMessage.addExtension(convoExtension);

            // send it
            xmppCallsManager.sendMessage(theMessage, uuid, true);
        }

    }

    /**
     * Tells the other participants whether this user is typing. All three JID parts (user name,
     * domain, resource) must be known: if any is null it only logs a warning and returns.
     */
    public void thisUserComposingInChat(Chat chat, MessagesLoader.ComposingStatus composingStatus) {
        // send message to other participants in the chat, about composing status

        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);

        // get all three components
        String userName = xmppChatStore.getXmppUserName();
        String domain = xmppChatStore.getDomain();
        String resource = xmppChatStore.getResource();
        if( userName == null ||
                domain == null ||
                resource == null){
            // some the information is not available to create the chat JID
            Log.w("ConvoChat:SmackMessagesLoader:thisUserComposingInChat","received call this user composing in chat with " +
                    "incomplete information,User Name:"+userName+ ", Domain:"+domain+ ", resource:"+resource+", isFactory ready?"+ ConvoInstanceFactory.isXmppContextReady());
            return;
        }

        Message message = new Message();
        // Sent as type chat even for group chats; on the receiving side
        // callsManagerReceivedMessage only turns chat-type composing messages into a broadcast.
        message.setType(Message.Type.chat);
        message.setTo(XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain()));
        message.setFrom(XMPPUtils.makeJidWithUserName(userName, domain, resource));
        // composing messages get a fresh UUID
        String uuid = XMPPUtils.getUUID();
        message.setStanzaId(uuid);

        ConvoMessageExtension convoExtension = new ConvoMessageExtension();
        convoExtension.setChatId(chat.getChatId());
        convoExtension.setMessageType(ConvoMessageExtension.MessageType.composing);
        // The action is the enum constant's name, so the receiver gets the ComposingStatus value
        // as text.
        convoExtension.setAction(composingStatus.name());
        message.addExtension(convoExtension);

        // Composing updates are passed to sendMessage with false as the last argument, while chat
        // messages and acks pass true.
        xmppCallsManager.sendMessage(message, uuid, false);
    }

    /**
     * Same flow as thisUserComposingInChat, including the null check on the JID parts. The only
     * difference is the recording message type, which the receiver matches separately.
     */
    public void thisUserRecordingInChat(Chat chat, MessagesLoader.ComposingStatus composingStatus) {
        // send message to other participants in the chat, about recording status

        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);

        // get all three components
        String userName = xmppChatStore.getXmppUserName();
        String domain = xmppChatStore.getDomain();
        String resource = xmppChatStore.getResource();
        if( userName == null ||
                domain == null ||
                resource == null){
            // some the information is not available to create the chat JID
            Log.w("ConvoChat:SmackMessagesLoader:thisUserComposingInChat","received call this user recording in chat with " +
                    "incomplete information,User Name:"+userName+ ", Domain:"+domain+ ", resource:"+resource+", isFactory ready?"+ ConvoInstanceFactory.isXmppContextReady());
            return;
        }
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setTo(XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain()));
        message.setFrom(XMPPUtils.makeJidWithUserName(userName, domain, resource));
        // recording messages get a fresh UUID
        String uuid = XMPPUtils.getUUID();
        message.setStanzaId(uuid);

        ConvoMessageExtension convoExtension = new ConvoMessageExtension();
        convoExtension.setChatId(chat.getChatId());
        convoExtension.setMessageType(ConvoMessageExtension.MessageType.recording);
        convoExtension.setAction(composingStatus.name());
        message.addExtension(convoExtension);

        xmppCallsManager.sendMessage(message, uuid, false);
    }

    /**
     * Fetches the newMessageCount messages just before the oldest one the chat holds. For min
     * sequence 50 and count 20 it asks for 30..49. For min 10 and count 20, p is clamped from -10
     * to 1, giving 1..9.
     */
    public void loadOlderMessagesInChat(Chat existingChat, int newMessageCount) {
        // this user wants older messages in an existing chat

        // we're going to query from p = minSequenceNumber - newMessageCount
        // to q = minSequenceNumber - 1
        long minSequenceNumber = existingChat.getMinSequenceNumber();
        // at any rate, p should never be less than 1
        long p = Math.max(1,(minSequenceNumber - newMessageCount));
        // q is one below the oldest known message so that message is not fetched again. When the
        // minimum is 1, q becomes 0, below p.
        long q = minSequenceNumber - 1;
        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);
        // make a IQ query and send
        String to = XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain());
        IQMessageHistory messagesIQ = new IQMessageHistory(to);
        messagesIQ.setChatId(existingChat.getChatId());
        messagesIQ.setFromSequenceNumber(p);
        messagesIQ.setToSequenceNumber(q);

        String uuid = XMPPUtils.getUUID();
        messagesIQ.setStanzaId(uuid);
        xmppCallsManager.sendIq(messagesIQ, uuid, true);
    }

    /**
     * Sends a group invite. The message text is read as a comma-separated list of user ids. Ids
     * the user manager doesn't know are left out of the invitees extension, and the rest are
     * listed with their display names.
     */
    public void inviteUsers(Chat chat, ChatMessage message) {
        // generate invitees extension

        InviteesExtension inviteesExt = new InviteesExtension();
        // Entries are not trimmed: the text "a, b" looks up "a" and " b". Empty text yields a
        // single empty id.
        String [] invitees = message.getMessageText().split(",");
        for(String inviteeId:invitees){
            User user = userManager.getUserFromId(inviteeId);
            if(user != null) {
                inviteesExt.addInvitee(inviteeId, user.getName());
            }
        }

        Message theMessage = new Message();
        theMessage.setType(Message.Type.groupchat);

        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);
        theMessage.setTo(XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain()));
        theMessage.setFrom(XMPPUtils.makeJidWithUserName(xmppChatStore.getXmppUserName(), xmppChatStore.getDomain(), xmppChatStore.getResource()));

        String uuid = message.getMessageId();
        // The invite reuses the local message id as its stanza id.
        theMessage.setStanzaId(uuid);

        theMessage.addExtension(inviteesExt);

        ConvoMessageExtension convoExtension = new ConvoMessageExtension();
        convoExtension.setChatId(chat.getChatId());
        // Calls getThisUser() with no null check, so a current user must exist when inviting.
        convoExtension.setFromName(userManager.getThisUser().getName());
        convoExtension.setMessageType(ConvoMessageExtension.MessageType.invite);
        convoExtension.setTimestamp(message.getTimestamp());
        theMessage.addExtension(convoExtension);

        // send it
        xmppCallsManager.sendMessage(theMessage, uuid, true);
    }

    /**
     * Announces that this user left a group chat, using the plain body "left" and the leave
     * message type.
     */
    public void leaveChat(Chat chat,ChatMessage message) {
        // build the leave message

        Message theMessage = new Message();
        theMessage.setBody("left");
        theMessage.setType(Message.Type.groupchat);
        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);
        theMessage.setTo(XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain()));
        theMessage.setFrom(XMPPUtils.makeJidWithUserName(xmppChatStore.getXmppUserName(), xmppChatStore.getDomain(), xmppChatStore.getResource()));

        String uuid = message.getMessageId();
        theMessage.setStanzaId(uuid);

        ConvoMessageExtension convoExtension = new ConvoMessageExtension();
        convoExtension.setChatId(chat.getChatId());
        // The sender name comes from the user manager, then from the chat's own copy of this user.
        // If neither is available, fromName stays unset.
        User thisUser = userManager.getThisUser();
        if(thisUser == null){
            if(chat.getThisUser() != null){
                convoExtension.setFromName(chat.getThisUser().getName());
            }
        }
        else{
            convoExtension.setFromName(thisUser.getName());
        }
        convoExtension.setMessageType(ConvoMessageExtension.MessageType.leave);
        convoExtension.setTimestamp(message.getTimestamp());
        theMessage.addExtension(convoExtension);

        // send it
        xmppCallsManager.sendMessage(theMessage, uuid, true);
    }

    /**
     * Requests history for an explicit sequence range chosen by the caller; no clamping is
     * applied.
     */
    public void sendFetchCallToServerForChat(Chat chat, long fromSequenceNumber, long toSequenceNumber) {

        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);

        // make a IQ query and send
        String to = XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain());
        IQMessageHistory messagesIQ = new IQMessageHistory(to);
        messagesIQ.setChatId(chat.getChatId());
        messagesIQ.setFromSequenceNumber(fromSequenceNumber);
        messagesIQ.setToSequenceNumber(toSequenceNumber);

        String uuid = XMPPUtils.getUUID();
        messagesIQ.setStanzaId(uuid);
        xmppCallsManager.sendIq(messagesIQ, uuid, true);
    }

    /**
     * The message type follows isP2PChat(), so group chats passed here are also sent correctly.
     * The other participant is looked up for every chat, but it is only used for P2P chats.
     */
    public void sendMessageInP2PChat(ChatMessage message, Chat chat) {
        // in p2p chat you are always chatting with one of the participant in chat

        ChatParticipant otherParticipant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
        MessageStanzaBuilder builder = buildSimpleMessage(message, chat, chat.isP2PChat()?Message.Type.chat:Message.Type.groupchat)
                .setXmppStore(XMPPLocalStore.getXMPPLocalStore(context));

        if(chat.isP2PChat()){
            // P2P messages name the single recipient through forUser and forName.
            builder.setForUser(otherParticipant.getUserId()).setForName(otherParticipant.getName());
        }

        // add participants if this message is being sent in chat with no previous messages
        if(chat.isP2PChat()){
            // p2p chat,there is no need to add the participants
        }
        else if(chat.getLastMessageSequenceNumber() == 0){
            // group chat with only one message
            builder.setParticipants(chat.getParticipants().values());
        }

        // The stanza id was set from the message id in buildSimpleMessage, so the same id is
        // passed to sendMessage.
        Message theMessage = builder.build();
        xmppCallsManager.sendMessage(theMessage, theMessage.getStanzaId(), true);

    }

    /**
     * Builds a resend by hand rather than through MessageStanzaBuilder. initialized selects
     * message_retry over message. metaData, when present, adds a ConvoFileExtension. A linked
     * message adds a ConvoLinkedMessageExtension describing the quoted message.
     */
    public void reSendMessageInChat(ChatMessage message,Chat chat,boolean initialized,MessageFileInfo metaData){
        // in p2p chat you are always chatting with one of the participant in chat

        Message theMessage = new Message();

        // The body is the video call URL when set, otherwise the text. Unlike buildSimpleMessage,
        // there is no chat-icon case here.
        String text = message.getVideoCallUrl() != null ? message.getVideoCallUrl() : message.getMessageText();
        theMessage.setBody(text);
        theMessage.setTo(XMPPUtils.makeConvoChatJid(XMPPLocalStore.getXMPPLocalStore(context).getDomain()));
        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);
        theMessage.setFrom(XMPPUtils.makeJidWithUserName(xmppChatStore.getXmppUserName(), xmppChatStore.getDomain(), xmppChatStore.getResource()));
        String uuid = message.getMessageId();
        theMessage.setStanzaId(uuid);

        ConvoMessageExtension convoExtension = new ConvoMessageExtension();
        convoExtension.setChatId(chat.getChatId());
        // Requires a current user, as does the P2P branch below.
        convoExtension.setFromName(userManager.getThisUser().getName());
        convoExtension.setMessageType(initialized ? ConvoMessageExtension.MessageType.message_retry : ConvoMessageExtension.MessageType.message);
        convoExtension.setTimestamp(message.getTimestamp());

        // A chat whose type is neither P2P nor group gets no stanza type and no recipient fields.
        if(chat.getChatType() == Chat.ChatType.KChatTypeP2P){
            theMessage.setType(Message.Type.chat);
            ChatParticipant otherParticipant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
            convoExtension.setForUser(otherParticipant.getUserId());
            convoExtension.setForName(otherParticipant.getName());
        }else if(chat.getChatType() == Chat.ChatType.KChatTypeGroup){
            theMessage.setType(Message.Type.groupchat);

            // As in the first-send path, the participant list is added only while the chat's last
            // sequence number is 0. Each entry is added with null as its third argument.
            if(chat.getLastMessageSequenceNumber() == 0){
                // group chat with only one message
                ParticipantsExtension participantsExt = new ParticipantsExtension();
                for (ChatParticipant participant: chat.getParticipants().values()) {
                    participantsExt.addParticipant(participant.getUserId(), participant.getName(),null);
                }
                theMessage.addExtension(participantsExt);
            }
        }

        // add the extension
        theMessage.addExtension(convoExtension);

        if(metaData!=null){
            ConvoFileExtension metaDataExtension = new ConvoFileExtension(metaData,chat.getChatId());
            theMessage.addExtension(metaDataExtension);
        }

        // A quoted message is described by its own ConvoMessageExtension, nested inside the
        // linked-message extension, with link type reply.
        if(message.getLinked_message()!=null){
            ChatMessage linked_message = message.getLinked_message();
            UserManager users = ConvoInstanceFactory.getInstance().getUserManager();
            ConvoLinkedMessageExtension cex = new ConvoLinkedMessageExtension();
            ConvoMessageExtension convoExt = new ConvoMessageExtension();
            convoExt.setChatId(linked_message.getChatId());
            // The quoted message's forUser and forName are set to this user only when that message
            // came from a chat-type stanza.
            if(linked_message.getChatType() == Message.Type.chat){
                convoExt.setForUser(users.getThisUserId());
                convoExt.setForName(users.getThisUser().getDisplayName());
            }
            // A quoted sender missing from the user manager gets the participant's default name.
            User linkedSender = users.getUserFromId(linked_message.getSenderId());
            // When the quoted sender is not known to the user manager, the name falls back to the
            // literal "Unknown".
            convoExt.setFromName(linkedSender != null ? linkedSender.getName() : "Unknown");
            // The quoted message's type is carried over by converting its string form through
            // ConvoMessageExtension.MessageType.fromString.
            convoExt.setMessageType(ConvoMessageExtension.MessageType.fromString(linked_message.getMessageType()+""));
            convoExt.setTimestamp(linked_message.getTimestamp());
            convoExt.setSequenceNumber(linked_message.getSequenceNumber());
            // The system flag is encoded as the string "1" or "0".
            convoExt.setSystem(linked_message.isSystem()?"1":"0");
            cex.setChatMessage(linked_message);
            cex.setLinkType(ConvoLinkedMessageExtension.MessageType.reply);
            cex.setConvoMessageExtension(convoExt);
            LoginData loginData = LoginInformation.getCurrentLoginData();
            // The from JID names the quoted message's sender and the to JID names this user. Both
            // user names combine the current login's account id with the user id, and both use
            // this device's domain and resource.
            cex.setFrom(XMPPUtils.makeJidWithUserName(XMPPUtils.makeUserName(loginData.getAccountId(), linked_message.getSenderId()), xmppChatStore.getDomain(), xmppChatStore.getResource()));
            cex.setTo(XMPPUtils.makeJidWithUserName(XMPPUtils.makeUserName(loginData.getAccountId(), users.getThisUserId()), xmppChatStore.getDomain(), xmppChatStore.getResource()));
            theMessage.addExtension(cex);
        }

        xmppCallsManager.sendMessage(theMessage, theMessage.getStanzaId(), true);

    }

    /**
     * Always sends with type groupchat. The participant list is attached only for the chat's first
     * message (last sequence 0).
     */
    public void sendMessageInGroupChat(ChatMessage message, Chat chat) {
        // build the message
        MessageStanzaBuilder builder = buildSimpleMessage(message,chat, Message.Type.groupchat);

        // add participants if this message is being sent in chat with no previous messages
        if(chat.getLastMessageSequenceNumber() == 0){
            // group chat with only one message
            builder.setParticipants(chat.getParticipants().values());
        }
        Message theMessage = builder.build();
        xmppCallsManager.sendMessage(theMessage, theMessage.getStanzaId(), true);
    }

    // creates almost all common fields during build
    private MessageStanzaBuilder buildSimpleMessage(ChatMessage message, Chat chat, Message.Type messageType ) {
        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);

        User thisUser = userManager.getThisUser();

        String text = message.getVideoCallUrl() != null ? message.getVideoCallUrl() :
                message.getChatIcon() > 0 ? Integer.toString(message.getChatIcon()) : message.getMessageText();
        MessageStanzaBuilder builder = new MessageStanzaBuilder(context)
                .setBody(text)
                .setStanzaId(message.getMessageId())
                .setType(messageType)
                .setTo(XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain()))
                .setFrom(XMPPUtils.makeJidWithUserName(xmppChatStore.getXmppUserName(), xmppChatStore.getDomain(), xmppChatStore.getResource()))
                .setFromName(thisUser.getName())
                .setTimestamp(message.getTimestamp())
                .setFileInfo(message.getFileInfo())
                .setLinkedMessage(message.getLinked_message())
                .setChatId(chat.getChatId())
                .setSystemMessage(message.getSystemMessage())
                .setCallInfo(message.getCallInfo())
                .setChatIcon(message.getChatIcon())
                .setXmppStore(XMPPLocalStore.getXMPPLocalStore(context));
        // The convo message type is only set when the chat message has one; a null type leaves it
        // to the builder.
        if(message.getMessageType()!=null){
            builder.setMessageType(ConvoMessageExtension.MessageType.fromString(message.getMessageType().toString()));
        }
        return builder;
    }

    /**
     * Hands a history reply to listeners. The IQ rides in a pooled android.os.Message, which is
     * Parcelable and so can go into the Intent extra.
     */
    @Override
    public void callsManagerReceivedMessagesQuery(IQMessageHistory iq) {
        // received messages query response from server
        android.os.Message m = android.os.Message.obtain();
        m.obj = iq;
        Intent intent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_MESSAGES");
        intent.putExtra("message", m);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Chat update replies are only logged; no broadcast is sent.
     */
    @Override
    public void callsManagerReceivedMessagesQuery(IQChatUpdate  iq){
        Log.d("update_message_receiveed","received");

    }

    /**
     * Routes an incoming stanza to one broadcast action based on its convo message type and stanza
     * type.
     */
    @Override
    public void callsManagerReceivedMessage(Message message) {
        // we received a message,process it

        // all messages will have convo extension, if not convo extension attached
        // we will not process the message
        String elementName = "convo-message";
        String namespace = "http://synodor.com/xmpp/chat/message";
        // Stanzas without the convo-message element in this namespace are dropped before any
        // broadcast.
        ExtensionElement e = message.getExtension(elementName,namespace);
        if(e==null) {
            return;
        }
        // The cast relies on the registered extension provider producing a ConvoMessageExtension
        // for this element.
        ConvoMessageExtension convoExtension = (ConvoMessageExtension)e;

        android.os.Message m = android.os.Message.obtain();
        m.obj = message;

        // it can either be a chat message,image message,location message or a acknowledgment
        Intent intent=null;
        // Order matters. recipient_ack and voice_ack are matched first for any stanza type. After
        // that, every other groupchat stanza goes to the group action: a groupchat composing
        // message, for example, is broadcast as a group message. Only chat-type stanzas reach the
        // message, composing and recording checks.
        if(convoExtension.getMessageType().equals(ConvoMessageExtension.MessageType.recipient_ack)){
            intent = new Intent("com.synodor.android.action.XMPP.MESSAGE_ACK_RECEIVED");
        }else if(convoExtension.getMessageType() == ConvoMessageExtension.MessageType.voice_ack){
            intent = new Intent("com.synodor.android.action.XMPP.VOICE_ACK_MESSAGE_RECEIVED");
        }else if( message.getType() == Message.Type.groupchat ) {
            // group chat messages
            // check if it is a ack message
            if(convoExtension.getMessageType() != ConvoMessageExtension.MessageType.recipient_ack) {
                // this is just another chat message for group
                intent = new Intent("com.synodor.android.action.XMPP.GROUP_MESSAGE_RECEIVED");
            }
        }else if(convoExtension.getMessageType()== ConvoMessageExtension.MessageType.message){
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHAT_MESSAGE");

        }
        else if(convoExtension.getMessageType() == ConvoMessageExtension.MessageType.composing){
            // others are composing
            // show a typing indicator for them

            // the typing indicator is only for p2p chat
            if(message.getType().equals(Message.Type.chat)) {
                intent = new Intent("com.synodor.android.action.XMPP.COMPOSING_MESSAGE_RECEIVED");
            }
        }else if(convoExtension.getMessageType() == ConvoMessageExtension.MessageType.recording){
            // others are recording
            // show a recording indicator for them

            // the recording indicator is only for p2p chat
            if(message.getType().equals(Message.Type.chat)) {
                intent = new Intent("com.synodor.android.action.XMPP.RECORDING_MESSAGE_RECEIVED");
            }
        }

        // Types that matched no branch, and composing or recording messages that are not of type
        // chat, leave intent null and are dropped silently.
        if(intent!=null) {
            intent.putExtra("message", m);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Reports a failed send by broadcasting the original stanza, so listeners can match it by its
     * stanza id.
     */
    @Override
    public void callsManagerMessageSendFailed(Message message) {
        // sending message failed
        android.os.Message m = android.os.Message.obtain();
        m.obj = message;
        Intent intent = new Intent("com.synodor.android.action.XMPP.MESSAGE_SEND_FAILED");
        intent.putExtra("message", m);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void callsManagerReceivedBatchedACKs(Message message, GroupChatBatchedACKExtension batchedACKExtension) {
        // we received a batched ACK from the server, broadcast it

        android.os.Message m = android.os.Message.obtain();
        // Unlike the other handlers, the payload here is the batched-ACK extension, not the
        // enclosing stanza.
        m.obj = batchedACKExtension;
        Intent intent = new Intent("com.synodor.android.action.XMPP.GROUP_CHATS_ACK_RECEIVED");
        intent.putExtra("message", m);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * This callback and the ones up to callsManagerChatsIqFailed are empty: those pubsub and
     * chat-list events are ignored by this loader.
     */
    @Override
    public void callsManagerReceivedSubscribeIQ(IQSubscribe iqSubscribe) {

    }

    @Override
    public void callsManagerReceivedUnsubscribeIQ(IQUnsubscribe iqUnsubscribe) {

    }

    @Override
    public void callsManagerReceivedPublishItemIQ(IQPublish iqPublish) {

    }

    @Override
    public void callsManagerReceivedIQRemoveItemResult(IQRemoveItem iqRemoveItem) {

    }

    @Override
    public void callsManagerReceivedIQRemoveNodeResult(IQRemoveNode iqRemoveNode) {

    }

    @Override
    public void callsManagerReceivedPubSubMessage(Message message, PubsubMessageItem pubsubMessageItem) {


    }

    @Override
    public void callsManagerReceivedPubSubMessageItemDeleted(Message message, PubsubMessageItemDeleted pubsubMessageItemDeleted) {

    }

    @Override
    public void callsManagerChatsIqFailed(IQ messagesIQ) {
    }

    /**
     * A failed history query is broadcast with the IQ itself, so listeners can tell which chat and
     * range did not load.
     */
    @Override
    public void callsManagerMessagesIqFailed(IQMessageHistory messagesIQ) {
        // we are not able to load messages, broadcast the failure
        android.os.Message m = android.os.Message.obtain();
        m.obj = messagesIQ;
        Intent intent = new Intent("com.synodor.android.action.XMPP.MESSAGES_IQ_FAILED");
        intent.putExtra("message",m);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Heartbeat, chat-list, basic-info and chat-update failure callbacks below are also empty
     * here.
     */
    @Override
    public void callsManagerReceivedHeartBeatQuery(IQHeartBeat iq) {

    }

    @Override
    public void callsManagerReceivedChatsQuery(IQ iq) {

    }


    @Override
    public void callsManagerReceivedBasicInfo(IQBasicInfo iq) {

    }

    @Override
    public void callsManagerChatInfoIQFailed(String chatId) {

    }

    @Override
    public void callsManagerChatUpdateFailed() {

    }


    /**
     * Performs no teardown.
     */
    public void destroy(){
        // nothing to do here
    }

    /**
     * History query with caller-chosen mode. When sequence is true it asks for the sequence range
     * p..q. When false it asks for indexes 1..total and ignores p and q.
     */
    public void loadOlderMessagesInChat(String globalChatId, long p, long q, int total, boolean sequence, String iqId) {
        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);

        // make a IQ query and send
        String to = XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain());
        IQMessageHistory messagesIQ = new IQMessageHistory(to);
        messagesIQ.setChatId(globalChatId);
        if(sequence != false){
            messagesIQ.setFromSequenceNumber(p);
            messagesIQ.setToSequenceNumber(q);
        }
        else{
            messagesIQ.setFromIndex(1);
            messagesIQ.setToIndex(total);
        }
        // A caller-supplied iqId is reused so the caller knows the stanza id in advance; null gets
        // a fresh UUID.
        iqId = (iqId == null) ?XMPPUtils.getUUID():iqId;
        messagesIQ.setStanzaId(iqId);
        xmppCallsManager.sendIq(messagesIQ, iqId, true);
    }

    /**
     * Sends a chat update that deletes the given message ids. action "1" maps to DELETE_FOR_ME and
     * "2" to DELETE_FOR_EVERYONE; any other value leaves the action unset. A null stanzaId is
     * replaced by a fresh UUID.
     */
    public void sendChatDelete(String chatId,String selectedMessageId,String action,ArrayList<String> selectedMessages,String stanzaId){
        XMPPLocalStore xmppChatStore = XMPPLocalStore.getXMPPLocalStore(context);

        // make a IQ query and send
        String to = XMPPUtils.makeConvoChatJid(xmppChatStore.getDomain());
        IQChatUpdate updateChatIQ = new IQChatUpdate(to);
        updateChatIQ.setChatId(chatId);
        if(action.equals("1")) {
            updateChatIQ.setAction(XMPPUtils.DELETE_FOR_ME);
        }
        else if(action.equals("2")){
            updateChatIQ.setAction(XMPPUtils.DELETE_FOR_EVERYONE);
        }
        updateChatIQ.setMessagesIds(selectedMessages);
        stanzaId = (stanzaId == null)?XMPPUtils.getUUID():stanzaId;
        updateChatIQ.setStanzaId(stanzaId);
        xmppCallsManager.sendIq(updateChatIQ, stanzaId, true);
    }
}

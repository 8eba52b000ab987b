/*
 * Assembles an outgoing Smack Message stanza from values gathered through chained setters, and
 * build() turns them into the stanza in one pass. build() sets the routing fields and always
 * attaches a ConvoMessageExtension. It then adds participants, file, linked-reply and call
 * extensions only when their inputs are present. A linked reply also reads the current login data,
 * the user manager from ConvoInstanceFactory and the XMPPLocalStore, so the store must be set
 * before build() whenever a non-null linked message was given. build() never resets fields, so
 * calling it twice yields two stanzas from the same state.
 */
package com.synodor.xmpp.smack;

import android.content.Context;

import androidx.annotation.Nullable;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.ConvoLinkedMessageExtension;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.extension.ParticipantsExtension;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.Collection;

import org.jivesoftware.smack.packet.Message;

public class MessageStanzaBuilder {
    private String mBody;
    private String mStanzaId;
    private Message.Type mType;
    private String mTo;
    private String mFrom;
    private String mFromName;
    private ConvoMessageExtension.MessageType mMessageType;
    private long mTimestamp;
    private String mForUser;
    private String mForName;
    private String mChatId;
    private MessageFileInfo mFileInfo;
    private ConvoCallInfo callInfo;
    private XMPPLocalStore xmppLocalStore;

    /**
     * Assigns the same field as setXmppStore but returns nothing, so it cannot be chained with the
     * other setters.
     */
    public void setXmppLocalStore(XMPPLocalStore xmppLocalStore) {
        this.xmppLocalStore = xmppLocalStore;
    }

    private ChatMessage mLinkedMessage;
    private String mSystemMessage;
    private Collection<ChatParticipant> mParticipants;

    public MessageStanzaBuilder(Context context){

    }

    public MessageStanzaBuilder setBody(String body){
        this.mBody = body;
        return this;
    }

    public MessageStanzaBuilder setStanzaId(String stanzaId){
        this.mStanzaId = stanzaId;
        return this;
    }

    public MessageStanzaBuilder setType(Message.Type type){
        this.mType = type;
        return this;
    }

    public MessageStanzaBuilder setTo(String to){
        this.mTo = to;
        return this;
    }

    public MessageStanzaBuilder setFrom(String from){
        this.mFrom = from;
        return this;
    }

    public MessageStanzaBuilder setFromName(String fromName){
        this.mFromName = fromName;
        return this;
    }

    public MessageStanzaBuilder setMessageType(ConvoMessageExtension.MessageType messageType){
        this.mMessageType = messageType;
        return this;
    }

    public MessageStanzaBuilder setTimestamp(long timestamp){
        this.mTimestamp = timestamp;
        return this;
    }

    public MessageStanzaBuilder setForUser(String forUser){
        this.mForUser = forUser;
        return this;
    }

    public MessageStanzaBuilder setXmppStore(XMPPLocalStore xmppStore){
        xmppLocalStore = xmppStore;
        return this;
    }

    public MessageStanzaBuilder setForName(String forName){
        this.mForName = forName;
        return this;
    }

    public MessageStanzaBuilder setFileInfo(MessageFileInfo fileInfo) {
        this.mFileInfo = fileInfo;
        return this;
    }

    public MessageStanzaBuilder setLinkedMessage(ChatMessage linkedMessage){
        this.mLinkedMessage = linkedMessage;
        return this;
    }

    /**
     * Stays 0 unless setChatIcon is called, and build() passes it to the extension either way.
     */
    private int chatIcon;
    public MessageStanzaBuilder setChatId(String chatId) {
        mChatId = chatId;
        return  this;
    }

    /**
     * Stored as its decimal string, so 1 becomes "1". If this is never called, build() passes null
     * to setSystem.
     */
    public MessageStanzaBuilder setSystemMessage(int systemMessage) {
        mSystemMessage = Integer.toString(systemMessage);
        return  this;
    }

    public MessageStanzaBuilder setParticipants(@Nullable Collection<ChatParticipant> participants) {
        this.mParticipants = participants;
        return this;
    }

    public MessageStanzaBuilder setChatIcon(int chatIcon) {
        this.chatIcon = chatIcon;
        return this;
    }

    public MessageStanzaBuilder setCallInfo(ConvoCallInfo callInfo) {
        this.callInfo = callInfo;
        return this;
    }

    /**
     * The login data fetched here is only used when a linked message is present, to build
     * account-scoped user names for its JIDs. Extensions are added in this order: convo,
     * participants, file, linked, call.
     */
    public Message build(){
        LoginData currentLoginData = LoginInformation.getCurrentLoginData();

        //add body
        Message message = new Message();
        message.setBody(mBody);
        //set stanza id
        message.setStanzaId(mStanzaId);

        //set the message type
        message.setType(mType);
        //set receiver
        message.setTo(mTo);

        //set sender
        message.setFrom(mFrom);

        //create the convo related extension
        ConvoMessageExtension convoMessageExtension = new ConvoMessageExtension();
        convoMessageExtension.setChatId(mChatId);

        convoMessageExtension.setFromName(mFromName);

        //message type
        ConvoMessageExtension.MessageType messageType = mMessageType;
        // An unset message type falls back to the plain message type, so the extension never
        // receives null here.
        if(messageType == null) {
            messageType = ConvoMessageExtension.MessageType.message;
        }

        convoMessageExtension.setMessageType(messageType);

        //timestamp
        convoMessageExtension.setTimestamp(mTimestamp);

        convoMessageExtension.setChatIcon(chatIcon);

        //message receiver name and id
        if(mType == Message.Type.chat) {
            // The recipient id and name are copied only for one-to-one chat stanzas. Values set
            // for any other stanza type are dropped.
            convoMessageExtension.setForUser(mForUser);
            convoMessageExtension.setForName(mForName);
        }

        //System message flag
        convoMessageExtension.setSystem(mSystemMessage);

        //add extension to the stanza
        message.addExtension(convoMessageExtension);

        // A null collection adds no participants extension, but an empty one still adds an empty
        // extension. Each participant is added by user id and name, with null as the third
        // argument.
        if (mParticipants != null) {
            //Add participants extension to stanza
            ParticipantsExtension participantsExtension = new ParticipantsExtension();
            for (ChatParticipant chatParticipant : mParticipants) {
                participantsExtension.addParticipant(chatParticipant.getUserId(), chatParticipant.getName(), null);
            }
            message.addExtension(participantsExtension);
        }

        //add file extension if a file info is defined
        if(mFileInfo != null) {
            // File info whose status is not StatusSuccess is left out entirely, so a stanza with a
            // pending or failed upload carries no file extension.
            if(mFileInfo.getStatus() == FileUploadManager.Status.StatusSuccess) {
                ConvoFileExtension convoFileExtension
                        = new ConvoFileExtension(mFileInfo, mChatId);
                message.addExtension(convoFileExtension);
            }
        }

        if(mLinkedMessage != null) {
            UserManager userManager =
                    ConvoInstanceFactory.getInstance().getUserManager();

            ConvoLinkedMessageExtension convoLinkedMessageExtension =
                    new ConvoLinkedMessageExtension();

            //Create internal convo message
            ConvoMessageExtension linkedMessageExtension = new ConvoMessageExtension();
            linkedMessageExtension.setChatId(mLinkedMessage.getChatId());
            //sender name
            User linkedSender = userManager.getUserFromId(mLinkedMessage.getSenderId());
            // Falls back to the literal "Unknown" when the user manager has no user for the sender
            // id.
            linkedMessageExtension.setFromName(linkedSender != null ? linkedSender.getName() : "Unknown");
            linkedMessageExtension.setMessageType(ConvoMessageExtension.MessageType
                    .fromString(mLinkedMessage.getMessageType()+""));
            linkedMessageExtension.setTimestamp(mLinkedMessage.getTimestamp());
            linkedMessageExtension.setSequenceNumber(mLinkedMessage.getSequenceNumber());
            // The stored boolean becomes "1" or "0", the same string form that setSystemMessage
            // produces for those numbers.
            linkedMessageExtension.setSystem(mLinkedMessage.isSystem()?"1":"0");
            // In a one-to-one chat, the quoted message is marked as addressed to the current user,
            // with both id and display name taken from the user manager.
            if(mLinkedMessage.getChatType() == Message.Type.chat) {
                linkedMessageExtension.setForUser(userManager.getThisUserId());
                linkedMessageExtension.setForName(userManager.getThisUser().getDisplayName());
            }

            //Now set up the linked message extension
            convoLinkedMessageExtension.setChatMessage(mLinkedMessage);
            // The link type is fixed to reply. This builder produces no other link type.
            convoLinkedMessageExtension.setLinkType(ConvoLinkedMessageExtension
                    .MessageType.reply);
            convoLinkedMessageExtension.setConvoMessageExtension(linkedMessageExtension);
            convoLinkedMessageExtension.setId(mLinkedMessage.getMessageId());
            // Each JID joins a user name built from the account id and a user id with the local
            // store's domain and resource. The quoted message's sender becomes from and the
            // current user becomes to, so xmppLocalStore must not be null here.
            convoLinkedMessageExtension.setFrom(XMPPUtils
                    .makeJidWithUserName(XMPPUtils.makeUserName(currentLoginData.getAccountId(),
                            mLinkedMessage.getSenderId()), xmppLocalStore.getDomain(), xmppLocalStore.getResource()));
            convoLinkedMessageExtension.setTo(XMPPUtils
                    .makeJidWithUserName(XMPPUtils.makeUserName(currentLoginData.getAccountId(),
                            userManager.getThisUserId()), xmppLocalStore.getDomain(), xmppLocalStore.getResource()));

            message.addExtension(convoLinkedMessageExtension);
        }

        if (callInfo != null) {
            // The call info object is itself a stanza extension and is attached unchanged.
            message.addExtension(callInfo);
        }

        return message;
    }
}

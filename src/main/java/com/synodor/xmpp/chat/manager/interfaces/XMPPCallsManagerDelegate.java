package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.rtc.smackextension.IQPublish;
import com.synodor.rtc.smackextension.IQRemoveItem;
import com.synodor.rtc.smackextension.IQRemoveNode;
import com.synodor.rtc.smackextension.IQSubscribe;
import com.synodor.rtc.smackextension.IQUnsubscribe;
import com.synodor.rtc.smackextension.PubsubMessageItem;
import com.synodor.rtc.smackextension.PubsubMessageItemDeleted;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtension;
import com.synodor.xmpp.smack.packet.IQBasicInfo;
import com.synodor.xmpp.smack.packet.IQChatUpdate;
import com.synodor.xmpp.smack.packet.IQHeartBeat;
import com.synodor.xmpp.smack.packet.IQMessageHistory;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * callsManagerReceivedMessagesQuery is overloaded for IQMessageHistory and IQChatUpdate. Java
 * picks the overload from the argument's compile-time type, not its runtime type, so a value held
 * as a plain IQ matches neither and needs a cast. Failure callbacks differ in what they carry:
 * chats and message history failures pass the IQ, chat info failure passes only a String, and chat
 * update failure passes nothing. Pubsub, batched ACK and deleted item callbacks receive the
 * Message together with its parsed item or extension.
 */
public interface XMPPCallsManagerDelegate {

    /**
     * Called when a message is received
     * @param message received message
     */
    void callsManagerReceivedMessage(Message message);


    /**
     * Called when sending a message fails
     * @param sendMessage message that could not be sent
     */
    void callsManagerMessageSendFailed(Message sendMessage);

    /**
     * Called when a message history query result is received
     * @param uninitializedIQMessageHistory message history received
     */
    void callsManagerReceivedMessagesQuery(IQMessageHistory uninitializedIQMessageHistory);

    /**
     * Called when chats query result is received
     * @param chatsQuery chat query response
     */
    void callsManagerReceivedChatsQuery(IQ chatsQuery);

    /**
     * Called when chat fetch fails
     */
    void callsManagerChatsIqFailed(IQ versionedChatsIQ);


    /**
     * Called when a message history fetch fails
     */
    void callsManagerMessagesIqFailed(IQMessageHistory uninitializedIQMessageHistory);

    /**
     * Called when a pubsub message item is received
     */
    void callsManagerReceivedPubSubMessage(Message encryptedMessage, PubsubMessageItem pubsubMessageItem);


    /**
     * Called when chat info IQ fails to fetch
     */
    void callsManagerChatInfoIQFailed(String s);

    /**
     * Called when chat update fails
     */
    void callsManagerChatUpdateFailed();


    /**
     * Called when batch acks are received
     */
    void callsManagerReceivedBatchedACKs(Message encryptedMessage, GroupChatBatchedACKExtension inflatedResponse);


    /**
     * Called when subscribe iq is received
     */
    void callsManagerReceivedSubscribeIQ(IQSubscribe subscribeIQ);

    /**
     * Called when an unsubscribe iq is received
     */
    void callsManagerReceivedUnsubscribeIQ(IQUnsubscribe iqUnsubscribe);

    /**
     * called when IQ for publishing an item is received
     */
    void callsManagerReceivedPublishItemIQ(IQPublish iqPublish);

    /**
     * Called when basic info IQ result is received
     */
    void callsManagerReceivedBasicInfo(IQBasicInfo IQbasicInfo);


    /**
     * Called when heart beat query is received
     */
    void callsManagerReceivedHeartBeatQuery(IQHeartBeat iqHeartBeat);

    /**
     * Called when IQ remove node query is received
     */
    void callsManagerReceivedIQRemoveNodeResult(IQRemoveNode iqRemoveNode);


    /**
     * Called when item removal query is received
     */
    void callsManagerReceivedIQRemoveItemResult(IQRemoveItem iqRemoveItem);

    /**
     * Called when a pubsub message about a deleted item is received
     */
    void callsManagerReceivedPubSubMessageItemDeleted(Message message, PubsubMessageItemDeleted item);


    /**
     * Called when a chat update query result is received
     */
    void callsManagerReceivedMessagesQuery(IQChatUpdate iqMessagesUpdate);
}

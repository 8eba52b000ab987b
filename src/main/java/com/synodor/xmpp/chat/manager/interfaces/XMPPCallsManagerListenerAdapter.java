/*
 * Gives an empty implementation of every XMPPCallsManagerDelegate callback. A subclass overrides
 * only the events it handles and inherits no-op bodies for the rest.
 */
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

public class XMPPCallsManagerListenerAdapter implements XMPPCallsManagerDelegate {
    /**
     * Every method body in this class is empty. An event the subclass does not override is
     * received and ignored, with nothing returned or thrown.
     */
    @Override
    public void callsManagerReceivedMessage(Message message) {

    }

    @Override
    public void callsManagerMessageSendFailed(Message message) {

    }

    /**
     * First of two overloads named callsManagerReceivedMessagesQuery. This one takes
     * IQMessageHistory, and Java chooses between the two by the static type of the argument at the
     * call site.
     */
    @Override
    public void callsManagerReceivedMessagesQuery(IQMessageHistory initializedIQMessageHistory) {

    }

    @Override
    public void callsManagerReceivedChatsQuery(IQ response) {

    }

    /**
     * Parameter names here differ from the interface's. Only the types matter for overriding, so
     * the names have no effect.
     */
    @Override
    public void callsManagerChatsIqFailed(IQ initializedIQ) {

    }

    @Override
    public void callsManagerMessagesIqFailed(IQMessageHistory initializedIQMessageHistory) {

    }

    @Override
    public void callsManagerReceivedPubSubMessage(Message message, PubsubMessageItem pubsubMessageItem) {

    }

    @Override
    public void callsManagerChatInfoIQFailed(String s) {

    }

    /**
     * Takes no arguments, so an override receives no detail about which update failed.
     */
    @Override
    public void callsManagerChatUpdateFailed() {

    }

    @Override
    public void callsManagerReceivedBatchedACKs(Message encryptedMessage, GroupChatBatchedACKExtension inflatedResponse) {

    }

    @Override
    public void callsManagerReceivedSubscribeIQ(IQSubscribe subscribeIQ) {

    }

    @Override
    public void callsManagerReceivedUnsubscribeIQ(IQUnsubscribe iqUnsubscribe) {

    }

    @Override
    public void callsManagerReceivedPublishItemIQ(IQPublish iqPublish) {

    }

    @Override
    public void callsManagerReceivedBasicInfo(IQBasicInfo IQbasicInfo) {

    }

    @Override
    public void callsManagerReceivedHeartBeatQuery(IQHeartBeat iqHeartBeat) {

    }

    @Override
    public void callsManagerReceivedIQRemoveNodeResult(IQRemoveNode iqRemoveNode) {

    }


    @Override
    public void callsManagerReceivedIQRemoveItemResult(IQRemoveItem iqRemoveItem) {

    }

    @Override
    public void callsManagerReceivedPubSubMessageItemDeleted(Message message, PubsubMessageItemDeleted item) {

    }


    @Override
    public void callsManagerReceivedMessagesQuery(IQChatUpdate iqMessagesUpdate) {

    }
}

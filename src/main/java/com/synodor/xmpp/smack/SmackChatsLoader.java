/*
 * Sends chat-list IQ requests to the server and turns the replies and failures it is told about
 * into local broadcasts for the rest of the app. Each request method builds an IQ addressed to a
 * service JID on the current domain, tags it with a fresh UUID stanza id and hands it to
 * XMPPCallsManager. Results come back through the XMPPCallsManagerDelegate and
 * DeltaFetcherDelegate callbacks, which this object registers for in its constructor. Each
 * broadcast wraps its payload in a pooled android.os.Message under the "message" extra of an
 * intent with a fixed action. destroy() must be called to leave both managers; until then
 * callbacks keep arriving.
 */
package com.synodor.xmpp.smack;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.rtc.smackextension.IQPublish;
import com.synodor.rtc.smackextension.IQRemoveItem;
import com.synodor.rtc.smackextension.IQRemoveNode;
import com.synodor.rtc.smackextension.IQSubscribe;
import com.synodor.rtc.smackextension.IQUnsubscribe;
import com.synodor.rtc.smackextension.PubsubMessageItem;
import com.synodor.rtc.smackextension.PubsubMessageItemDeleted;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.DeltaFetcher;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.manager.XMPPCallsManager;
import com.synodor.xmpp.chat.manager.interfaces.DeltaFetcherDelegate;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerDelegate;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtension;
import com.synodor.xmpp.smack.packet.IQBasicInfo;
import com.synodor.xmpp.smack.packet.IQChatHistory;
import com.synodor.xmpp.smack.packet.IQChatInfo;
import com.synodor.xmpp.smack.packet.IQChatMute;
import com.synodor.xmpp.smack.packet.IQChatRead;
import com.synodor.xmpp.smack.packet.IQChatUpdate;
import com.synodor.xmpp.smack.packet.IQFocusGain;
import com.synodor.xmpp.smack.packet.IQFocusLose;
import com.synodor.xmpp.smack.packet.IQHeartBeat;
import com.synodor.xmpp.smack.packet.IQMessageHistory;
import com.synodor.xmpp.utils.XMPPUtils;

import org.jivesoftware.smack.packet.IQ;

public class SmackChatsLoader implements XMPPCallsManagerDelegate,
        DeltaFetcherDelegate {

    /**
     * Used to look up XMPPLocalStore for the domain on every request and to reach
     * LocalBroadcastManager for every broadcast.
     */
    @NonNull
    private final Context context;

    /**
     * Connector object, so that
     * loading object can keep the status with the connector
     */
    private XMPPCallsManager xmppCallsManager;

    /**
     * Timestamp manager to maintain last fetch timestamp
     */
    private TimestampManager timestampManager;

    /**
     * Delta fetcher this loader listens to, left again in destroy()
     */
    private DeltaFetcher deltaFetcher;

    /**
     * Initializes the smack chat loader
     * @param context
     */
    public SmackChatsLoader(@NonNull final Context context,
                            @NonNull final XMPPCallsManager connector,
                            @NonNull final TimestampManager timestampManager,
                            @NonNull final DeltaFetcher deltaFetcher) {
        this.context = context;
        // Save the connector reference into connector object
        // and the set the current class object as its delegate
        this.xmppCallsManager = connector;
        // Registering here means callbacks can arrive as soon as construction finishes, until
        // destroy() unregisters.
        this.xmppCallsManager.addDelegate(this);

        // Save timestamp manager
        this.timestampManager = timestampManager;
        // Kept so that destroy() can remove this loader from the same fetcher it joins on the next
        // line.
        this.deltaFetcher = deltaFetcher;
        deltaFetcher.addDelegate(this);
    }

    /**
     * Fetches chats in the given index range, optionally with basic info
     */
    public void fetchChatsWithUnreadCount(boolean stat, final int from, final int to) {
        // The domain is read from XMPPLocalStore on each call rather than cached, so requests
        // follow whatever domain the store holds at that moment.
        final IQChatHistory IQChatHistory = new IQChatHistory("convochat@" + XMPPLocalStore.getXMPPLocalStore
                (context).getDomain());
        // Only a stat request starts the fetch timer and asks for basic info. The basic-info reply
        // is then handled by callsManagerReceivedBasicInfo.
        if(stat) {
            this.timestampManager.startCountingFetchTime();
            IQChatHistory.withBasiInfo(true);
        }

        // from and to bound the index range of chats requested and are passed to the IQ unchanged.
        IQChatHistory.fromIndex(from).toIndex(to);
        IQChatHistory.setStanzaId(XMPPUtils.getUUID());
        // Every request method ends with the same sendIq shape: the IQ, the stanza id just
        // generated for it, and true.
        xmppCallsManager.sendIq(IQChatHistory, IQChatHistory.getStanzaId(), true);

    }

    /**
     * Marks a chat as read
     */
    public void chatRead(@NonNull final Chat chat) {
        final IQChatRead iqChatRead = new IQChatRead("convochat@" + XMPPLocalStore.getXMPPLocalStore
                (context).getDomain());
        iqChatRead.setChatId(chat.getChatId());
        iqChatRead.setStanzaId(XMPPUtils.getUUID());
        xmppCallsManager.sendIq(iqChatRead, iqChatRead.getStanzaId(), true);
    }

    /**
     * Loads the chat from the server
     */
    public void loadChat(@NonNull final String chatId) {
        final IQChatInfo iqChatInfo = new IQChatInfo("convochat@" + XMPPLocalStore.getXMPPLocalStore
                (context).getDomain());
        iqChatInfo.setChatId(chatId);
        iqChatInfo.setStanzaId(XMPPUtils.getUUID());
        xmppCallsManager.sendIq(iqChatInfo, iqChatInfo.getStanzaId(), true);
    }

    /**
     * Focus is gained on the app, inform the server
     */
    public void focusGained() {
        // Focus IQs go to the convop service rather than convochat and carry no chat id.
        final IQFocusGain iqFocusGain = new IQFocusGain("convop@" + XMPPLocalStore.getXMPPLocalStore
                (context).getDomain());
        iqFocusGain.setStanzaId(XMPPUtils.getUUID());
        xmppCallsManager.sendIq(iqFocusGain, iqFocusGain.getStanzaId(), true);
    }

    /**
     * Focus is lost on the app, inform the server
     */
    public void focusLost() {
        final IQFocusLose iqFocusLose = new IQFocusLose("convop@" + XMPPLocalStore.getXMPPLocalStore
                (context).getDomain());
        iqFocusLose.setStanzaId(XMPPUtils.getUUID());
        xmppCallsManager.sendIq(iqFocusLose, iqFocusLose.getStanzaId(), true);
    }

    /**
     * Invoked while muting or un-muting the chat
     * @param chat
     * @param action
     */
    public void muteOrUnmuteChat(@NonNull final Chat chat, @NonNull final String action) {
        final IQChatMute iqChatMute = new IQChatMute("convochat@" + XMPPLocalStore.getXMPPLocalStore
                (context).getDomain());
        iqChatMute.setChatId(chat.getChatId());
        // valueOf needs action to match an IQChatMute.Action constant name exactly, including
        // case. Any other string throws IllegalArgumentException before anything is sent.
        iqChatMute.setAction(IQChatMute.Action.valueOf(action));
        iqChatMute.setStanzaId(XMPPUtils.getUUID());
        xmppCallsManager.sendIq(iqChatMute, iqChatMute.getStanzaId(), true);
    }

    /**
     * Undoes both registrations made in the constructor. After this call, neither manager calls
     * back into this loader.
     */
    public void destroy() {
        xmppCallsManager.removeDelegate(this);
        deltaFetcher.removeDelegate(this);
    }

    @Override
    public void callsManagerReceivedBasicInfo(@NonNull IQBasicInfo info) {
        // Reuses the unread-count broadcast with a null fetcher, so counts from basic-info replies
        // and from the delta fetcher reach listeners under the same action.
        this.deltaFetcherReceivedUnreadChatsCount(null, info.getUnreadChatsCount());
    }

    @Override
    public void callsManagerChatUpdateFailed() {
        Message message = Message.obtain();
        // Receivers get no chat or query object with this failure, only the action telling them an
        // update failed.
        message.obj = "";

        Intent intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHAT_UPDATE_FAILED");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void deltaFetcherReceivedHeartBeatChats(@NonNull final DeltaFetcher deltaFetcher,
                                                   @NonNull final IQHeartBeat iqHeartBeat) {
        // The heartbeat IQ itself travels as obj, so receivers read the changed chats straight
        // from it.
        Message uiMessage = Message.obtain();
        uiMessage.obj = iqHeartBeat;

        Intent intent = new Intent("com.synodor.android.action.XMPP.PROCESS_HEART_BEAT");
        intent.putExtra("message", uiMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void receivedChatsForLoadMoreRequest(@NonNull final DeltaFetcher deltaFetcher,
                                                @NonNull final IQHeartBeat iqHeartBeat) {
        Message uiMessage = Message.obtain();
        uiMessage.obj = iqHeartBeat;

        // Carries the same payload as a heartbeat under a different action, so receivers can tell
        // older chats loaded on request from regular updates.
        Intent intent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_OLDER_CHATS");
        intent.putExtra("message", uiMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    public void deltaFetcherReceivedUnreadChatsCount(DeltaFetcher deltaFetcher,
                                                     int unreadChatsCount) {
        Message uiMessage = Message.obtain();
        // The count travels in what rather than obj, so receivers read it as an int without
        // casting.
        uiMessage.what = unreadChatsCount;

        Intent intent = new Intent("com.synodor.android.action.XMPP.RECEIVED_UNREAD_CHATS_COUNT");
        intent.putExtra("message", uiMessage);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * The callbacks with empty bodies below are ignored by this loader. It reacts only to
     * chat-list IQs, basic info, heartbeats, unread counts and failures.
     */
    @Override
    public void callsManagerReceivedMessage(@NonNull org.jivesoftware.smack.packet.Message message) {

    }

    @Override
    public void callsManagerMessageSendFailed(@NonNull org.jivesoftware.smack.packet.Message message) {

    }

    @Override
    public void callsManagerMessagesIqFailed(@NonNull IQMessageHistory messageHistory) {
    }

    @Override
    public void callsManagerReceivedMessagesQuery(@NonNull IQChatUpdate chatUpdate) {

    }

    @Override
    public void callsManagerReceivedMessagesQuery(@NonNull IQMessageHistory messageHistory) {

    }

    @Override
    public void callsManagerReceivedHeartBeatQuery(@NonNull IQHeartBeat heartBeat) {

    }

    @Override
    public void callsManagerReceivedChatsQuery(@NonNull IQ chatsQuery) {
        Message message = Message.obtain();
        message.obj = chatsQuery;

        Intent intent = null;
        // Dispatch is by the IQ's runtime class; for example, an IQChatMute reply becomes
        // PROCESS_MUTE_CHANGE with that IQ as obj. An IQ of any other type leaves intent null, so
        // nothing is broadcast.
        if (chatsQuery instanceof IQChatHistory) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHATS");
        }else if(chatsQuery instanceof IQChatRead) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHAT_MARK_READ");
        }else if(chatsQuery instanceof IQChatInfo) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHAT_LOAD");
        }else if(chatsQuery instanceof IQChatMute) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_MUTE_CHANGE");
        }else if(chatsQuery instanceof IQChatUpdate){
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHATS_UPDATE");
        }

        if (intent != null) {
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void callsManagerChatsIqFailed(IQ chatsQuery) {
        Message message = Message.obtain();
        message.obj = chatsQuery;

        Intent intent = null;
        // Follows the same pattern as callsManagerReceivedChatsQuery, but IQChatUpdate has no
        // failure action here, so a failure of that type produces no broadcast from this method.
        if (chatsQuery instanceof IQChatHistory) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHATS_LOAD_FAILED");
        }else if(chatsQuery instanceof IQChatRead) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHATS_READ_FAILED");
        }else if(chatsQuery instanceof IQChatInfo) {
            // An IQChatInfo failure reported through this path uses a different action from
            // callsManagerChatInfoIQFailed, which only receives the chat id.
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHATS_LOAD_FAILED_QUERY");
        }else if(chatsQuery instanceof IQChatMute) {
            intent = new Intent("com.synodor.android.action.XMPP.PROCESS_MUTE_CHAT_FAILED");
        }

        if (intent != null) {
            intent.putExtra("message", message);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    @Override
    public void callsManagerChatInfoIQFailed(@NonNull String chatId) {
        Message message = Message.obtain();
        // Only the chat id reaches this callback, so receivers get a String in obj rather than an
        // IQ.
        message.obj = chatId;

        Intent intent = new Intent("com.synodor.android.action.XMPP.PROCESS_CHAT_LOAD_FAILED");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void callsManagerReceivedPubSubMessage(org.jivesoftware.smack.packet.Message message, PubsubMessageItem item) {

    }

    @Override
    public void callsManagerReceivedBatchedACKs(@NonNull org.jivesoftware.smack.packet.Message message,
                                                @NonNull GroupChatBatchedACKExtension ackExtension) {

    }

    @Override
    public void callsManagerReceivedPublishItemIQ(@NonNull IQPublish publish) {

    }

    @Override
    public void callsManagerReceivedSubscribeIQ(@NonNull IQSubscribe subscribe) {

    }

    @Override
    public void callsManagerReceivedUnsubscribeIQ(@NonNull IQUnsubscribe unsubscribe) {
    }

    @Override
    public void callsManagerReceivedPubSubMessageItemDeleted(org.jivesoftware.smack.packet.Message message, PubsubMessageItemDeleted item) {

    }

    @Override
    public void callsManagerReceivedIQRemoveNodeResult(@NonNull IQRemoveNode iqRemoveNode) {
    }

    @Override
    public void callsManagerReceivedIQRemoveItemResult(@NonNull IQRemoveItem iqRemoveItem) {

    }
}

/*
 * Keeps the chat list in step with the server by sending heartbeat and recent-chats IQ queries and
 * passing the replies to registered delegates. The constructor subscribes to the calls manager and
 * to a local "connecting" broadcast. Replies arrive through XMPPCallsManagerHandler: a
 * recent-chats reply syncs the clock and starts the sixty-second heartbeat timer, then every reply
 * goes to processReceivedHeartBeat. Each query carries the last reply timestamp, which is
 * persisted in the local store, plus per-chat sequence numbers taken from the map given to
 * setChatIdToChatMap. destroy unregisters both listeners and stops the timer.
 */
package com.synodor.xmpp.chat.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.interfaces.DeltaFetcherDelegate;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerListenerAdapter;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;
import com.synodor.xmpp.smack.packet.IQHeartBeat;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.packet.IQ;

public class DeltaFetcher {

    /**
     * Guards startHeartBeat and stopHeartBeat, so a repeated call to either one does nothing.
     */
    private boolean                  isStarted;
    private XMPPLocalStore           localStore;
    private Timer                    heartBeatTimer;
    private Set<DeltaFetcherDelegate> multicastDelegate;
    /**
     * Set by fetchChatsFromIndex and cleared only when a recent-chats reply is processed, so a
     * second paged fetch is refused until that reply arrives.
     */
    private boolean                  deltaFetchInProgress;
    /**
     * Shared with the caller rather than owned here; getIQ locks on this map while it iterates
     * over it.
     */
    private       Map<String, Chat>    chatIdToChatMap;
    public final int                   kDeltaFetcherMaxRecentChatsLimit;
    private final int                   KDispatchIntervalSixtySecs = 60000;
    /**
     * A value of zero means no heartbeat reply has been stored yet, and in that case
     * fetchRecentChats sends nothing.
     */
    private       long                 previousHBTimestamp        = 0;
    private       TimestampManager     timestampManager;
    private       XMPPCallsManager     xmppCallsManager;
    private       XMPPCallsManagerHandler xmppCallsManagerDelegate;
    private       Context              context;
    private       UserManager          userManager;
    private       Handler              handler;
    private       ChatsLoaderReceiver  chatsLoaderReceiver;


    public DeltaFetcher(Context context, XMPPCallsManager xmppCallsManager,
                        TimestampManager timestampManager, UserManager userManager,
                        Handler handler) {
        this.kDeltaFetcherMaxRecentChatsLimit = 20;
        this.xmppCallsManagerDelegate = new XMPPCallsManagerHandler();
        this.xmppCallsManager = xmppCallsManager;
        this.timestampManager = timestampManager;
        this.context = context;
        this.userManager = userManager;
        this.handler = handler;
        this.multicastDelegate = new HashSet<>();
        this.localStore = XMPPLocalStore.getXMPPLocalStore(context);
        // Restored from the local store so that the first query after a restart asks only for
        // changes since the last stored reply.
        this.previousHBTimestamp = localStore.getPreviousHBTimestamp();
        this.isStarted = false;
        this.xmppCallsManager.addDelegate(this.xmppCallsManagerDelegate);
        this.chatsLoaderReceiver = new ChatsLoaderReceiver();
        // Lets the recent-chats query be added to a batch being built while connecting, instead of
        // being sent on its own.
        LocalBroadcastManager.getInstance(context).registerReceiver(chatsLoaderReceiver,
                new IntentFilter("com.synodor.android.action.ACTION_CONNECTING"));

    }

    public void addDelegate(DeltaFetcherDelegate delegate) {
        multicastDelegate.add(delegate);
    }

    public void removeDelegate(DeltaFetcherDelegate delegate) {
        multicastDelegate.remove(delegate);
    }

    private void setPreviousHBTimestamp(long previousHBTimestamp) {
        this.previousHBTimestamp = previousHBTimestamp;
        // Written through to the local store so that the next constructor can restore it.
        localStore.setPreviousHBTimestamp(previousHBTimestamp);
    }

    public void startHeartBeat() {
        if (!isStarted) {
            Log.d("ConvoChat:DeltaFetcher:startHeartBeat", "================heart beat started===================");
            isStarted = true;
            // The first tick fires after 60000 ms and then every 60000 ms, on the Timer's own
            // thread rather than on the handler.
            if (heartBeatTimer == null) {
                heartBeatTimer = new Timer("HeartBeatTimer");
                heartBeatTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        heartBeatTimerTick();
                    }
                }, KDispatchIntervalSixtySecs, KDispatchIntervalSixtySecs);
            }
        }
    }

    public void stopHeartBeat() {
        if (isStarted) {
            isStarted = false;
            Log.d("ConvoChat:DeltaFetcher:stopHeartBeat", "================heart beat stopped===================");
            if (heartBeatTimer != null) {
                // Set to null after cancel because a cancelled java.util.Timer cannot schedule new
                // tasks, so the next start has to build a new one.
                heartBeatTimer.cancel();
                heartBeatTimer = null;
            }
        }
    }

    /**
     * Returns false until a reply has set the timestamp. The query is built on the calling thread,
     * but fetch-time counting and the send are posted together to the handler, so the clock
     * measurement starts right before the send.
     */
    public boolean fetchRecentChats() {
        boolean deltaFetchStarted = false;
        if (previousHBTimestamp > 0) {
            Log.d("ConvoChat:DeltaFetcher:fetchRecentChats", "Fetching Recent Chats");
            final com.synodor.xmpp.smack.packet.IQHeartBeat iq = getIQ(IQHeartBeat.RequestType.RECENT_CHATS);
            if (iq != null) {
                deltaFetchStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        timestampManager.startCountingFetchTime();
                        xmppCallsManager.sendIq(iq, iq.getStanzaId(), false);
                    }
                });
            }
        }
        return deltaFetchStarted;
    }

    private void heartBeatTimerTick() {
        sendHeartBeat();
    }

    private void sendHeartBeat() {
        IQHeartBeat iq = getIQ(IQHeartBeat.RequestType.HEART_BEAT);
        if (iq != null) {
            xmppCallsManager.sendIq(iq, iq.getStanzaId(), false);
        }
    }

    /**
     * Time is not limited here, because the last timestamp is 0. A range is added only when both
     * values are positive: for example (0, 20) sends no range, while (20, 20) does.
     */
    private IQ deltaPacketForChatsfromIndex(int startIndex, int nititude, boolean addOnlyBasicinfo) {
        String query = "convo:chat:history:recent:chats";
        final IQHeartBeat iq = new IQHeartBeat(query,
                "convochat@" + XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        if (addOnlyBasicinfo)
            iq.setBasicInfo(true);
        iq.setLastTimestamp(0);
        if (startIndex > 0 && nititude > 0)
            iq.setRange(startIndex, nititude);
        return iq;
    }

    /**
     * Example: with previousHBTimestamp 5000, a chat whose last message is at 6000 with sequence
     * 42 adds the pair (chat id, 42), and a chat last active at 4000 adds nothing. Recent-chats
     * queries also list chats that have unread messages, or one-to-one chats where the other side
     * has not seen the last message.
     */
    private IQHeartBeat getIQ(IQHeartBeat.RequestType requestType) {
        User thisUser = userManager.getThisUser();
        String query;
        boolean addChats = false;
        if (IQHeartBeat.RequestType.RECENT_CHATS == requestType)
            addChats = true;
        query = addChats ? "convo:chat:history:recent:chats" : "convo:chat:heartbeat";

        final IQHeartBeat iq = new IQHeartBeat(query, "convochat@" + XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        iq.setBasicInfo(true).setLastTimestamp(previousHBTimestamp);
        // When there is no current user or the map is empty, the query carries only the timestamp.
        if (thisUser != null && chatIdToChatMap != null && !chatIdToChatMap.isEmpty()) {
            synchronized (chatIdToChatMap) {
                for (Chat chat : chatIdToChatMap.values()) {
                    if (chat.lastPresentMessageTimeStamp() > previousHBTimestamp) {
                        iq.addChatIdAndSequenceNumber(chat.getChatId(), chat.getLastMessageSequenceNumber());
                    }
                    if (addChats && (chat.getUnreadCount() > 0 ||
                            (chat.getChatType() == Chat.ChatType.KChatTypeP2P &&
                                    chat.getOtherParticipant(thisUser.getUserId()).getLastSeenMessageSequenceNumber()
                                            < chat.getLastMessageSequenceNumber()))) {
                        iq.addChatWithStatusUpdate(chat);
                    }
                }
            }
        }
        // Each query gets a new UUID, so its reply can be matched by stanza id.
        iq.setStanzaId(XMPPUtils.getUUID());
        Log.i("ConvoChat:DeltaFetcher", "Sending " + requestType.name() +  ", StanzaId:" + iq.getStanzaId());
        return iq;
    }

    /**
     * The timestamp is stored before any delegate is called, so a query sent from a delegate
     * already uses the new value. Chat lists are passed on only when at least one of the two lists
     * is non-empty.
     */
    private void processReceivedHeartBeat(IQHeartBeat heartBeatIQ) {
        if (heartBeatIQ.hasBasicInfo()) {
            setPreviousHBTimestamp(heartBeatIQ.getLastTimestamp());
            int count = heartBeatIQ.getUnreadChatsCount();
            for (DeltaFetcherDelegate delegate : multicastDelegate) {
                delegate.deltaFetcherReceivedUnreadChatsCount(this, count);
            }
        }
        if (IQHeartBeat.RequestType.RECENT_CHATS == heartBeatIQ.requestType) {
            // Cleared on every recent-chats reply, not only on load-more replies, which reopens
            // fetchChatsFromIndex.
            deltaFetchInProgress = false;
            if (heartBeatIQ.isLoadMoreRequest()) {
                for (DeltaFetcherDelegate delegate : multicastDelegate) {
                    delegate.receivedChatsForLoadMoreRequest(this, heartBeatIQ);
                }
            }
        }

        if (heartBeatIQ.getChats().size() > 0 || heartBeatIQ.getChatsWithStatusUpdate().size() > 0) {
            for (DeltaFetcherDelegate delegate : multicastDelegate) {
                delegate.deltaFetcherReceivedHeartBeatChats(this, heartBeatIQ);
            }
        }
    }

    public void setChatIdToChatMap(Map<String, Chat> chatIdToChatMap) {
        this.chatIdToChatMap = chatIdToChatMap;
    }

    /**
     * Returns true when a fetch was queued and false while one is still pending. Both indexes are
     * captured by the posted runnable.
     */
    public boolean fetchChatsFromIndex(int startIndex, int nititude) {
        if (!deltaFetchInProgress) {
            deltaFetchInProgress = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IQ iq = deltaPacketForChatsfromIndex(startIndex, nititude, false);
                    xmppCallsManager.sendIq(iq, iq.getStanzaId(), true);
                }
            });
            return true;
        }
        return false;
    }

    public void destroy() {
        xmppCallsManager.removeDelegate(xmppCallsManagerDelegate);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatsLoaderReceiver);
        stopHeartBeat();
    }

    private class XMPPCallsManagerHandler extends XMPPCallsManagerListenerAdapter {

        @Override
        public void callsManagerReceivedHeartBeatQuery(IQHeartBeat heartBeatIQ) {
            // The heartbeat starts only after a recent-chats reply. The clock is synced from that
            // reply before processReceivedHeartBeat runs.
            if (IQHeartBeat.RequestType.RECENT_CHATS == heartBeatIQ.requestType) {
                if (heartBeatIQ.hasBasicInfo()) {
                    timestampManager.setTimestampAccordingToServerTimestamp(heartBeatIQ.getLastTimestamp());
                }
                startHeartBeat();
            }
            processReceivedHeartBeat(heartBeatIQ);
        }
    }

    private class ChatsLoaderReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra is cast to an android.os.Message whose obj must be a
            // ConvoBatchElement; any other type throws ClassCastException.
            Parcelable parcelMessage = intent.getParcelableExtra("message");
            if("com.synodor.android.action.ACTION_CONNECTING".equals(intent.getAction()) && parcelMessage != null){
                ConvoBatchElement convoBatchElement = (ConvoBatchElement)((Message) parcelMessage).obj;
                Log.d("ConvoChat:DeltaFetcher:onReceive", "Fetching Recent Chats");
                com.synodor.xmpp.smack.packet.IQHeartBeat iq = getIQ(IQHeartBeat.RequestType.RECENT_CHATS);
                if(iq != null){
                    timestampManager.startCountingFetchTime();
                    convoBatchElement.addChildElement(iq);
                }
            }
        }
    }
}

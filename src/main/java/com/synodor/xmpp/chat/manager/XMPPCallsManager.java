/*
 * Sends XMPP stanzas for the chat client, keeps those sent with retry in a pending map, and
 * resends them from a timer on the supplied retry handler until a reply with the same id arrives
 * or the retry limit is reached. Replies are matched by stanza id: each listener removes its
 * stanza's id from the pending map, resets the failure counter and forwards the parsed packet to
 * every delegate, while roster and presence data go out as local broadcasts. The connecting and
 * connected callbacks register the Smack providers and listeners; connected also forces an
 * immediate resend of everything pending, fetches the roster and starts pinging on TCP.
 * Disconnected stops the timer but keeps the pending packets, and a shared lock guards the pending
 * map.
 */
package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;
import com.synodor.rtc.smackextension.IQPublish;
import com.synodor.rtc.smackextension.IQPublishProvider;
import com.synodor.rtc.smackextension.IQRemoveItem;
import com.synodor.rtc.smackextension.IQRemoveItemProvider;
import com.synodor.rtc.smackextension.IQRemoveNode;
import com.synodor.rtc.smackextension.IQRemoveNodeProvider;
import com.synodor.rtc.smackextension.IQSubscribe;
import com.synodor.rtc.smackextension.IQSubscribeProvider;
import com.synodor.rtc.smackextension.IQUnsubscribe;
import com.synodor.rtc.smackextension.IQUnsubscribeProvider;
import com.synodor.rtc.smackextension.PubsubMessageItem;
import com.synodor.rtc.smackextension.PubsubMessageItemDeleted;
import com.synodor.rtc.smackextension.PubsubMessageItemDeletedProvider;
import com.synodor.rtc.smackextension.PubsubMessageItemProvider;
import com.synodor.xmpp.XMPPConnectionManager;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerDelegate;
import com.synodor.xmpp.listeners.XMPPConnectionChangeListener;
import com.synodor.xmpp.smack.extension.ChatVoiceMessageACKExtensionProvider;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtension;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtensionProvider;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;
import com.synodor.xmpp.smack.packet.ConvoRoster;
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
import com.synodor.xmpp.smack.packet.IQRoster;
import com.synodor.xmpp.smack.provider.ConvoCallInfoProvider;
import com.synodor.xmpp.smack.provider.ConvoCallParticipantsProvider;
import com.synodor.xmpp.smack.provider.ConvoFileExtensionProvider;
import com.synodor.xmpp.smack.provider.ConvoIQRosterProvider;
import com.synodor.xmpp.smack.provider.ConvoLinkedMessageExtensionProvider;
import com.synodor.xmpp.smack.provider.ConvoMessageExtensionProvider;
import com.synodor.xmpp.smack.provider.EchoExtensionProvider;
import com.synodor.xmpp.smack.provider.IQBasicInfoProvider;
import com.synodor.xmpp.smack.provider.IQChatHistoryProvider;
import com.synodor.xmpp.smack.provider.IQChatInfoProvider;
import com.synodor.xmpp.smack.provider.IQChatMuteProvider;
import com.synodor.xmpp.smack.provider.IQChatReadProvider;
import com.synodor.xmpp.smack.provider.IQChatUpdateProvider;
import com.synodor.xmpp.smack.provider.IQFocusGainProvider;
import com.synodor.xmpp.smack.provider.IQFocusLoseProvider;
import com.synodor.xmpp.smack.provider.IQHeartBeatProvider;
import com.synodor.xmpp.smack.provider.IQMessageHistoryProvider;
import com.synodor.xmpp.smack.provider.IQRecentChatsProvider;
import com.synodor.xmpp.smack.provider.InviteessExtensionProvider;
import com.synodor.xmpp.smack.provider.ParticipantsExtensionProvider;
import com.synodor.xmpp.smack.provider.PresenceItemExtensionProvider;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.provider.ProviderManager;

public class XMPPCallsManager implements XMPPConnectionChangeListener {

	/**
	 * Used to reach the local store and the local broadcast manager from listener threads.
	 */
	private final Context context;
	/**
	 * Guards the pending map across the send paths, the timer tick and the listener threads;
	 * lock() can throw InterruptedException, and every caller unlocks in a finally block.
	 */
	Lock packetIdToPacketMapLock = new Lock();
	private TimestampManager timestampManager;

	private static boolean stopHistory = false;
	private static int skipCount = 2;

	/**
	 * Connection from the latest connecting or connected callback; initASmack registers its
	 * listeners on this instance.
	 */
	private XMPPConnection xmppConnection;

	XMPPConnectionManager xmppConnectionManager;

	private static final int KDispatchIntervalFiveSecs = 5 * 1000;
	private static final int MAX_RETRY_COUNT = 3;
	/**
	 * With 5-second ticks and three retries, a packet sent at 0 ms is resent on the first tick at
	 * or after 10 s, 20 s and 30 s, then reported and dropped on the first tick at or after 40 s.
	 */
	private static final int RETRY_TIME_INTERVAL = 10000;

	/**
	 * Cleared whenever a listener handles a stanza and on each connection callback.
	 */
	private int failMessagesCount = 0;

	/**
	 * True while a run of retryTimerTick is posted on the retry handler, so
	 * checkTimerStartRequired posts at most one loop at a time.
	 */
	private boolean isHandlerRunning = false;

	/**
	 * Handler supplied by the caller and shared with PingManager; the retry loop runs on its
	 * thread.
	 */
	private Handler xmppCallsRetryHandler;
	/**
	 * Runs on the dedicated thread created in the constructor and is quit in destroy.
	 */
	private Handler callsHandler;

	/**
	 * Receivers of every result and failure; listeners iterate this set on Smack's async listener
	 * threads.
	 */
	private Set<XMPPCallsManagerDelegate> xmppCallsManagerDelegates;
	/**
	 * Pending packets keyed by the id given to sendIq or sendMessage; an entry leaves when a
	 * stanza with that id arrives or when the retry tick drops it.
	 */
	private Map<String, PacketInfo> packetIdToPacketMap;
	
	private PingManager pingManager;
	
	/**
	 * Registers itself with the connection manager before anything else so the connection
	 * callbacks reach this instance, then starts a max-priority handler thread and a ping manager
	 * that posts on the shared retry handler.
	 */
	public XMPPCallsManager(Context context,
	                        XMPPConnectionManager xmppConnectionManager,
	                        Handler xmppCallsRetryHandler,
                            TimestampManager timestampManager) {
        xmppConnectionManager.registerConnectionChangeListener(this);
        this.timestampManager = timestampManager;
        this.xmppConnectionManager = xmppConnectionManager;
		this.context = context;
		xmppCallsManagerDelegates = new HashSet<XMPPCallsManagerDelegate>();
		packetIdToPacketMap = new HashMap<String, PacketInfo>();
		this.xmppCallsRetryHandler = xmppCallsRetryHandler;
		HandlerThread handlerThread = new HandlerThread("ConvoChat.CallsHandler", Thread.MAX_PRIORITY);
		handlerThread.start();
		callsHandler = new Handler(handlerThread.getLooper());
		pingManager = new PingManager(xmppCallsRetryHandler, this, context);
	}
	
	/**
	 * Delegates live in a HashSet, so adding the same instance twice keeps one entry and it is
	 * notified once per event.
	 */
	public void addDelegate(XMPPCallsManagerDelegate delegate){
		xmppCallsManagerDelegates.add(delegate);
	}

	public void removeDelegate(XMPPCallsManagerDelegate delegate){
		xmppCallsManagerDelegates.remove(delegate);
	}
	
	/**
	 * With retry set, the packet is recorded with count 0 and the current time before it is sent,
	 * so the timer can resend it and a reply with the same id clears it. A null packet or id only
	 * logs: nothing is queued or sent. Without retry the packet is sent once and never tracked.
	 */
	public void sendIq(IQ iqPacket, String packetId, boolean retry){
		if(iqPacket!=null && packetId != null) {
			if (retry) {
				long timestamp = System.currentTimeMillis();
				try {
					packetIdToPacketMapLock.lock();
					packetIdToPacketMap.put(packetId, new PacketInfo(iqPacket, 0, timestamp));
				} catch (InterruptedException e) {
				} finally {
					packetIdToPacketMapLock.unlock();
				}
				// Posts the loop only if none is running; its first tick runs at once, but a fresh
				// entry is not resent until 10 s have passed since its timestamp.
				checkTimerStartRequired(false);
			}
			// Queueing happens before sending, so even when offline the entry stays pending and is
			// resent once connected forces a retry.
			sendPacket(iqPacket);
		} else {
			Log.d("ConvoChat:XMPPCallsManager:sendIq", "Unable to send iq packet, incomplete information");
		}
	}

	private boolean isConnected() {
		return xmppConnectionManager.isXmppConnectedAndAuthenticated();
	}
	
	/**
	 * Same path as sendIq, keyed by the message id, so an incoming stanza carrying that id clears
	 * the pending entry.
	 */
	public void sendMessage(Message packet, String messageId, boolean retry){
		if(packet!=null && messageId != null) {
			if(retry) {
				long timestamp = System.currentTimeMillis();
				try {
					packetIdToPacketMapLock.lock();
					packetIdToPacketMap.put(messageId, new PacketInfo(packet, 0, timestamp));
				} catch (InterruptedException e) {}
				finally {
					packetIdToPacketMapLock.unlock();
				}
				checkTimerStartRequired(false);
			}
			sendPacket(packet);
		} else {
			Log.d("ConvoChat:XMPPCallsManager:sendMessage", "Unable to send message packet, incomplete information");
		}
	}
	
	/**
	 * When forced, a tick runs synchronously on the caller's thread and resends every pending
	 * packet whatever its age, then the periodic loop is posted if not running. An empty map only
	 * logs, even when forced.
	 */
	private void checkTimerStartRequired(boolean force){
		if(packetIdToPacketMap.size() > 0) {
			if(force){
				retryTimerTick(true);
			}
			if (!isHandlerRunning) {
				isHandlerRunning = true;
				xmppCallsRetryHandler.post(retryTimerTick);
			}
		} else {
			Log.d("ConvoChat:XMPPCallsManager:checkTimerStartRequired", "Retry packet queue is empty.");
		}
	}
	
	/**
	 * Called from resetFailMessagesCount, so the loop stops as soon as replies have emptied the
	 * map.
	 */
	private void checkTimerStopRequired(){
		if(packetIdToPacketMap.size() == 0){
			stopTimer();
		}
	}
	
	/**
	 * Removes only the posted ticks; the pending map is untouched, so queued packets survive a
	 * disconnect or restart.
	 */
	private void stopTimer(){
		if(xmppCallsRetryHandler != null) {
			xmppCallsRetryHandler.removeCallbacks(retryTimerTick);
			isHandlerRunning = false;
		}
	}

	/**
	 * Loop body: one unforced tick, then re-post every 5 s while packets remain; once the map is
	 * empty the loop ends by itself and clears isHandlerRunning.
	 */
	private Runnable retryTimerTick = new Runnable() {
		@Override
		public void run() {
			retryTimerTick(false);
			if (packetIdToPacketMap.size() > 0) {
				xmppCallsRetryHandler.postDelayed(this, KDispatchIntervalFiveSecs);
			}else{
				isHandlerRunning = false;
			}
		}
	};

	private Runnable forceRetryTimerTick = new Runnable() {
		@Override
		public void run() {
			retryTimerTick(true);
			if (packetIdToPacketMap.size() > 0) {
				xmppCallsRetryHandler.postDelayed(retryTimerTick, KDispatchIntervalFiveSecs);
			}else{
				isHandlerRunning = false;
			}
		}
	};

	// Resends pending packets whose retry interval has passed (or all when forced) and drops those out of retries.
	private void retryTimerTick(boolean force){
		Log.d("ConvoChat:XMPPCallsManager:retryTimerTick", "================retry timer tick, forceRetry:"+force+"===================");
		// While offline a tick changes nothing: counts and timestamps stay as they were, so time
		// spent disconnected uses up no retries, and the loop keeps re-posting while the map is
		// non-empty.
		if(!isConnected()){
			Log.d("ConvoChat:XMPPCallsManager:retryTimerTick", "================not connected to xmpp===================");
			return;
		}
		// Ids to drop are collected here and removed after the loop, because removing from a
		// HashMap while iterating its values throws ConcurrentModificationException.
		Map<String, PacketInfo> packetsToRemove = new HashMap<String, PacketInfo>();
		long currentTime = System.currentTimeMillis();
		boolean isWakeUp = false;
		try{
			packetIdToPacketMapLock.lock();
			for(PacketInfo packetInfo : packetIdToPacketMap.values()){
				// Unforced ticks take only packets last sent at least 10 s ago. For example, last
				// sent at 12 000 ms: a tick at 21 000 sees 9 000 and skips it, a tick at 26 000
				// sees 14 000 and handles it.
				if(force || (currentTime - packetInfo.packetSendTimestamp >= RETRY_TIME_INTERVAL)){
					int retryCount = packetInfo.retryCount;
					Stanza packet = packetInfo.packet;
					if(retryCount < MAX_RETRY_COUNT) {
						if(packet instanceof IQ){
							// Heartbeat IQs are never resent: a due one is dropped with no
							// delegate call.
							if(packet instanceof IQHeartBeat){
								packetsToRemove.put(packet.getPacketID(), packetInfo);
								continue;
							}
							// Chat-read IQs are not resent; they only request a wake-up, yet their
							// count still rises below, so after three due ticks they are dropped
							// without notice.
							if(packet instanceof IQChatRead){
								isWakeUp = true;
							}else{
								sendPacket(packet);
							}
						}else if(packet instanceof Message){
							// Reads the convo-message extension of the queued message; a plain
							// message is switched to message_retry on its first resend so the copy
							// is marked as a retry, and a recipient ack is resent and also
							// requests a wake-up.
							ConvoMessageExtension convoMessage = (ConvoMessageExtension) packet.getExtension("convo-message", "http://synodor.com/xmpp/chat/message");
							if(convoMessage.getMessageType() == ConvoMessageExtension.MessageType.message) convoMessage.setMessageType(ConvoMessageExtension.MessageType.message_retry);
							else if(convoMessage.getMessageType() == ConvoMessageExtension.MessageType.recipient_ack) isWakeUp = true;
							sendPacket(packet);
						}
						// The 10-second window restarts from this resend, and the count moves one
						// step toward the limit of three.
						packetInfo.packetSendTimestamp = currentTime;
						packetInfo.retryCount++;
					}else{
						// With retries spent, message-history, chat-history and message failures
						// are reported to every delegate; any other packet type is removed without
						// a callback.
						if(packet instanceof IQMessageHistory){
							Log.d("ConvoChat:XMPPCallsManager:retryTimerTick", "messages fetch failed packetId:"+packet.getStanzaId());
							for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
								contactManagerDelegate.callsManagerMessagesIqFailed((IQMessageHistory) packet);
							}
						}else if(packet instanceof IQChatHistory){
							Log.d("ConvoChat:XMPPCallsManager:retryTimerTick", "chat(s) fetch failed packetId:"+packet.getStanzaId());
							for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
								contactManagerDelegate.callsManagerChatsIqFailed((IQ) packet);
							}
						}else if(packet instanceof Message){
							Log.d("ConvoChat:XMPPCallsManager:retryTimerTick", "message sending failed msgId:"+packet.getStanzaId());
							for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
								contactManagerDelegate.callsManagerMessageSendFailed((Message) packet);
							}
						}
						packetsToRemove.put(packet.getPacketID(), packetInfo);
					}
				}
			}
		} catch (InterruptedException e) {
		} finally {
			packetIdToPacketMapLock.unlock();
		}

		// Wake-up acts only on forced ticks, such as the one run when a connection is established:
		// it queues, with retry, a basic-info query to the chat service JID of the stored domain.
		// It runs after the lock has been released, and sendIq takes the lock again.
		if(force && isWakeUp){
			XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
			String server = xmppLocalStore.getDomain();
			IQBasicInfo indexQuery = new IQBasicInfo(XMPPUtils.makeConvoChatJid(server));
			String packetId = XMPPUtils.getUUID();
			indexQuery.setStanzaId(packetId);
			sendIq(indexQuery, indexQuery.getStanzaId(), true);
		}

		// Removal takes the lock a second time, so listener threads may have removed some of these
		// ids in between; removing an absent key does nothing.
		if(packetsToRemove.size() > 0){
			try{
				packetIdToPacketMapLock.lock();
				Iterator<String> iterator = packetsToRemove.keySet().iterator();
				while (iterator.hasNext()) {
					String packetId = iterator.next();
					packetIdToPacketMap.remove(packetId);
				}
			} catch (InterruptedException e) {
			} finally {
				packetIdToPacketMapLock.unlock();
			}
		}
		Log.d("ConvoChat:XMPPCallsManager:retryTimerTick", "================retry timer tick ended, forceRetry:"+force+"===================");
	}
	/**
	 * Mutable record per pending packet; the tick updates the count and timestamp in place while
	 * holding the lock.
	 */
	private class PacketInfo{
		private Stanza packet;
		private int retryCount;
		private long packetSendTimestamp;
		private PacketInfo(Stanza packet, int retryCount, long packetSendTimestamp){
			this.packet = packet;
			this.retryCount = retryCount;
			this.packetSendTimestamp = packetSendTimestamp;
		}
	}
	
	private void incrementFailMessagesCount(){
		failMessagesCount++;
		if(failMessagesCount > 2){
			restartConnection();
		}
	}
	
	/**
	 * Clears the counter and stops the timer while keeping the pending map, then asks the
	 * connection manager to clean up and reconnect; the next connected callback forces the queued
	 * packets out again.
	 */
	public void restartConnection(){
		resetFailMessagesCount();
		stopTimer();
		xmppConnectionManager.cleanupConnectionAndConnect();
	}

    /**
     * Sends only when connected and authenticated. Otherwise nothing is kept here: a reconnect is
     * requested only when login data exists and the factory's connection manager reports
     * DISCONNECTED, and only packets queued with retry remain for a later resend.
     */
    public void sendPacket(Stanza stanza) {
        if (isConnected()) {
	        if(xmppConnectionManager != null && stanza != null){
                xmppConnectionManager.sendPacket(stanza);
            }
        } else {
            if ((LoginInformation.getCurrentLoginData() != null)
                    && (ConvoInstanceFactory.getInstance(context).getConnectionManager() != null)
                    && (ConvoInstanceFactory.getInstance(context).getConnectionManager().getConnectionStatus() == XMPPConnectionManager.DISCONNECTED)) {
                xmppConnectionManager.reConnect();
            }
        }
    }

	/**
	 * Registers every IQ and extension provider through the static ProviderManager and adds one
	 * async listener per stanza type to the current connection; it runs from both connecting and
	 * connected, and a null connection skips everything. It also installs a default
	 * parsing-exception callback.
	 */
	private void initASmack(){
		if(xmppConnection != null) {
			Log.d("XMPPCallsManager","Register Message Stanza Listener");
			initConvoMessage(xmppConnection);
			initChatHistory(xmppConnection);
			initMessageHistory(xmppConnection);
			initChatRead(xmppConnection);
			initChatMute(xmppConnection);
			initIQChatInfo(xmppConnection);
			initIQBasicInfo(xmppConnection);
            initPresence(xmppConnection);
			initIQRoster(xmppConnection);
			initIQHeartBeat(xmppConnection);
			initIQFocusGain(xmppConnection);
			initIQFocusLose(xmppConnection);
			initIQPing(xmppConnection);
			initIQPublish(xmppConnection);
			initIQSubscribe(xmppConnection);
			initIQUnsubscribe(xmppConnection);
			initIQRemoveNode(xmppConnection);
			initIQRemoveItem(xmppConnection);
			initChatUpdate(xmppConnection);
			SmackConfiguration.setDefaultParsingExceptionCallback(new ParsingExceptionCallback() {

				@Override
				public void handleUnparsablePacket(UnparsablePacket e) throws Exception {
					Log.e("XMPPConnectionManager", "Handling unparsable Packet", e.getParsingException());
					Log.e("Handling unparsable Packet", e.getContent().toString());

					// Only unparsable payloads starting with an error element are passed on; any
					// other content is just logged.
					if(e.getContent() != null) {
						String content = e.getContent().toString();

						if(content.startsWith("<error")){
							errorPacketReceived(content);
						}
					}
				}
			});
		}
	}

	/**
	 * Routes raw error text to delegates by the namespace it mentions: chat-info errors carry the
	 * chat id, update errors carry nothing. Any exception from the string slicing, for example
	 * substring on -1 when no chat element is present, is swallowed, so no delegate is called.
	 */
	private void errorPacketReceived(String error){
		try{
			if(error.contains("convo:chat:info")){
				// Pull the value of the chat element's id attribute out of the raw error payload
				String chat = error.substring(error.indexOf("<chat"));
				chat = chat.substring(0, chat.indexOf("/>"));
				// For a chat element with id abc followed by a type attribute, the slice up to the
				// closing tag keeps both attributes; skipping four characters from where id starts
				// leaves abc, a quote, then the rest. The first space sits at index 4, and cutting
				// at 4 - 1 = 3 gives abc. With no later attribute, the last character, the quote,
				// is cut instead.
				chat = chat.substring(chat.indexOf("id") + 4);
				if(chat.contains(" ")) chat = chat.substring(0, chat.indexOf(" ") - 1);
				else chat = chat.substring(0, chat.length() - 1);
				for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
					contactManagerDelegate.callsManagerChatInfoIQFailed(chat);
				}
			}else if(error.contains("convo-message-update")){
				for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
					contactManagerDelegate.callsManagerChatUpdateFailed();
				}
			}
		}catch (Exception e){}
	}
	
	/**
	 * Pubsub listeners share one pattern: a provider maps the element and namespace to a class,
	 * the filter selects that class, and the listener clears the pending entry by stanza id,
	 * resets the counter and forwards the cast packet to every delegate.
	 */
	private void initIQRemoveItem(XMPPConnection connection){
		ProviderManager.addIQProvider("convo-pubsub", "convo:pubsub:item:delete", new IQRemoveItemProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQRemoveItem.class);
    	StanzaListener iqPacketListener = new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
				IQRemoveItem item = (IQRemoveItem) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedIQRemoveItemResult(item);
				}
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}
	
	/**
	 * Node-delete results follow the pubsub pattern above.
	 */
	private void initIQRemoveNode(XMPPConnection connection){
		ProviderManager.addIQProvider("convo-pubsub", "convo:pubsub:node:delete", new IQRemoveNodeProvider());
		StanzaFilter iqFilter = new StanzaTypeFilter(IQRemoveNode.class);
		StanzaListener iqPacketListener = new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
				IQRemoveNode node = (IQRemoveNode) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedIQRemoveNodeResult(node);
				}
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}
	
	/**
	 * Unsubscribe results follow the same pattern.
	 */
	private void initIQUnsubscribe(XMPPConnection connection){
		ProviderManager.addIQProvider("convo-pubsub", "convo:pubsub:unsubscribe", new IQUnsubscribeProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQUnsubscribe.class);
    	StanzaListener iqPacketListener = new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
				IQUnsubscribe item = (IQUnsubscribe) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedUnsubscribeIQ(item);
				}
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}
	
	/**
	 * Subscribe results follow the same pattern.
	 */
	private void initIQSubscribe(XMPPConnection connection){
		ProviderManager.addIQProvider("convo-pubsub", "convo:pubsub:subscribe", new IQSubscribeProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQSubscribe.class);
    	StanzaListener iqPacketListener = new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
				IQSubscribe item = (IQSubscribe) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedSubscribeIQ(item);
				}
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Publish results follow the same pattern; pushed publish items arriving inside messages are
	 * handled in processNormalMessage instead.
	 */
	private void initIQPublish(XMPPConnection connection){
		ProviderManager.addIQProvider("convo-pubsub", "convo:pubsub:item:publish", new IQPublishProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQPublish.class);
    	StanzaListener iqPacketListener = new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
				IQPublish item = (IQPublish) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedPublishItemIQ(item);
				}
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * The filter accepts every IQ result whatever its class, so the ping manager receives the id
	 * of each result, alongside the typed listeners; this listener does not touch the pending map.
	 */
	private void initIQPing(XMPPConnection connection){
        StanzaFilter iqFilter = new StanzaFilter() {
			@Override
			public boolean accept(Stanza stanza) {
				if(stanza instanceof IQ && ((IQ)stanza).getType() == IQ.Type.result) return true;
				return false;
			}
		};
    	StanzaListener iqPacketListener = new StanzaListener() {
			@Override
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				pingManager.iqResultReceived(packet.getStanzaId());
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * No delegate is called: receipt only clears the pending entry and the counter.
	 */
	private void initIQFocusLose(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:app:focus:loose", new IQFocusLoseProvider());
		StanzaFilter iqFilter = new StanzaTypeFilter(IQFocusLose.class);
		StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
			}
		};
		// Register listener
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Same handling as focus-lose: receipt only clears the pending entry.
	 */
	private void initIQFocusGain(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:app:focus:gain", new IQFocusGainProvider());
		StanzaFilter iqFilter = new StanzaTypeFilter(IQFocusGain.class);
		StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				removePacketFromMap(packet.getStanzaId());
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	private void initIQHeartBeat(XMPPConnection connection){
		// The recent-chats provider shares the query element, but no listener here filters for its
		// class.
		ProviderManager.addIQProvider("query", "convo:chat:heartbeat", new IQHeartBeatProvider());
		ProviderManager.addIQProvider("query", "convo:chat:history:recent:chats", new IQRecentChatsProvider());
		StanzaFilter iqFilter = new StanzaTypeFilter(IQHeartBeat.class);
		// The pending entry is cleared before delegates see the heartbeat; due heartbeats are
		// dropped rather than resent by the tick.
		StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				removePacketFromMap(packet.getStanzaId());
				resetFailMessagesCount();

				IQHeartBeat iqHeartBeat = (IQHeartBeat) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedHeartBeatQuery(iqHeartBeat);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	private void initIQRoster(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:jabber:iq:roster", new ConvoIQRosterProvider());
		StanzaFilter iqFilter = new StanzaTypeFilter(ConvoRoster.class);
		StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				removePacketFromMap(packet.getStanzaId());
				resetFailMessagesCount();
				// The parsed roster travels as the obj of an android.os.Message, which can be an
				// Intent extra because it is Parcelable; a local broadcast stays in process, so
				// receivers get the roster object itself.
				Intent rosterIntent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_ROSTER");
				android.os.Message message = new android.os.Message();
				message.obj = packet;
				rosterIntent.putExtra("message", message);
				LocalBroadcastManager.getInstance(context).sendBroadcast(rosterIntent);
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Builds a roster query to convop at the stored domain with a fresh UUID id and queues it with
	 * retry; the roster listener clears it when the reply arrives.
	 */
	private void fetchRoster(XMPPConnection connection){
		Log.d("ConvoChat:XMPPCallsManager:fetchRoster", "Sending call for roster");
		XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
		String server = xmppLocalStore.getDomain();
        IQRoster indexQuery = new IQRoster("convop@" + server);
        String packetId = XMPPUtils.getUUID();
        indexQuery.setPacketID(packetId);
		sendIq(indexQuery, indexQuery.getStanzaId(), true);
	}

    private void initPresence(XMPPConnection connection){
        // Every Presence stanza is broadcast with the same action as batched presences from
        // processNormalMessage.
        StanzaFilter iqFilter = new StanzaTypeFilter(Presence.class);
        StanzaListener iqPacketListener = new StanzaListener() {
            public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				Intent presenceIntent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_PRESENCE");
                android.os.Message message = new android.os.Message();
                message.obj = packet;
                presenceIntent.putExtra("message", message);
				LocalBroadcastManager.getInstance(context).sendBroadcast(presenceIntent);
            }
        };
        connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
    }
	
	/**
	 * Basic-info replies, including those sent for a wake-up, clear their pending entry and go to
	 * every delegate.
	 */
	private void initIQBasicInfo(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:basic:info", new IQBasicInfoProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQBasicInfo.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				removePacketFromMap(packet.getStanzaId());
				resetFailMessagesCount();
				IQBasicInfo iqBasicInfo = (IQBasicInfo) packet;
				for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
					contactManagerDelegate.callsManagerReceivedBasicInfo(iqBasicInfo);
				}

			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}
	
	/**
	 * Chat-info results reach delegates through the same callback as chat history, mute, read and
	 * update, so delegates must tell them apart by class.
	 */
	private void initIQChatInfo(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:info", new IQChatInfoProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQChatInfo.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				resetFailMessagesCount();
				IQChatInfo iqChatInfo = (IQChatInfo) packet;
				for(XMPPCallsManagerDelegate contactManagerDelegate : xmppCallsManagerDelegates){
					contactManagerDelegate.callsManagerReceivedChatsQuery(iqChatInfo);
				}

			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Returns the removed entry, or null when the id was not pending or lock() was interrupted;
	 * unsolicited stanzas with unknown ids remove nothing.
	 */
	private PacketInfo removePacketFromMap(String id){
		try{
			packetIdToPacketMapLock.lock();
			return packetIdToPacketMap.remove(id);
		} catch (InterruptedException e) {
		} finally {
			packetIdToPacketMapLock.unlock();
		}
		return null;
	}
	
	/**
	 * Mute results clear their entry and share the chats-query callback.
	 */
	private void initChatMute(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:mute", new IQChatMuteProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQChatMute.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				removePacketFromMap(packet.getStanzaId());
				resetFailMessagesCount();
				IQChatMute iqChatMute = (IQChatMute) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedChatsQuery(iqChatMute);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}
	
	/**
	 * Read results clear their entry; unanswered reads are never resent by the tick.
	 */
	private void initChatRead(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:mark:read", new IQChatReadProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQChatRead.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				removePacketFromMap(packet.getStanzaId());
				resetFailMessagesCount();
				IQChatRead iqChatRead = (IQChatRead) packet;
				for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
					delegate.callsManagerReceivedChatsQuery(iqChatRead);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}
	
	/**
	 * Exceptions from casting or from delegates are caught and logged so they do not escape the
	 * listener thread.
	 */
	private void initMessageHistory(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:history:messages", new IQMessageHistoryProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQMessageHistory.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				try {
					removePacketFromMap(packet.getStanzaId());
					resetFailMessagesCount();
					Log.d("ConvoChat:XMPPCallsManager:initMessageHistory", "Message History Received");
                    IQMessageHistory iqChatHistory = (IQMessageHistory) packet;
					for (XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates) {
						delegate.callsManagerReceivedMessagesQuery(iqChatHistory);
					}
				}catch(Exception ex){
					Log.e("ConvoChat:XMPPCallsManager:initMessageHistory", "Exception while processing Received Message History", ex);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Update results follow the history pattern; update errors arrive through errorPacketReceived
	 * instead.
	 */
	private void initChatUpdate(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:message:update", new IQChatUpdateProvider());
		StanzaFilter iqFilter = new StanzaTypeFilter(IQChatUpdate.class);
		StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				try {
					removePacketFromMap(packet.getStanzaId());
					resetFailMessagesCount();
					Log.d("ConvoChat:XMPPCallsManager:initChatUpdate", "Chat Update Received");
					IQChatUpdate iqChatUpdate = (IQChatUpdate) packet;
					for (XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates) {
						delegate.callsManagerReceivedChatsQuery(iqChatUpdate);
					}
				}catch(Exception ex){
					Log.e("ConvoChat:XMPPCallsManager:initChatUpdate", "Exception while processing Received Chat Update", ex);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Chat-history results clear their entry, which otherwise ends with callsManagerChatsIqFailed
	 * after three retries.
	 */
	private void initChatHistory(XMPPConnection connection){
		ProviderManager.addIQProvider("query", "convo:chat:history:chats", new IQChatHistoryProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(IQChatHistory.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				try{
					removePacketFromMap(packet.getStanzaId());
					resetFailMessagesCount();
					Log.d("ConvoChat:XMPPCallsManager:initChatHistory", "Chat History Received");
					IQChatHistory iqChatHistory = (IQChatHistory) packet;
					for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
						delegate.callsManagerReceivedChatsQuery(iqChatHistory);
					}
				}catch(Exception ex){
					Log.e("ConvoChat:XMPPCallsManager:initChatHistory", "Exception while processing Received Chat History", ex);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Registers the message extension providers, then listens for every Message stanza.
	 */
	private void initConvoMessage(XMPPConnection connection){
		ProviderManager.addExtensionProvider("chats", "convo:chat:ack:batched", new GroupChatBatchedACKExtensionProvider());
		ProviderManager.addExtensionProvider("chats", "convo:chat:ack:voice", new ChatVoiceMessageACKExtensionProvider());
		ProviderManager.addExtensionProvider("convo-message", "http://synodor.com/xmpp/chat/message", new ConvoMessageExtensionProvider());
		ProviderManager.addExtensionProvider("participants", "http://synodor.com/xmpp/chat/message/participants", new ParticipantsExtensionProvider());
		ProviderManager.addExtensionProvider("invitees", "http://synodor.com/xmpp/chat/message/invitees", new InviteessExtensionProvider());
		ProviderManager.addExtensionProvider("echo", "convo:echo", new EchoExtensionProvider());
		ProviderManager.addExtensionProvider("presences", "convo:presence:batched", new PresenceItemExtensionProvider());
		ProviderManager.addExtensionProvider("convo-file", "http://synodor.com/xmpp/chat/file", new ConvoFileExtensionProvider());
		ProviderManager.addExtensionProvider("convo-pubsub", "convo:pubsub:item:publish", new PubsubMessageItemProvider());
		ProviderManager.addExtensionProvider("convo-pubsub", "convo:pubsub:item:delete", new PubsubMessageItemDeletedProvider());
		ProviderManager.addExtensionProvider("convo-call-info", "http://synodor.com/xmpp/chat/call", new ConvoCallInfoProvider());
		ProviderManager.addExtensionProvider("call-participants", "http://synodor.com/xmpp/chat/call/participants", new ConvoCallParticipantsProvider());
		ProviderManager.addExtensionProvider("linked-message", "http://synodor.com/xmpp/chat/message/linked", new ConvoLinkedMessageExtensionProvider());
        StanzaFilter iqFilter = new StanzaTypeFilter(Message.class);
        StanzaListener iqPacketListener = new StanzaListener() {
			public void processPacket(Stanza packet) {
				try{
					// The id is removed before any routing, so an incoming message matching a
					// pending one clears its retry even if it is dropped below as an echo.
					removePacketFromMap(packet.getStanzaId());
					resetFailMessagesCount();
					Message msg = (Message)packet;
					// Normal messages with a known extension are handled there; other normal
					// messages fall through to delegates. Types other than normal, chat and
					// groupchat are ignored.
					if(msg.getType() == Message.Type.normal){
						if(processNormalMessage(msg)){
							return;
						}
					}else if(msg.getType() != Message.Type.chat && msg.getType() != Message.Type.groupchat){
						return;
					}
					if(msg.getExtension("echo", "convo:echo") != null){
						return;
					}
					for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
						delegate.callsManagerReceivedMessage(msg);
					}
				}catch(Exception ex){
					Log.e("ConvoChat:XMPPCallsManager:initConvoMessage", "Exception while processing message packet.", ex);
				}
			}
		};
		connection.addAsyncStanzaListener(iqPacketListener, iqFilter);
	}

	/**
	 * Checks batched presences, pubsub publish, pubsub delete and batched acks in that order; the
	 * first match is handled and returns true, and false sends the message on to delegates.
	 * Batched presences reuse the presence action with the extension as obj rather than a
	 * Presence, so receivers must check the type.
	 */
	private boolean processNormalMessage(Message msg){
		ExtensionElement extension = msg.getExtension("presences", "convo:presence:batched");
		if(extension != null){
			Intent presenceIntent = new Intent("com.synodor.android.action.XMPP.PROCESS_RECEIVED_PRESENCE");
			android.os.Message message = new android.os.Message();
			message.obj = extension;
			presenceIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(context).sendBroadcast(presenceIntent);
			return true;
		}
		extension = msg.getExtension("convo-pubsub", "convo:pubsub:item:publish");
		if(extension != null){
			for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
				delegate.callsManagerReceivedPubSubMessage(msg, (PubsubMessageItem)extension);
			}
			return true;
		}
		extension = msg.getExtension("convo-pubsub", "convo:pubsub:item:delete");
		if(extension != null){
			for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
				delegate.callsManagerReceivedPubSubMessageItemDeleted(msg, (PubsubMessageItemDeleted)extension);
			}
			return true;
		}
		extension = msg.getExtension("chats", "convo:chat:ack:batched");
		if(extension != null){
			for(XMPPCallsManagerDelegate delegate : xmppCallsManagerDelegates){
				delegate.callsManagerReceivedBatchedACKs(msg, (GroupChatBatchedACKExtension)extension);
			}
			return true;
		}
		return false;
	}

	/**
	 * Any handled stanza resets the counter and may stop the retry loop once the map is empty.
	 */
	private void resetFailMessagesCount(){
		failMessagesCount = 0;
		checkTimerStopRequired();
	}

	/**
	 * Listeners are registered before the connection completes so stanzas arriving early are
	 * handled.
	 */
	@Override
	public void connecting(XMPPConnection connection, String transport, ConvoBatchElement connectionInfo) {
		this.xmppConnection = connection;
		initASmack();
	}

	@Override
	public void connected(XMPPConnection connection, String transport) {
		Log.d("ConvoChat:XMPPCallsManager:connected", "XMPP Connected on " + transport);
		this.xmppConnection = connection;
		initASmack();
		checkTimerStartRequired(true);
		fetchRoster(connection);
		failMessagesCount = 0;
		if("TCP".equals(transport)) pingManager.startPing();
		ConvoInstanceFactory.getInstance().updateXMPPConnectionStatus(XMPPConnectionManager.CONNECTED);
	}

	@Override
	public void disconnected(XMPPConnection connection, String transport) {
		Log.d("ConvoChat:XMPPCallsManager:disconnected", "XMPP disconnected on " + transport);
		failMessagesCount = 0;
		pingManager.stopPing();
		stopTimer();
		ConvoInstanceFactory.getInstance().updateXMPPConnectionStatus(XMPPConnectionManager.DISCONNECTED);
	}

	@Override
	public void reconnected(XMPPConnection connection, String transport) {
		Log.d("ConvoChat:XMPPCallsManager:reconnected", "XMPP reconnected on " + transport);
		fetchRoster(connection);
		failMessagesCount = 0;
		if("TCP".equals(transport)) pingManager.startPing();
	}

	/**
	 * True while the id is pending; reads the map without taking the lock.
	 */
	public boolean isRetryingMessageWithId(String msgId){
		return packetIdToPacketMap.containsKey(msgId);
	}

	/**
	 * Clears delegates so later results reach no one and quits the handler thread made in the
	 * constructor; the retry handler passed in is left to its owner.
	 */
	public void destroy(){
		xmppCallsManagerDelegates.clear();
		OSUtils.quitHandler(callsHandler);
	}
}

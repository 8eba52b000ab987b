/*
 * Routes chat-list broadcasts to a ChatsLoader. The constructor registers this receiver with the
 * process-wide LocalBroadcastManager for fourteen XMPP actions. onReceive reads an
 * android.os.Message from the "message" extra and calls the ChatsLoader method that matches the
 * action, casting Message.obj to the packet type that method takes. Every delivery uses the same
 * ChatsLoader, and destroy drops all the registrations when the owner is finished.
 */
package com.synodor.xmpp.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.manager.chat.ChatsLoader;
import com.synodor.xmpp.smack.packet.IQChatHistory;
import com.synodor.xmpp.smack.packet.IQChatInfo;
import com.synodor.xmpp.smack.packet.IQChatMute;
import com.synodor.xmpp.smack.packet.IQChatRead;
import com.synodor.xmpp.smack.packet.IQChatUpdate;
import com.synodor.xmpp.smack.packet.IQHeartBeat;

public class ChatsLoaderReceiver extends BroadcastReceiver {
	/**
	 * Target of every dispatch; set once in the constructor and never replaced.
	 */
	private ChatsLoader chatsLoader;
	
	public ChatsLoaderReceiver(ChatsLoader pChatsLoader, Context pContext) {
		// Assigned before registerFilters so the field is already set when the first broadcast can
		// arrive.
		chatsLoader = pChatsLoader;
		// Registration is a side effect of construction, so a new instance starts receiving at
		// once; pair each instance with a destroy call so it and its ChatsLoader do not stay
		// registered.
		registerFilters(pContext);
	}
	
	/**
	 * Each action gets its own IntentFilter and registration, all held against this one receiver,
	 * so the single unregisterReceiver call in destroy removes every one of them.
	 */
	private void registerFilters(Context pContext) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(pContext);
		
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHAT_LOAD"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_MUTE_CHANGE"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHAT_MARK_READ"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHATS"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHATS_UPDATE"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_OLDER_CHATS"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHATS_LOAD_FAILED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHATS_READ_FAILED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_MUTE_CHAT_FAILED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHATS_LOAD_FAILED_QUERY"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.RECEIVED_UNREAD_CHATS_COUNT"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_HEART_BEAT"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHAT_LOAD_FAILED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_CHAT_UPDATE_FAILED"));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		// Any exception in the dispatch is logged here and swallowed, so the broadcast still ends
		// normally. This includes a ClassCastException when obj is not the expected packet type,
		// and any failure thrown inside ChatsLoader.
		try {
			String action = pIntent.getAction();
			Message message = (Message) pIntent.getParcelableExtra("message");
			
			// Broadcasts without a "message" extra are ignored. This holds even for the failure
			// actions whose handlers take no argument, such as PROCESS_CHATS_LOAD_FAILED.
			if (message == null) {
				return;
			}
			
			// The action is dereferenced directly; an Intent with no action throws
			// NullPointerException, which the catch below logs.
			if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHAT_LOAD")) {
				IQChatInfo iqChatInfo = (IQChatInfo) message.obj;
				chatsLoader.processChatLoad(iqChatInfo);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_HEART_BEAT")) {
				chatsLoader.deltaFetcherReceivedChatsXML((IQHeartBeat) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_MUTE_CHANGE")) {
				chatsLoader.processMuteChangeForQuery((IQChatMute) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHAT_MARK_READ")) {
				chatsLoader.processChatMarkRead((IQChatRead) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHATS")) {
				chatsLoader.processReceivedChats((IQChatHistory) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_OLDER_CHATS")) {
				// Older chats arrive as an IQHeartBeat, the same packet type the heart-beat action
				// uses, not as an IQChatHistory.
				chatsLoader.processReceivedOlderChats((IQHeartBeat) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHATS_LOAD_FAILED")) {
				// No payload is read; the Message only has to be non-null to reach this call.
				chatsLoader.processChatsLoadFailed();
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHATS_READ_FAILED")) {
				chatsLoader.processChatMarkReadFailedForQuery((IQChatInfo)message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_MUTE_CHAT_FAILED")) {
				chatsLoader.processMuteFailedForQuery((IQChatInfo) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHATS_LOAD_FAILED_QUERY")) {
				chatsLoader.processChatLoadFailedForQuery((IQChatInfo) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.RECEIVED_UNREAD_CHATS_COUNT")) {
				// The count rides in Message.what rather than obj: a Message with what = 3 passes
				// 3 to the loader.
				chatsLoader.updateUnreadChatsCount(message.what);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHAT_LOAD_FAILED")) {
				// Here obj is a String rather than a packet.
				chatsLoader.processChatLoadFailed((String) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHATS_UPDATE")) {
				chatsLoader.processUpdatedChats((IQChatUpdate) message.obj);
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_CHAT_UPDATE_FAILED")) {
				chatsLoader.processChatUpdateFailed();

			}
		} catch (Exception e) {
			Log.e("ConvoChat:ChatsLoaderReceiver:onReceive",e.getMessage(), e);
		}
	}
	
	/**
	 * Removes every filter added in registerFilters at once. The Context only locates the shared
	 * LocalBroadcastManager instance, so it need not be the one passed to the constructor.
	 */
	public void destroy(Context pContext) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(pContext);
		localBroadcastManager.unregisterReceiver(this);
	}
}

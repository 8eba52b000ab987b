/*
 * Sends a reply typed into a chat notification and waits briefly for proof that it was delivered.
 * sendMessage first tries the running app's ChatManager and otherwise sends a hand-built message
 * stanza over a separate silent XMPP connection. It then blocks on lock until messageDelivered
 * reports success, either through the app's server acknowledgement or through the silent
 * connection echoing the stanza id. Without confirmation it passes an error intent to
 * GCMIntentService and cancels the notification. The stanzaId, intent and success fields hold one
 * reply at a time and are cleared by reset at the end of every call.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.GCMIntentService;
import com.synodor.android.R;
import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.manager.XMPPSilentCallsManager;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerListenerAdapter;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.listeners.ChatManagerListenerAdapter;
import com.synodor.xmpp.smack.MessageStanzaBuilder;
import com.synodor.xmpp.utils.XMPPUtils;
import com.welrelor.notification.StatusBarNotification;

import org.jivesoftware.smack.packet.Message;

public class InlineReplyChatManager {
    private static final String TAG = InlineReplyChatManager.class.getSimpleName();

    private final Context context;
    private final Handler coreHandler;
    private final AppSessionManager appSessionManager;
    private XMPPSilentCallsManager xmppSilentCallsManager;
    private ChatManagerListenerAdapter listener;
    /**
     * This is the id of the stanza sent over the silent connection, and XMPPCallsManagerListener
     * matches incoming messages against it.
     */
    private String stanzaId;
    /**
     * Set by messageDelivered and checked before waiting, so a confirmation that arrives before
     * the wait is not lost.
     */
    private boolean success;
    private Intent intent;
    private final Object lock = new Object();

    public InlineReplyChatManager(Context context,
	    Handler coreHandler,
	    AppSessionManager appSessionManager,
	    XMPPSilentCallsManager xmppSilentCallsManager) {
        this.context = context;
        this.coreHandler = coreHandler;
        this.appSessionManager = appSessionManager;
	    this.xmppSilentCallsManager = xmppSilentCallsManager;
	    this.xmppSilentCallsManager.registerListener(new XMPPCallsManagerListener());
    }

    public void sendMessage(final Intent intent) {
	    this.intent = intent;
	    final Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
	    String message = null;

        if (remoteInput != null) {
            // This is the text typed into the notification's remote input, and it stays null when
            // the intent carries no remote input results.
            message = remoteInput.getString("KEY_TEXT_REPLY");
        }

	    final String finalMsg = message;
	    // The app path reports success only after the server acknowledges the exact message that
	    // was sent.
	    boolean sentThroughApp = sendThroughAppIfRunning(intent, message, new Callback<ChatMessage>() {
		    @Override public void call(ChatMessage result, int status) {
			    messageDelivered(intent, finalMsg);
		    }
	    }, new Callback() {
		    @Override public void call(Object result, int status) {
		    }
	    });

	    boolean sentThroughPacket = false;
	    // As a fallback, a separate connection is opened with the stored password and a stanza is
	    // sent to the chat server JID.
	    if (!sentThroughApp && appSessionManager != null && appSessionManager.getLoginData() != null) {
    	    String xmppUsername = appSessionManager.getLoginData().getUser().getUserId();
        	String accountId = intent.getStringExtra("accountId");
        	String resource = XMPPUtils.generateAndroidResource();

            XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
            String serverJid = XMPPUtils.makeConvoChatJid(xmppLocalStore.getDomain());
	        String xmppJid = XMPPUtils.makeJid(xmppUsername, accountId, xmppLocalStore.getDomain(), resource);
	        // The chatType extra must name a Message.Type constant, or valueOf throws.
	        Message.Type chatType = Message.Type.valueOf(intent.getStringExtra("chatType"));
	        String forName = intent.getStringExtra("senderName");
		    String forUserId = intent.getStringExtra("senderId");

	        stanzaId = XMPPUtils.getUUID();
            MessageStanzaBuilder messageStanzaBuilder = new MessageStanzaBuilder(context)
		    	.setBody(message)
		    	.setStanzaId(stanzaId)
		    	.setType(chatType)
		    	.setTo(serverJid)
		    	.setFrom(xmppJid)
		    	.setChatId(intent.getStringExtra("chatId"));

	        // Only one-to-one chats carry the original sender's name and id.
	        if (chatType == Message.Type.chat) {
		        messageStanzaBuilder.setForName(forName);
		        messageStanzaBuilder.setForUser(forUserId);
	        }
            Message packet = messageStanzaBuilder.build();

		    sentThroughPacket = xmppSilentCallsManager.connectAndSendPacket(xmppUsername, accountId, xmppLocalStore.getPassword(), resource, packet);
	    }

	    if (sentThroughApp || sentThroughPacket) {
		    // Blocks the calling thread for up to 10 seconds (10000 ms) until messageDelivered
		    // calls notify.
		    synchronized (lock) {
			    try {
				    if (!success) {
					    lock.wait(10000L);
				    }
			    } catch (InterruptedException e) {
				    Log.d(TAG, "InlineReply InterruptedException");
			    }
		    }
	    }

	    // With no confirmation inside the wait, an error notification goes to GCMIntentService,
	    // and the text is kept in data when it went out as a packet.
	    if (!success) {
		    intent.setClass(context, GCMIntentService.class);
		    intent.setAction("com.google.android.c2dm.intent.RECEIVE");
		    intent.putExtra("type", "chat");
		    intent.putExtra("message", context.getString(R.string.error_inline_reply_failed));

		    if (sentThroughPacket) {
			    intent.putExtra("data", message);
		    } else {
			    ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();

			    if (instance != null) {
				    // Removing the in-app listener stops a late acknowledgement from calling
				    // messageDelivered after this call has returned.
				    instance.getChatManager().unregisterListener(listener);
			    }
		    }
		    intent.putExtra("category", "error_chat");
		    context.startService(intent);

		    intent.putExtra("action", "com.synodor.android.action.NOTIFICATION_DISCARDED");
		    intent.putExtra("forceDiscard", true);
		    intent.removeExtra("category");
		    StatusBarNotification.getInstance(context).chatNotificationCanceled(context,
				    intent.getExtras().getString("chatId", null), true);
	    }
        // Runs on every path: it clears the per-reply state and disconnects the silent connection
        // so the next reply starts fresh.
        reset();
    }

	private void reset() {
		success = false;
		stanzaId = null;
		intent = null;
		xmppSilentCallsManager.disconnect();
	}

	/**
	 * Rewrites the intent extras as a reply that discards the notification, cancels the chat
	 * notification, and then wakes the thread waiting in sendMessage.
	 */
	private void messageDelivered(Intent intent, String message) {
		intent.setClass(context, GCMIntentService.class);
		intent.setAction("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("type", "chat");
		intent.putExtra("action", "com.synodor.android.action.NOTIFICATION_DISCARDED");
		intent.putExtra("forceDiscard", true);
		intent.putExtra("message", message);
		intent.putExtra("category", "reply");
		intent.removeExtra("senderName");
		intent.removeExtra("senderId");
		intent.removeExtra("chatMessageId");

		success = true;

		StatusBarNotification.getInstance(context).chatNotificationCanceled(context,
				intent.getExtras().getString("chatId", null), true);

		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Returns true only when the message was handed to the app's ChatManager, which needs
	 * non-empty text and chat id, a valid app state, a factory instance and an existing chat.
	 */
	private boolean sendThroughAppIfRunning(final Intent intent, final String finalMsg, final Callback<ChatMessage> successCallback, final Callback failureCallback) {
		String chatId = intent.getStringExtra("chatId");
		boolean sent = false;

		if (!TextUtils.isEmpty(finalMsg) && !TextUtils.isEmpty(chatId) && ConvoMain.isApplicationInValidState()) {
			ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();

			if (instance != null) {
				final ChatManager chatManager = instance.getChatManager();
				Chat chat = chatManager.getChat(chatId);

				if (chat != null) {
					// The XMPP session is marked resumed only around marking the chat read and
					// sending, and is paused again right after.
					ConvoMain.context.getXmppSession().resumed(true);

					// Only one app listener is kept, so a listener left from an earlier reply is
					// removed first.
					if (listener != null) {
						chatManager.unregisterListener(listener);
					}

					listener = new ChatManagerListenerAdapter() {
						boolean success = false;
						ChatMessage message = null;

						@Override
						public void sentInChat(ChatManager manager, ChatMessage chatMessage, Chat sentChat) {
							String messageText = chatMessage.getMessageText();
							//if sent multiple messages with the same text only the first call back happens
							if (this.message == null && !TextUtils.isEmpty(messageText) && messageText.equals(finalMsg)) {
								this.message = chatMessage;
							}
						}

						@Override
						public void sentReceivedAtServerInChat(ChatManager manager, ChatMessage chatMessage, Chat sentChat) {
							// This matches the server acknowledgement against the message captured
							// in sentInChat, and the listener then removes itself.
							if (chatMessage.equals(message)) {
								successCallback.call(chatMessage, 0);
								chatManager.unregisterListener(this);
							}
						}
					};
					chatManager.chatRead(chat);
					chatManager.registerListener(listener);
					chatManager.sendMessage(finalMsg, chat, null);
					sent = true;

					ConvoMain.context.getXmppSession().paused();
				}
			}
		}

		Log.d(TAG, "Reply chat notifications:" + finalMsg);
		return sent;
	}

	private class XMPPCallsManagerListener extends XMPPCallsManagerListenerAdapter {
		@Override public void callsManagerReceivedMessage(Message message) {
			// Only the echo of the stanza this instance sent counts as delivery, and its body
			// becomes the message extra.
			if (!TextUtils.isEmpty(stanzaId) && stanzaId.equals(message.getStanzaId())) {
				messageDelivered(intent, message.getBody());
			}
		}
	}
}

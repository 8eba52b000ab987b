/*
 * Turns local XMPP message broadcasts into MessagesLoader calls. The constructor registers the
 * receiver for ten actions. onReceive reads the android.os.Message from the "message" extra and
 * checks that its obj is the class the action expects. For actions that carry a Smack message, it
 * pulls the custom extensions out by element name and namespace, then calls the matching
 * MessagesLoader method. A wrong obj type only logs a warning, and exceptions are caught inside
 * onReceive; unregisterReceivers drops every registration at once.
 */
package com.synodor.xmpp.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.manager.messages.MessagesLoader;
import com.synodor.xmpp.smack.extension.ConvoFileExtension;
import com.synodor.xmpp.smack.extension.ConvoLinkedMessageExtension;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.extension.GroupChatBatchedACKExtension;
import com.synodor.xmpp.smack.extension.ParticipantsExtension;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.IQMessageHistory;

import org.jivesoftware.smack.packet.ExtensionElement;

public class MessagesLoaderReceiver extends BroadcastReceiver {
	/**
	 * Shared target for every branch; assigned before registerFilters so it is set by the time any
	 * broadcast arrives.
	 */
	private MessagesLoader messagesLoader;

	public MessagesLoaderReceiver(MessagesLoader pMessagesLoader, Context pContext) {
		messagesLoader = pMessagesLoader;
		registerFilters(pContext);
	}

	/**
	 * One filter per action, all held against this receiver, which is why unregisterReceivers
	 * needs only one call.
	 */
	private void registerFilters(Context pContext) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(pContext);

		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_MESSAGES"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.GROUP_MESSAGE_RECEIVED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHAT_MESSAGE"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.MESSAGE_ACK_RECEIVED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.GROUP_CHATS_ACK_RECEIVED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.COMPOSING_MESSAGE_RECEIVED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.RECORDING_MESSAGE_RECEIVED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.MESSAGES_IQ_FAILED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.VOICE_ACK_MESSAGE_RECEIVED"));
		localBroadcastManager.registerReceiver(this,
				new IntentFilter("com.synodor.android.action.XMPP.MESSAGE_SEND_FAILED"));
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		// The outer catch covers a null action, a failed extension cast and anything thrown by
		// MessagesLoader. The stack trace goes to both standard error and the app log.
		try {
			String action = pIntent.getAction();
			Message message = (Message) pIntent.getParcelableExtra("message");
			
			// Without a "message" extra there is nothing to dispatch, so the broadcast is dropped
			// silently.
			if (message == null) {
				return;
			}
			
			// One-to-one chat message: obj must be a Smack Message, and the android.os.Message is
			// only its envelope.
			if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_CHAT_MESSAGE")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;

					// getExtension returns null when the element is absent, so each of these may
					// be null and the loader receives that null. An element that is present but of
					// a different class fails the cast and lands in the catch.
					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");
					// Read untyped here and narrowed to ConvoFileExtension in the call below,
					// where a null stays null.
					ExtensionElement newConvoFileExtension = xmppMessage.getExtension("convo-file","http://synodor.com/xmpp/chat/file");
					ConvoCallInfo callInfo = (ConvoCallInfo)xmppMessage.getExtension("convo-call-info","http://synodor.com/xmpp/chat/call");
					ConvoLinkedMessageExtension newConvoLinkedMessageExtension = (ConvoLinkedMessageExtension)xmppMessage.getExtension("linked-message","http://synodor.com/xmpp/chat/message/linked");

					// Unlike groupMessageReceived, no participants extension is passed; call info
					// still comes last, after the linked-message extension.
					messagesLoader.xmppMessageReceived(xmppMessage,newConvoMessageExtension,(newConvoFileExtension!=null?(ConvoFileExtension)newConvoFileExtension:null),newConvoLinkedMessageExtension, callInfo); 
				
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","PROCESS_RECEIVED_CHAT_MESSAGE intent received with obj other than Message");
				}
				
			} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_MESSAGES")) {
				// History results are handed over as is, with no extension lookup.
				if (message.obj instanceof IQMessageHistory) {
					messagesLoader.processReceivedChatMessages((IQMessageHistory)message.obj);
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","PROCESS_RECEIVED_CHAT_MESSAGE intent received with obj other than IQMessageHistory");
				}
				
			} else if (action.equals("com.synodor.android.action.XMPP.GROUP_MESSAGE_RECEIVED")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;
					
					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");
					// Group messages also carry a participants extension, which only this branch
					// reads.
					ParticipantsExtension newParticipantsExtension = (ParticipantsExtension)xmppMessage.getExtension("participants","http://synodor.com/xmpp/chat/message/participants");										
					ExtensionElement newConvoFileExtension = xmppMessage.getExtension("convo-file","http://synodor.com/xmpp/chat/file");
					ConvoLinkedMessageExtension newConvoLinkedMessageExtension = (ConvoLinkedMessageExtension)xmppMessage.getExtension("linked-message","http://synodor.com/xmpp/chat/message/linked");
					// Call info is looked up last but is passed as the final argument, after the
					// linked-message extension.
					ConvoCallInfo callInfo = (ConvoCallInfo)xmppMessage.getExtension("convo-call-info", "http://synodor.com/xmpp/chat/call");
					
					messagesLoader.groupMessageReceived(
							xmppMessage,newConvoMessageExtension,
							newParticipantsExtension,(newConvoFileExtension!=null?(ConvoFileExtension)newConvoFileExtension:null),
							newConvoLinkedMessageExtension ,
							callInfo);
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","GROUP_MESSAGE_RECEIVED intent received with obj other than Message");
				}
					
			} else if (action.equals("com.synodor.android.action.XMPP.MESSAGE_ACK_RECEIVED")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;

					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");												
					// For acknowledgements only the convo-message extension is looked up; file,
					// link and call data are not read.
					messagesLoader.xmppMessageAckReceived(xmppMessage,newConvoMessageExtension); 
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGE_ACK_RECEIVED intent received with obj other than Message");
				}
					
			} else if (action.equals("com.synodor.android.action.XMPP.GROUP_CHATS_ACK_RECEIVED")) {
				// Batched group acknowledgements arrive as the extension itself in obj, not
				// wrapped in a Smack Message, so no lookup is needed.
				if (message.obj instanceof GroupChatBatchedACKExtension) {
					GroupChatBatchedACKExtension xmppExtension = (GroupChatBatchedACKExtension) message.obj;
					messagesLoader.groupChatsAckReceived(xmppExtension); 
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGE_ACK_RECEIVED intent received with obj other than Message");
				}
					
			} else if (action.equals("com.synodor.android.action.XMPP.COMPOSING_MESSAGE_RECEIVED")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;
					// Composing and recording indicators take the same shape as acks: the Smack
					// message plus its convo-message extension, which may be null.
					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");
					messagesLoader.composingXMPPMessageReceived(xmppMessage, newConvoMessageExtension); 
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGE_ACK_RECEIVED intent received with obj other than Message");
				}
					
			} else if (action.equals("com.synodor.android.action.XMPP.RECORDING_MESSAGE_RECEIVED")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;
					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");
					messagesLoader.recordingXMPPMessageReceived(xmppMessage, newConvoMessageExtension); 
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGE_ACK_RECEIVED intent received with obj other than Message");
				}
				
			} else if (action.equals("com.synodor.android.action.XMPP.VOICE_ACK_MESSAGE_RECEIVED")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					// Voice played-acknowledgements use the same lookup as the plain ack branch
					// but go to playedAckMessageReceived.
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;

					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");												
					messagesLoader.playedAckMessageReceived(xmppMessage,newConvoMessageExtension); 
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGE_ACK_RECEIVED intent received with obj other than Message");
				}
					
			} else if (action.equals("com.synodor.android.action.XMPP.MESSAGES_IQ_FAILED")) {
				if (message.obj instanceof IQMessageHistory) {
					// Failure reports carry an IQMessageHistory, the same type as successful
					// history results, and are passed whole.
					IQMessageHistory iqMessageHistory = (IQMessageHistory) message.obj;
					messagesLoader.messagesIqFailed(iqMessageHistory);
					
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGES_IQ_FAILED intent received with obj other than IQMessageHistory");
				}
					
			} else if (action.equals("com.synodor.android.action.XMPP.MESSAGE_SEND_FAILED")) {
				if (message.obj instanceof org.jivesoftware.smack.packet.Message) {
					// Send failures carry the outgoing Smack message; its convo-message extension
					// is looked up the same way as for received messages.
					org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) message.obj;

					ConvoMessageExtension newConvoMessageExtension = (ConvoMessageExtension)xmppMessage.getExtension("convo-message","http://synodor.com/xmpp/chat/message");												
					messagesLoader.messageSendFailed(xmppMessage,newConvoMessageExtension); 
						
				} else {
					Log.w("ConvoChat:MessagesLoaderReceiver:onReceive","MESSAGE_SEND_FAILED intent received with obj other than Message");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ConvoChat:MessagesLoaderReceiver:onReceive",e.getMessage(), e);
		}
	}
	
	/**
	 * Removes all ten registrations at once. Registration happens only in the constructor, so the
	 * instance receives nothing more afterwards.
	 */
	public void unregisterReceivers(Context pContext) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(pContext);
		localBroadcastManager.unregisterReceiver(this);
	}
}

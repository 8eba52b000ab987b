/*
 * Forwards presence and roster broadcasts to a PresenceManager, taking the payload from
 * Message.obj in the "message" extra.
 */
package com.synodor.xmpp.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.synodor.android.managers.PresenceManager;
import com.synodor.android.util.Log;
import com.synodor.xmpp.smack.extension.PresenceItemExtension;
import com.synodor.xmpp.smack.packet.ConvoRoster;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * The constructor registers no filters, so this receiver gets broadcasts only after a caller
 * registers it for the two actions it handles.
 */
public class PresenceReceiver extends BroadcastReceiver {
	private PresenceManager presenceManager;
    /**
     * Holds the simple class name, "PresenceReceiver", used as the log tag.
     */
    private final static String TAG = PresenceReceiver.class.getSimpleName();
    
	public PresenceReceiver(PresenceManager pPresenceManager) {
		presenceManager = pPresenceManager;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// There is no catch here, so senders must supply a non-null action and a "message" extra;
		// otherwise onReceive throws.
		String action = intent.getAction();
		
		Message message = (Message) intent.getParcelableExtra("message");
		
		if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_PRESENCE")) {
			// Only a PresenceItemExtension reaches the manager; an obj that is not an
			// ExtensionElement at all, including null, is ignored without logging.
			if(message.obj instanceof PresenceItemExtension){
				PresenceItemExtension presenceItemExtension = (PresenceItemExtension) message.obj;
				presenceManager.processPresenceReceived(presenceItemExtension);
			}else if(message.obj instanceof ExtensionElement){
				
				// Any other extension type is logged with its class name and XML for diagnosis,
				// and is otherwise dropped.
				Log.e( TAG,"Expecting PresenceItemExtension but found "+message.obj.getClass().getName()+ ", \nPacket Content: " + ((ExtensionElement) message.obj).toXML() );
			}
		} else if (action.equals("com.synodor.android.action.XMPP.PROCESS_RECEIVED_ROSTER")) {
			// The cast is unchecked, so obj must be a ConvoRoster or null for this branch to reach
			// the manager.
			ConvoRoster convoRosterExtension = (ConvoRoster) message.obj;
			presenceManager.processRosterReceived(convoRosterExtension);
		}
	}
}

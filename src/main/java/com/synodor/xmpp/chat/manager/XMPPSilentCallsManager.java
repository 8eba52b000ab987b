/*
 * Sends one stanza over the connection owned by an XMPPSilentConnectionManager, connecting first
 * when needed, and passes incoming chat and groupchat messages to registered delegates. The
 * constructor subscribes this object to connection changes. connectAndSendPacket either sends at
 * once or stores the stanza and requests the CONNECTED state. The connected callback then sends
 * available presence and flushes the stored stanza. Each time a new connection object appears in
 * connecting or connected, extension providers are registered and an async message listener is
 * attached to that connection.
 */
package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPConnectionManager;
import com.synodor.xmpp.XMPPSilentConnectionManager;
import com.synodor.xmpp.chat.manager.interfaces.XMPPCallsManagerDelegate;
import com.synodor.xmpp.listeners.XMPPConnectionChangeListener;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;
import com.synodor.xmpp.smack.provider.ConvoCallInfoProvider;
import com.synodor.xmpp.smack.provider.ConvoCallParticipantsProvider;
import com.synodor.xmpp.smack.provider.ConvoMessageExtensionProvider;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;

public class XMPPSilentCallsManager  implements XMPPConnectionChangeListener {

    private static final String TAG = XMPPSilentCallsManager.class.getSimpleName();

    private final Context context;
    private final XMPPSilentConnectionManager xmppConnectionManager;

    /**
     * Copy-on-write set, so adding the same delegate twice has no effect and the async listener
     * iterates a snapshot while others register or unregister.
     */
    private Set<XMPPCallsManagerDelegate> xmppCallsManagerListeners;
    /**
     * Holds at most one stanza; a second connectAndSendPacket call before the connection comes up
     * replaces the unsent one.
     */
    private Stanza pendingPacket;
    /**
     * Connection the message listener was last attached to, compared by reference so each
     * connection object gets the listener once.
     */
    private XMPPConnection xmppConnection;


    public XMPPSilentCallsManager(Context context, XMPPSilentConnectionManager xmppConnectionManager){
        this.context = context;
        this.xmppConnectionManager = xmppConnectionManager;
        this.xmppCallsManagerListeners = new CopyOnWriteArraySet<>();
        this.xmppConnectionManager.registerConnectionChangeListener(this);
    }

    public void registerListener(XMPPCallsManagerDelegate listener){
        this.xmppCallsManagerListeners.add(listener);
    }

    public void unregisterListener(XMPPCallsManagerDelegate listener){
        this.xmppCallsManagerListeners.remove(listener);
    }

    private void initConvoMessage(XMPPConnection xmppConnection) {

        // ProviderManager is static, so these registrations are process-wide and are repeated for
        // every new connection object.
        ProviderManager.addExtensionProvider("convo-message", "http://synodor.com/xmpp/chat/message", new ConvoMessageExtensionProvider());
        ProviderManager.addExtensionProvider("convo-call-info", "http://synodor.com/xmpp/chat/call", new ConvoCallInfoProvider());
        ProviderManager.addExtensionProvider("call-participants", "http://synodor.com/xmpp/chat/call/participants", new ConvoCallParticipantsProvider());

        // Only Message stanzas pass this filter, which keeps the cast below valid.
        StanzaTypeFilter filter = new StanzaTypeFilter(Message.class);
        xmppConnection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza packet) {
                try {
                    Message message = (Message) packet;
                    // Messages of any other type, such as normal, headline or error, reach no
                    // delegate.
                    if (message.getType() == Message.Type.chat || message.getType() == Message.Type.groupchat) {
                         for (XMPPCallsManagerDelegate messageListener : xmppCallsManagerListeners){
                             messageListener.callsManagerReceivedMessage(message);
                         }
                    }
                } catch (Exception e){
                    Log.e("ConvoChat:XMPPCallsManager:initConvoMessage", "Exception while processing message packet.", e);
                }
            }
        }, filter);
    }

    /**
     * Returns true when the stanza was sent at once or when the connect request did not throw, so
     * true does not mean delivery. Returns false if jid, password or server is empty, if the
     * stanza is null, or if the request threw. An empty resource is allowed.
     */
    public boolean connectAndSendPacket(String jid, String password, String server, String resource, Stanza pendingPacket) {

        boolean stateChangeRequested = false;

        if(TextUtils.isEmpty(jid) == false && TextUtils.isEmpty(password) == false && TextUtils.isEmpty(server) == false  && pendingPacket != null){
            // Stored before the connected check, then cleared right after a direct send so
            // connected will not send it again.
            this.pendingPacket = pendingPacket;
            if(xmppConnectionManager.isXmppConnectedAndAuthenticated()) {
                sendPacket(this.pendingPacket);
                this.pendingPacket = null;
                return true;
            }
            // Credentials are only set on the path that has to connect.
            xmppConnectionManager.setCredentials(jid, password, server, resource);
            try{
                xmppConnectionManager.xmppRequestStateChange(XMPPConnectionManager.CONNECTED);
                stateChangeRequested = true;
            } catch(Exception ex){
                Log.e(TAG, "Error while trying to connect to xmpp", ex);
            }
        } else {
            stateChangeRequested = false;
        }
        return stateChangeRequested;
    }

    private void initASmack() {
        if(xmppConnection == null){
            return;
        }
        initConvoMessage(xmppConnection);
    }

    public void sendPacket(Stanza packet) {
        xmppConnectionManager.sendPacket(packet);
    }


    @Override
    public void connecting(XMPPConnection connection, String chosenHost, ConvoBatchElement convoBatchElement){
        // Both connecting and connected can report the same connection; the reference check stops
        // a second listener from being added.
        if(xmppConnection != connection){
            xmppConnection = connection;
            initASmack();
        }
    }

    @Override
    public void connected(XMPPConnection connection, String chosenHost){
        Log.d("ConvoChat:XMPPCallsManager:connected", "XMPP Connected on " + chosenHost);
        if(xmppConnection != connection){
            xmppConnection = connection;
            initASmack();
        }
        // Presence is sent before the pending stanza.
        xmppConnectionManager.sendPacket(new Presence(Presence.Type.available));
        // Read and cleared before sending, so the stanza goes out once even if connected fires
        // again.
        Stanza packet = this.pendingPacket;
        this.pendingPacket = null;
        if (packet != null) {
            xmppConnectionManager.sendPacket(packet);
        }
    }

    @Override
    public void reconnected(XMPPConnection connection, String chosenHost){
    }

    @Override
    public void disconnected(XMPPConnection connection, String chosenHost) {
    }

    /**
     * Only drops the delegates; this object stays registered with the connection manager, and the
     * connection is not closed.
     */
    public void destroy() {
        try{
            this.xmppCallsManagerListeners.clear();
        } catch(Exception ex){
            Log.e(TAG, "Error while trying to connect to xmpp", ex);
        }
    }

    public void disconnect() {
        try{
            xmppConnectionManager.xmppRequestStateChange(XMPPConnectionManager.DISCONNECTED);
        } catch(Exception ex){
            Log.e(TAG, "Error while trying to disconnect from xmpp", ex);
        }
    }


}

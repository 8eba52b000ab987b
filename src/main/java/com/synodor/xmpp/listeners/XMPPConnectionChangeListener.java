/*
 * Declares the events a listener receives as an XMPP connection to a host starts connecting,
 * connects, disconnects or reconnects.
 */
package com.synodor.xmpp.listeners;

import com.synodor.xmpp.smack.packet.ConvoBatchElement;

import org.jivesoftware.smack.XMPPConnection;

public interface XMPPConnectionChangeListener {
    /**
     * Only connecting also receives a ConvoBatchElement. The disconnect and reconnect events
     * instead pass a String message.
     */
    void connecting(XMPPConnection connection, String host, ConvoBatchElement batchElement);

    void connected(XMPPConnection connection, String host);

    void disconnected(XMPPConnection connection, String message);

    void reconnected(XMPPConnection connection, String message);
}

package org.jivesoftware.smack.tcp;

import com.synodor.xmpp.smack.packet.ConvoBatchElement;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PlainStreamElement;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jxmpp.util.XmppStringUtils;

/**
 * The app's TCP connection. Login goes out as one convo-stream element: the SASL PLAIN auth
 * built by CnvAuthUtil followed by the convo-batch, which holds the requests (the first
 * recent-chats query) that listeners added while the connection was connecting. The server
 * answers the auth as usual and the batched requests once the resource is bound.
 */
public class CnvXMPPTCPConnection extends XMPPTCPConnection {

    private final ConvoBatchElement convoBatchElement;
    private String authUsername;
    private String authPassword;

    public CnvXMPPTCPConnection(XMPPTCPConnectionConfiguration config, ConvoBatchElement convoBatchElement) {
        super(config);
        this.convoBatchElement = convoBatchElement;
    }

    @Override
    protected synchronized void loginNonAnonymously(String username, String password, String resource)
            throws XMPPException, SmackException, IOException {
        authUsername = username;
        authPassword = password;
        super.loginNonAnonymously(username, password, resource);
    }

    /**
     * The SASL mechanism's auth element is replaced by the convo-stream that carries the app's
     * own PLAIN auth and the batch; every other element is sent as it is.
     */
    @Override
    public void send(PlainStreamElement element) throws SmackException.NotConnectedException {
        if (element instanceof SaslStreamElements.AuthMechanism && authPassword != null) {
            CnvStream stream = new CnvStream(getServiceName(),
                    XmppStringUtils.completeJidFrom(authUsername, getServiceName()), getStreamId());
            stream.addChildElements(CnvAuthUtil.getAuthStanza(authUsername, authPassword));
            stream.addChildElements(convoBatchElement);
            element = stream;
        }
        super.send(element);
    }
}

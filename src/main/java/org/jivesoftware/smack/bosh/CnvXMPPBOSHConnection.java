package org.jivesoftware.smack.bosh;

import com.synodor.xmpp.smack.packet.ConvoBatchElement;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.PlainStreamElement;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.tcp.CnvAuthUtil;
import org.jivesoftware.smack.tcp.CnvStream;
import org.jxmpp.util.XmppStringUtils;

/**
 * The app's BOSH connection, the fallback when TCP fails. Login goes out the same way as on
 * CnvXMPPTCPConnection: one convo-stream element with the PLAIN auth from CnvAuthUtil and the
 * convo-batch.
 */
public class CnvXMPPBOSHConnection extends XMPPBOSHConnection {

    private final ConvoBatchElement convoBatchElement;
    private String authUsername;
    private String authPassword;

    public CnvXMPPBOSHConnection(BOSHConfiguration config, ConvoBatchElement convoBatchElement) {
        super(config);
        this.convoBatchElement = convoBatchElement;
    }

    @Override
    protected void loginNonAnonymously(String username, String password, String resource)
            throws XMPPException, SmackException, IOException {
        authUsername = username;
        authPassword = password;
        super.loginNonAnonymously(username, password, resource);
    }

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

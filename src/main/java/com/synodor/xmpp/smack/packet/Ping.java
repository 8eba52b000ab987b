package com.synodor.xmpp.smack.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * XMPP ping (XEP-0199) sent to the server domain. The same object is sent again on every tick,
 * so its stanza id stays fixed; pingInProgress marks a ping still waiting for its result.
 */
public class Ping extends IQ {

    public static final String ELEMENT = "ping";
    public static final String NAMESPACE = "urn:xmpp:ping";

    private boolean pingInProgress;

    public Ping(String to) {
        super(ELEMENT, NAMESPACE);
        setTo(to);
        setType(Type.get);
    }

    public boolean isPingInProgress() {
        return pingInProgress;
    }

    public void setPingInProgress(boolean pingInProgress) {
        this.pingInProgress = pingInProgress;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

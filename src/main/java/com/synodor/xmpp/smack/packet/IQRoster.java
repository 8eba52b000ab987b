/*
 * Builds a get IQ asking for the contact list as an empty query element.
 */
package com.synodor.xmpp.smack.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * Request for the contacts list.
 */
public class IQRoster extends IQ {
    public static final String NAMESPACE = "convo:jabber:iq:roster";
    public static final String ELEMENT = "query";

    public IQRoster() {
        super(ELEMENT, NAMESPACE);
    }

    public IQRoster(String to) {
        this();
        setTo(to);
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Makes query self-closing, since it has no content.
        xml.setEmptyElement();
        return xml;
    }

}

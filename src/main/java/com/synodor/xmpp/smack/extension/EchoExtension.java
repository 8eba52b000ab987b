/*
 * Wraps one text message in an echo element in the convo:echo namespace and escapes the text for
 * XML.
 */
package com.synodor.xmpp.smack.extension;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Echo extension carrying a text message in an echo element.
 */
public class EchoExtension implements ExtensionElement {

    public static final String XMLNS = "convo:echo";
    public static final String ELEMENT_NAME = "echo";

    private String echoMessage;

    public EchoExtension() {}

    public EchoExtension(String echoMessage) { this.echoMessage = echoMessage; }

    public String getEchoMessage() {
        return echoMessage;
    }

    public void setEchoMessage(String echoMessage) {
        this.echoMessage = echoMessage;
    }

    @Override
    public String toXML() {
        // The tag and namespace are written literally here instead of from ELEMENT_NAME and XMLNS,
        // so changing those constants does not change this output.
        return  "<echo xmlns=\"convo:echo\">" + StringUtils.escapeForXML(echoMessage) + "</echo>";
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return XMLNS;
    }
}

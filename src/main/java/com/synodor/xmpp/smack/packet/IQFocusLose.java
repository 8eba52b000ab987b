/*
 * A set-type IQ that sends an empty query element in the convo:app:focus:loose namespace. Nothing
 * but the namespace is written, so the namespace alone distinguishes it. The no-argument
 * constructor leaves the type at the library default.
 */
package com.synodor.xmpp.smack.packet;

import java.io.Serializable;

import org.jivesoftware.smack.packet.IQ;

public class IQFocusLose extends IQ implements Serializable {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:app:focus:loose";

    public IQFocusLose() {
        super(ELEMENT, NAMESPACE);
    }

    public IQFocusLose(String to) {
        this();
        setTo(to);
        setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}

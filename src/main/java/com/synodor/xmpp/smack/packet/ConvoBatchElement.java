/*
 * Wraps several XML elements in a single convo-batch stanza so they can be written together.
 * Callers add children one at a time, and toXML emits them in the order they were added, between
 * the opening and closing tags.
 */
package com.synodor.xmpp.smack.packet;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ConvoBatchElement extends Stanza {

    public static final String ELEMENT = "convo-batch";

    private List<Element> childElements;

    public void addChildElement(Element element) {
        // The list is created on the first add, so a batch that never gets a child keeps a null
        // list. That case and an empty list both serialize as <convo-batch></convo-batch>.
        if (childElements == null)
            childElements = new ArrayList<>();
        childElements.add(element);
    }

    @Override
    public CharSequence toXML() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.openElement(ELEMENT);

        if(childElements != null && !childElements.isEmpty()){
            xml.append(childElements);
        }
        xml.closeElement(ELEMENT);
        return xml;
    }
}

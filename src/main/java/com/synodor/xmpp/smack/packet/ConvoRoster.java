/*
 * A roster query IQ in a custom namespace whose payload is a list of presence items, each
 * serialized by PresenceItemExtension.Item.appendXML. The single-argument constructor prepares a
 * get request addressed to the given recipient.
 */
package com.synodor.xmpp.smack.packet;

import com.synodor.xmpp.smack.extension.PresenceItemExtension;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ConvoRoster extends IQ {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "convo:jabber:iq:roster";

    private List<PresenceItemExtension.Item> itemList;

    public ConvoRoster() {
        super(ELEMENT, NAMESPACE);
    }

    public ConvoRoster(String to) {
        this();
        setTo(to);
        setType(Type.get);
    }

    public List<PresenceItemExtension.Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<PresenceItemExtension.Item> itemList) {
        this.itemList = itemList;
    }

    public String buildXML() {
        StringBuilder sb = new StringBuilder();
        if (itemList != null) {
            for (PresenceItemExtension.Item item : itemList) {
                item.appendXML(sb);
            }
        }
        return sb.toString();
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        // A null list gives a self-closing query element. A list that is set but empty closes the
        // start tag and adds no content, giving <query xmlns="convo:jabber:iq:roster"></query>.
        if (itemList != null) {
            xml.rightAngleBracket();
            xml.append(buildXML());
        } else {
            xml.setEmptyElement();
        }

        return xml;
    }
}

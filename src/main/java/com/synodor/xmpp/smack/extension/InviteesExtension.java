/*
 * Builds a custom message extension element that lists invitees. Callers fill an id-to-name map
 * through addInvitee or setInvitees. toXML then writes one self-closing invitee element per entry
 * inside an invitees element that carries XMLNS.
 */
package com.synodor.xmpp.smack.extension;

import com.synodor.android.util.HtmlParserUtil;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;

public class InviteesExtension implements ExtensionElement {

    public static final String ELEMENT_NAME = "invitees";
    public static final String XMLNS = "http://synodor.com/xmpp/chat/message/invitees";
    /**
     * Keyed by invitee id, so adding the same id twice keeps only the last name. Because this is a
     * HashMap, its iteration order, and so the element order in toXML, does not follow insertion
     * order.
     */
    private Map<String,String> invitees =new HashMap<>();

    public void addInvitee(String id, String name) {
        invitees.put(id,name);
    }

    public Map<String,String> getInvitees() {
        return invitees;
    }

    public void setInvitees(Map<String,String> invitees) {
        this.invitees = invitees;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(XMLNS).append("\">");
        for(Map.Entry<String,String> entry : invitees.entrySet()){
            sb.append("<invitee")
                    .append(" id=\"").append(entry.getKey()).append("\"")
                    .append(" name=\"").append(HtmlParserUtil.getEscapedString(entry.getValue())).append("\"")
                    .append("/>");
        }

        sb.append("</").append(ELEMENT_NAME).append(">");
        return sb.toString();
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

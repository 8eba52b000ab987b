/*
 * Carries a chat's participant list as a custom extension element that also supports Java
 * serialization. Participants are stored by id in a map. toXML opens a participants element with
 * XMLNS, lets each Participant append its own self-closing participant element to the shared
 * StringBuilder, and then closes the wrapper.
 */
package com.synodor.xmpp.smack.extension;

import com.synodor.android.util.HtmlParserUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;

public class ParticipantsExtension implements ExtensionElement, Serializable {

    public static final String ELEMENT_NAME = "participants";
    public static final String XMLNS = "http://synodor.com/xmpp/chat/message/participants";
    /**
     * Holds one entry per id, so addParticipant with an existing id replaces the earlier
     * Participant. HashMap iteration order decides the order of the output elements.
     */
    private Map<String, Participant> participants = new HashMap<>();

    public void addParticipant(String id, String name, Long statusTimestamp) {
        participants.put(id, new Participant(id, name, statusTimestamp));
    }

    /**
     * Returns the map's values view, so it reflects later additions rather than a snapshot.
     */
    public Collection<Participant> getParticipants() {
        return participants.values();
    }

    public Participant getParticipantForId(String id) {
        return participants.get(id);
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(XMLNS).append("\">");
        for (Participant participant : participants.values()) {
            // The String that appendTo returns is not used here; only its appends to sb matter.
            participant.appendTo(sb);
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

    /**
     * An inner (non-static) class, so each instance is created through an enclosing
     * ParticipantsExtension, as addParticipant does.
     */
    public class Participant implements Serializable {

        private String id;
        private String name;
        private Long statusTimestamp;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Long getStatusTimestamp() {
            return statusTimestamp;
        }

        /**
         * Takes a primitive long, so this setter cannot put the timestamp back to null.
         */
        public void setStatusTimestamp(long statusTimestamp) {
            this.statusTimestamp = statusTimestamp;
        }

        public Participant(String id, String name, Long statusTimestamp) {
            this.id = id;
            this.name = name;
            this.statusTimestamp = statusTimestamp;
        }

        public String appendTo(StringBuilder sb) {
            sb.append("<participant")
                    .append(" id=\"").append(id).append("\"")
                    .append(" name=\"").append(HtmlParserUtil.getEscapedString(name));
            // The name attribute's closing quote is written by whichever append follows. With a
            // timestamp of 5 the element ends name="x" status_timestamp="5"/>; with null it ends
            // name="x"/>.
            if (statusTimestamp != null)
                sb.append("\" status_timestamp=\"").append(statusTimestamp);
            sb.append("\"/>");
            // Returns the whole builder contents, including anything appended before this
            // participant, not only this element.
            return sb.toString();
        }
    }
}

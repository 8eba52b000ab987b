package com.synodor.xmpp.smack.extension;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Represents a ACKs for a voice chat message.
 *
 */

public class ChatVoiceMessageACKExtension implements ExtensionElement {

    /**
     * Same element and attribute names as the batched ACK extension; only this namespace tells the
     * two apart.
     */
    public static final String XMLNS = "convo:chat:ack:voice";
    public static final String ATTR_SEQUENCE_NUMBER = "sequence_number";
    /**
     * Participant and chat ids share the attribute name "id"; they are told apart only by the
     * element that carries them.
     */
    public static final String ATTR_PARTICIPANT_ID = "id";
    public static final String ATTR_CHAT_ID = "id";
    public static final String ELEMENT_PARTICIPANT = "participant";
    public static final String ELEMENT_PARTICIPANTS = "participants";
    public static final String ELEMENT_CHAT = "chat";
    /**
     * Root element; the provider reads until it meets the closing tag of this name.
     */
    public static final String ELEMENT = "chats";
    /**
     * Chats are kept in arrival order; a chat id seen twice gives two separate entries.
     */
    private final List<ChatACK> chatACKs = new ArrayList<>();

    public ChatVoiceMessageACKExtension() {
    }

    public void addChatACK(ChatACK chatACK) {
        chatACKs.add(chatACK);
    }

    public List<ChatACK> getChatACKs() {
        // Returns the live list, so changes made by callers show up in this extension.
        return chatACKs;
    }

    /**
     * Return the XML element name of the extension sub-document
     *
     * @return the XML element name of the extension sub-document.
     */
    @Override
    public String getElementName() {
        return ELEMENT;
    }

    /**
     * Return the XML namespace of the extension sub-document
     *
     * @return the XML namespace of the extension sub-document.
     */
    @Override
    public String getNamespace() {
        return XMLNS;
    }

    /**
     * Return the XML representation of the extension sub-document
     *
     * @return the XML representation of the extension sub-document
     */
    @Override
    public CharSequence toXML() {
        return "";
    }

    /**
     * ACKs for one chat: its id, which may be null, plus one sequence number per participant.
     */
    public static class ChatACK {
        private final String chatId;
        private final List<ParticipantACK> participants = new ArrayList<>();

        public ChatACK(String chatId) {
            this.chatId = chatId;
        }

        public String getChatId() {
            return chatId;
        }

        public List<ParticipantACK> getParticipants() {
            return participants;
        }

        /**
         * Appends in call order; the same participant id added twice gives two entries.
         */
        public void addParticipant(String participantId, long sequenceNumber) {
            addParticipant(new ParticipantACK(participantId, sequenceNumber));
        }

        private void addParticipant(ParticipantACK participantACK) {
            participants.add(participantACK);
        }
    }

    public static class ParticipantACK {
        private final String participantId;
        private final long sequenceNumber;

        public ParticipantACK(String participantId, long sequenceNumber) {
            this.participantId = participantId;
            this.sequenceNumber = sequenceNumber;
        }

        public String getParticipantId() {
            return participantId;
        }

        public long getSequenceNumber() {
            return sequenceNumber;
        }
    }
}

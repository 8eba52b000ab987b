package com.synodor.xmpp.smack.extension;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Represents blob of message ACKs for multiple chats. Each chat holds a sequence number
 * for each of its participants.
 */

public class GroupChatBatchedACKExtension implements ExtensionElement {

    /**
     * Same element and attribute names as the voice ACK extension; only this namespace tells the
     * two apart.
     */
    public static final String XMLNS = "convo:chat:ack:batched";
    public static final String ATTR_SEQUENCE_NUMBER = "sequence_number";
    /**
     * Participant and chat ids share the attribute name "id"; only the element that carries them
     * tells them apart.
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
     * Chats are kept in arrival order; a repeated chat id is not merged with the earlier one.
     */
    private final List<ChatACK> chatACKs = new ArrayList<>();

    public GroupChatBatchedACKExtension() {
    }

    public void addChatACK(ChatACK chatACK) {
        chatACKs.add(chatACK);
    }

    public List<ChatACK> getChatACKs() {
        // Returns the live list, not a copy.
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
     * One chat's ACKs: its id, which may be null, plus one sequence number per participant.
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
         * Appends in call order; a repeated participant id is kept as a second entry.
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

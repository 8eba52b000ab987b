/*
 * Models one member of a chat as a mutable record: user id, display name, joined or left status,
 * the highest message sequence number the member has seen, a status timestamp and a message type.
 * update() and updateLastSeenMessageSequenceNumber() only move the seen sequence number forward,
 * while the plain setter and the full constructor write it directly. Copies come from clone(), a
 * field-by-field copy; since every field is a String, enum or long, a copy can change without
 * touching the source.
 */
package com.synodor.xmpp.chat.model;

import com.synodor.xmpp.smack.extension.ConvoMessageExtension;

import java.io.Serializable;

public class ChatParticipant implements Cloneable, Serializable {

    public enum ParticipantStatus {
        KParticipantStatusJoin,
        KParticipantStatusLeft;

        /**
         * Maps the status strings "joined" and "left"; any other value, null included, returns
         * null, so a status set from this can be null.
         */
        public static ParticipantStatus fromValue(String value) {
            if ("joined".equals(value)) {
                return KParticipantStatusJoin;
            }

            if ("left".equals(value)) {
                return KParticipantStatusLeft;
            }

            return null;
        }

    }

    private String userId;
    private String name;
    private ParticipantStatus status;
    private long lastSeenMessageSequenceNumber;
    private long statusTimestamp;
    private ConvoMessageExtension.MessageType messageType;

    /**
     * Used by ChatSearchData, which then sets only the user id; the sequence number and timestamp
     * stay 0 and messageType stays null.
     */
    public ChatParticipant() {
        this.name = "Unknown";
        this.status = ParticipantStatus.KParticipantStatusJoin;
    }

    @Override
    public Object clone() {
        // Object.clone does not throw for a class that implements Cloneable, so in practice this
        // returns a copy, not the null below.
        try {
            return super.clone();
        }catch (CloneNotSupportedException ex) {

        }
        return null;
    }

    public ConvoMessageExtension.MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ConvoMessageExtension.MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * Takes lastSeenMessageSequenceNumber as given, with no forward-only check, and leaves
     * messageType null.
     */
    public ChatParticipant(String userId, String name, ParticipantStatus status, long lastSeenMessageSequenceNumber, long statusTimestamp) {
        this.userId = userId;
        this.name = name;
        this.status = status;
        this.lastSeenMessageSequenceNumber = lastSeenMessageSequenceNumber;
        this.statusTimestamp = statusTimestamp;
    }

    /**
     * Name, status and timestamp are overwritten every time, but the sequence number only
     * advances: with 10 stored, an update passing 7 keeps 10.
     */
    public void update(String name, ParticipantStatus status, long lastSeenMessageSequenceNumber, long statusTimestamp) {
        this.name = name;
        this.status = status;
        updateLastSeenMessageSequenceNumber(lastSeenMessageSequenceNumber);
        this.statusTimestamp = statusTimestamp;
    }

    /**
     * Returns true only on a strict increase, so the caller can tell whether anything changed: 10
     * then 12 gives true, 10 then 10 gives false.
     */
    public boolean updateLastSeenMessageSequenceNumber(long lastSeenMessageSequenceNumber) {
        if (this.lastSeenMessageSequenceNumber < lastSeenMessageSequenceNumber) {
            this.lastSeenMessageSequenceNumber = lastSeenMessageSequenceNumber;
            return true;
        }

        return false;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParticipantStatus getStatus() {
        return status;
    }

    /**
     * This and hasStatusLeft both return false when status is null.
     */
    public boolean hasStatusJoined() {
        return status == ParticipantStatus.KParticipantStatusJoin;
    }

    public boolean hasStatusLeft() {
        return status == ParticipantStatus.KParticipantStatusLeft;
    }

    public void setStatus(ParticipantStatus status) {
        this.status = status;
    }

    public long getLastSeenMessageSequenceNumber() {
        return lastSeenMessageSequenceNumber;
    }

    /**
     * Unlike updateLastSeenMessageSequenceNumber, this can move the value backwards.
     */
    public void setLastSeenMessageSequenceNumber(long lastSeenMessageSequenceNumber) {
        this.lastSeenMessageSequenceNumber = lastSeenMessageSequenceNumber;
    }

    public long getStatusTimestamp() {
        return statusTimestamp;
    }

    public void setStatusTimestamp(long statusTimestamp) {
        this.statusTimestamp = statusTimestamp;
    }

    /**
     * Leaves out statusTimestamp and messageType.
     */
    @Override
    public String toString() {
        return "ChatParticipant{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", lastSeenMessageSequenceNumber=" + lastSeenMessageSequenceNumber +
                '}';
    }
}

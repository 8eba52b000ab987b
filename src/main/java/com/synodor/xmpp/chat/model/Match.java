/*
 * One search hit, read from the JSON keys seq_no and msg_id; hits compare by sequence number,
 * which the sort in matchesReceived relies on.
 */
package com.synodor.xmpp.chat.model;

import com.google.gson.annotations.SerializedName;

public class Match implements Comparable<Match> {
    @SerializedName("seq_no") public long sequenceNumber;
    @SerializedName("msg_id") public String messageId;
    
    @Override
    public int compareTo(Match obj) {
        return ((Long)sequenceNumber).compareTo(obj.sequenceNumber);
    }
    
    public Match() {}
    
    /**
     * The int sequence number is widened to long.
     */
    public Match(int seqNo, String messageId) {
        this.sequenceNumber = seqNo;
        this.messageId = messageId;
    }
}

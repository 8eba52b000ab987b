/*
 * Plain holder of three public int sequence-number fields, without logic.
 */
package com.synodor.xmpp.chat.model;

public class SearchData {

    public int fromSequenceNumber;
    public int toSequenceNumber;
    public int messageSeqNum;

    public SearchData() {

    }

}

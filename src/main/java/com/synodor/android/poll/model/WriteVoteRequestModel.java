/*
 * Vote request holding a method name and a nested VoteDetails with the poll and option ids.
 * PollManager sends it through both writeVoteRequest and updateVoteRequest.
 */
package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;

public class WriteVoteRequestModel extends ConvoObject {
    private String method;
    /**
     * Unlike DeleteVoteModel, this class does not override getHashMap.
     */
    private VoteDetails vote_details;


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public VoteDetails getVoteDetails() {
        return vote_details;
    }

    public void setVoteDetails(VoteDetails vote_details) {
        this.vote_details = vote_details;
    }
}

package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;

/**
 * Delete vote request: the method name plus the poll it applies to.
 */
public class DeleteVoteModel extends ConvoObject {
    private String method;
    private DeleteVoteDetailModel vote_details;


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public DeleteVoteDetailModel getVoteDetails() {
        return vote_details;
    }

    public void setVoteDetails(DeleteVoteDetailModel vote_details) {
        this.vote_details = vote_details;
    }
}

/*
 * Delete-vote request made of a method name and a detail object holding the poll id. getHashMap
 * flattens both into request parameters.
 */
package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;

import java.util.HashMap;
import java.util.Map;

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

    /** DELETE carries no body, so the method and poll id go in the query. */
    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = new HashMap<>();
        map.put("method", method);
        // vote_details must be set before getHashMap runs, or this line throws
        // NullPointerException. A null method or a null poll id is stored as a null map value.
        map.put("poll_id", vote_details.getPollId());
        return map;
    }
}

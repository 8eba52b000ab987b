/*
 * Holds the poll id that DeleteVoteModel copies into its query map.
 */
package com.synodor.android.poll.model;

public class DeleteVoteDetailModel {
    private String poll_id;

    public String getPollId() {
        return poll_id;
    }

    public void setPollId(String poll_id) {
        this.poll_id = poll_id;
    }
}

/*
 * Poll id and option id pair that WriteVoteRequestModel nests as vote_details. The camelCase
 * accessors read and write the snake_case fields.
 */
package com.synodor.android.poll.model;

public class VoteDetails {

    private String poll_id;
    private String option_id;

    public String getPollId() {
        return poll_id;
    }

    public void setPollId(String poll_id) {
        this.poll_id = poll_id;
    }

    public String getOptionId() {
        return option_id;
    }

    public void setOptionId(String option_id) {
        this.option_id = option_id;
    }
}

/*
 * Holds one poll option's result as Gson reads it from JSON: its id, text, percentage, vote count
 * and a list of top users. The SerializedName annotations fix the JSON keys, the getters and
 * setters read and write the fields directly, and extra name/value pairs are kept in a separate
 * map.
 */
package com.synodor.android.poll.model.votemodels;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionVote {

    @SerializedName("option_id")
    private String option_id;
    @SerializedName("text")
    private String text;
    @SerializedName("percentage")
    private Integer percentage;
    /**
     * percentage and vote_count are Integer rather than int, so a getter returns null when the
     * value was never set.
     */
    @SerializedName("vote_count")
    private Integer vote_count;
    /**
     * Stays null until it is set or filled from JSON, so callers of getTopUsers must handle null.
     */
    @SerializedName("top_users")
    private List<TopUser> top_users = null;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getOptionId() {
        return option_id;
    }

    public void setOptionId(String optionId) {
        this.option_id = optionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getPercentage() {
        return percentage;
    }

    public void setPercentage(Integer percentage) {
        this.percentage = percentage;
    }

    public Integer getVoteCount() {
        return vote_count;
    }

    public void setVoteCount(Integer voteCount) {
        this.vote_count = voteCount;
    }

    public List<TopUser> getTopUsers() {
        return top_users;
    }

    public void setTopUsers(List<TopUser> topUsers) {
        this.top_users = topUsers;
    }

    /**
     * Returns the map object itself, not a copy, so changes made through it are seen by this
     * object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

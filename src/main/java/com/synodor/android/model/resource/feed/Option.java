/*
 * Holds one answer option of a poll as read from JSON by Gson: its text, id, vote count, owning
 * poll, account, attached file and a list of top voters. It also holds flags and a percentage that
 * carry no SerializedName annotation. Most members are plain getters and setters over these
 * fields. The block under the POLL marker offers second names for the same fields, so
 * getOptionText and getText, getOptionId and getId, and getVoteCount and getVote_count each read
 * and write one shared value. Extra keys can be kept in a name-to-value map.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Option extends ConvoObject {

    @SerializedName("text")
    private String text;
    @SerializedName("option_id")
    private String id;
    /**
     * Kept as text, not a number, so any arithmetic on it needs parsing first; getVoteCount
     * returns this same field.
     */
    @SerializedName("vote_count")
    private String vote_count;

    @SerializedName("poll_id")
    private String poll_id;



    @SerializedName("account_id")
    private String account_id;



    public ConvoFile getFile() {
        return file;
    }

    public void setFile(ConvoFile file) {
        this.file = file;
    }

    @SerializedName("file")
    private ConvoFile file;

    public String getPoll_url() {
        return poll_url;
    }

    public void setPoll_url(String poll_url) {
        this.poll_url = poll_url;
    }

    private String poll_url;
    private boolean isVoted;

    public String getVote_user_id() {
        return vote_user_id;
    }

    public void setVote_user_id(String vote_user_id) {
        this.vote_user_id = vote_user_id;
    }

    private String vote_user_id;

    @SerializedName("top_voters")
    private List<TopVoters> top_voters = null;



    /**
    * No args constructor for use in serialization
    *
    */
    public Option() {
    }


    public List<TopVoters> getTop_voters() {
        return top_voters;
    }

    public void setTop_voters(List<TopVoters> top_voters) {
        this.top_voters = top_voters;
    }


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getVote_count() {
        return vote_count;
    }

    public void setVote_count(String vote_count) {
        this.vote_count = vote_count;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }



    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperties(Map<String, Object> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    /**
     * Puts into whichever map is held at the time, which starts as the empty HashMap created with
     * the object; a repeated name replaces the earlier value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     *
     * tells if the current logged in user has voted for this option
     */
    private boolean loged_in_user_voted;
    public boolean isLoged_in_user_voted() {
        return loged_in_user_voted;
    }

    public void setLoged_in_user_voted(boolean loged_in_user_voted) {
        this.loged_in_user_voted = loged_in_user_voted;
    }

    private Map<String, Object> additionalProperties  = new HashMap<String, Object>();

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    /**
     * Has no SerializedName and nothing in this class computes it; it holds only what
     * setPercentage stores, and 0.0 until then.
     */
    private double percentage;

    public boolean isVoted() {
        return isVoted;
    }

    public void setVoted(boolean voted) {
        isVoted = voted;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Option; it pairs a voter's
     * user id with a timestamp, both read as strings.
     */
    public class TopVoters extends ConvoResponseBase
    {

        @SerializedName("timestamp")
        public String timestamp;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        @SerializedName("user_id")
        public String userId;

    }

    public String getPoll_id() {
        return poll_id;
    }

    public void setPoll_id(String poll_id) {
        this.poll_id = poll_id;
    }
////////////////////////////////////////////////////////////
    //POLL
////////////////////////////////////////////////////////////
    public String getOptionText() {
        return text;
    }

    /**
     * Writes the same text field as setText, so the two setters overwrite each other.
     */
    public void setOptionText(String optionText) {
        this.text = optionText;
    }

    public String getOptionId() {
        return id;
    }

    public void setOptionId(String optionId) {
        this.id = optionId;
    }

    public String getVoteCount() {
        return vote_count;
    }

    public void setVoteCount(String voteCount) {
        this.vote_count = voteCount;
    }

    public FeedItemFile getFiles() {
        return file;
    }

    public void setFiles(List<FeedItemFile> files) {

    }
    /**
     * Same effect as setFile.
     */
    public void setFiles(ConvoFile file) {
         this.file = file;
    }

}

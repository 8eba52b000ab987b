package com.synodor.android.model.like;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an unlike, and the like fields a like notification carries.
 */
public class LikeResponse extends LikeResponseBase {
    @SerializedName("like_timestamp")
    private String likeTimestamp;
    @SerializedName("path_id")
    private String pathID;

    public String getLikeTimestamp() {
        return likeTimestamp;
    }

    public void setLikeTimestamp(String likeTimestamp) {
        this.likeTimestamp = likeTimestamp;
    }

    public String getPathID() {
        return pathID;
    }

    public void setPathID(String pathID) {
        this.pathID = pathID;
    }
}

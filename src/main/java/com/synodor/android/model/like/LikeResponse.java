package com.synodor.android.model.like;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an unlike, and the like fields a like notification carries.
 */
public class LikeResponse extends LikeResponseBase {
    @SerializedName("path_id")
    private String pathID;

    public String getPathID() {
        return pathID;
    }

    public void setPathID(String pathID) {
        this.pathID = pathID;
    }
}

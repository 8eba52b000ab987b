package com.synodor.android.model.like;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;
import java.util.Map;

/**
 * Who liked a post (like_info) and each of its comments (by comment id).
 */
public class LikesResponse extends ConvoResponseBase {
    @SerializedName("like_info")
    private LikeInfo likeInfo;
    @SerializedName("comments")
    private Map<String, LikeInfo> comments;

    public LikeInfo getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(LikeInfo likeInfo) {
        this.likeInfo = likeInfo;
    }

    public Map<String, LikeInfo> getComments() {
        return comments;
    }

    public void setComments(Map<String, LikeInfo> comments) {
        this.comments = comments;
    }
}

/*
 * Maps a reply whose JSON "data" object Gson reads into a PostCommentResponseData, reached through
 * getData and setData.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class PostCommentResponse extends ConvoResponseBase {
    @SerializedName("data")
    private PostCommentResponseData data;

    public PostCommentResponseData getData() {
        return data;
    }

    public void setData(PostCommentResponseData data) {
        this.data = data;
    }
}

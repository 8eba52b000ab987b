/*
 * Maps a reply whose JSON "data" object Gson reads into a PostCommentStatusResponseData, which
 * holds a conversation uid, existence flags and file ids.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class PostCommentStatusResponse extends ConvoResponseBase {
    @SerializedName("data")
    private PostCommentStatusResponseData data;

    public PostCommentStatusResponseData getData() {
        return data;
    }

    public void setData(PostCommentStatusResponseData data) {
        this.data = data;
    }
}

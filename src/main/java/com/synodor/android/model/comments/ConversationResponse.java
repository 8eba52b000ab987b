package com.synodor.android.model.comments;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to posting a comment: the stored comment.
 */
public class ConversationResponse extends ConvoResponseBase {
    @SerializedName("comment")
    private Comment comment;

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}

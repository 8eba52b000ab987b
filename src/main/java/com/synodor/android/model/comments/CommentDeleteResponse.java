/*
 * Gson target for a comment-deletion reply: it reads the JSON "success" flag, which stays false
 * when the key is missing, and exposes it through getDeleteStatus.
 */
package com.synodor.android.model.comments;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class CommentDeleteResponse extends ConvoObject {

    @SerializedName("success")
    private boolean success = false;

    public CommentDeleteResponse() {

    }

    public boolean getDeleteStatus() {
        return success;
    }

    public void setType(boolean success) {
        this.success = success;
    }

}

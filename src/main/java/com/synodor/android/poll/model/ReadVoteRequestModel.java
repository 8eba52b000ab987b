/*
 * Read-vote request holding a method name and a poll id, each bound to its JSON key by
 * @SerializedName.
 */
package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ReadVoteRequestModel extends ConvoObject {
    @SerializedName("method")
    public String method;
    @SerializedName("poll_id")
    public String poll_id;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * getItem_id and its setter read and write the poll_id field, because this class has no
     * item_id field.
     */
    public String getItem_id() {
        return poll_id;
    }

    public void setItem_id(String poll_id) {
        this.poll_id = poll_id;
    }
}

package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Removes a user from the network (rest:accounts removeUser).
 */
public class PostRemoveUser extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("user_id")
    private String userId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

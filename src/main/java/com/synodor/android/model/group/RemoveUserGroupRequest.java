package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;

/**
 * Removes a user from a group, or the user's own leave when no user is set (removeUserFromGroup, deleteGroup).
 */
public class RemoveUserGroupRequest extends GroupRequestBase {
    @SerializedName("user_id")
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

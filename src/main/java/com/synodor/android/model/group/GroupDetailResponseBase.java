package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * The group fields every group detail reply carries; type "1" means success.
 */
public class GroupDetailResponseBase extends ConvoObject {
    @SerializedName("type")
    private String type;
    @SerializedName("message")
    private String message;
    @SerializedName("group_id")
    private String groupId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

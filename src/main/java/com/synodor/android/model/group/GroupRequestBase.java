package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * A groups call that names one group (getGroupJoinRequests, requestToJoinGroup).
 */
public class GroupRequestBase extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("group_id")
    private String groupId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

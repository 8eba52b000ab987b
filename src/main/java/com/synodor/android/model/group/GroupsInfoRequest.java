package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Request for groups' info by name (getGroupsInfo).
 */
public class GroupsInfoRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("group_name")
    private String groupName;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

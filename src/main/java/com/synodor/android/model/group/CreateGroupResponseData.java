/*
 * Holds the group_info object of a create-group reply as a GroupDetailResponseBase, started empty
 * so getGroupInfo is non-null if the key is absent.
 */
package com.synodor.android.model.group;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class CreateGroupResponseData extends ConvoObject {
    @SerializedName("group_info")
    private GroupDetailResponseBase groupInfo;

    public CreateGroupResponseData() {
        groupInfo = new GroupDetailResponseBase();
    }

    public GroupDetailResponseBase getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupDetailResponseBase groupInfo) {
        this.groupInfo = groupInfo;
    }
}

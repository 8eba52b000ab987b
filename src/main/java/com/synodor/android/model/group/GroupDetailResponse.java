/*
 * Maps the data key of a group-detail reply to a single GroupDetail, pre-filled with an empty one
 * so getData is non-null when the key is absent.
 */
package com.synodor.android.model.group;

import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.share.group.GroupDetail;
import com.google.gson.annotations.SerializedName;

public class GroupDetailResponse extends ConvoResponseBase  {
    @SerializedName("data")
    private GroupDetail data;

    public GroupDetailResponse() {
        data =  new GroupDetail();
    }

    public GroupDetail getData() {
        return data;
    }

    public void setData(GroupDetail data) {
        this.data = data;
    }
}

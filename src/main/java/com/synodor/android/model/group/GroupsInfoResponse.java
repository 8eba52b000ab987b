/*
 * Maps the data key of a groups-info reply to a list of GroupDetail; the empty ArrayList default
 * means a reply without data yields an empty list rather than null.
 */
package com.synodor.android.model.group;

import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.share.group.GroupDetail;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GroupsInfoResponse extends ConvoResponseBase  {
    @SerializedName("data")
    private List<GroupDetail> data;

    public GroupsInfoResponse() {
        data =  new ArrayList<>();
    }

    public List<GroupDetail> getData() {
        return data;
    }

    public void setData(List<GroupDetail> data) {
        this.data = data;
    }
}

/*
 * Wraps the data object of a create-group reply; the constructor's empty CreateGroupResponseData
 * keeps getData non-null when the key is absent.
 */
package com.synodor.android.model.group;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class CreateGroupResponse extends ConvoResponseBase {
    @SerializedName("data")
    private CreateGroupResponseData data;

    public CreateGroupResponse() {
        data = new CreateGroupResponseData();
    }

    public CreateGroupResponseData getData() {
        return data;
    }

    public void setData(CreateGroupResponseData data) {
        this.data = data;
    }
}

/*
 * Response wrapper that extends ConvoResponseBase and adds one Gson-mapped "data" object. The
 * field is null when the response has no "data" key.
 */
package com.synodor.android.ptcl_noc.models;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class ReadPostNotificationsModel extends ConvoResponseBase {

    @SerializedName("data")
    public ReadPostNotificationsDataModel data;


    public ReadPostNotificationsDataModel getData() {
        return data;
    }

    public void setData(ReadPostNotificationsDataModel data) {
        this.data = data;
    }
}

/*
 * Gson-mapped contacts lookup response. Its data holds the contact list and time to live that
 * sendGetContactsRequest reads.
 */
package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class ParentGetContactsModel extends ConvoResponseBase {

    /**
     * Null when the JSON has no data key; sendGetContactsRequest checks for that before reading
     * it.
     */
    @SerializedName("data")
    GetContactsResponseModel data;

    public GetContactsResponseModel getData() {
        return data;
    }

    public void setData(GetContactsResponseModel data) {
        this.data = data;
    }
}

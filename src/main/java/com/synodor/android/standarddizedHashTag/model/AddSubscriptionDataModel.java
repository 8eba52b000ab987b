/*
 * Gson response wrapper that parses the JSON "data" object into an AddSubscriptionModel, alongside
 * whatever ConvoResponseBase maps.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class AddSubscriptionDataModel extends ConvoResponseBase {

    @SerializedName("data")
    AddSubscriptionModel data;

    public AddSubscriptionModel getData() {
        return data;
    }

    public void setData(AddSubscriptionModel data) {
        this.data = data;
    }
}

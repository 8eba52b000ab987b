/*
 * Gson response wrapper that maps JSON "data" into ReadSubscriptionData. The field name differs
 * from the JSON key, so the SerializedName annotation is what binds them.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class ReadSubscriptionModel extends ConvoResponseBase {
    @SerializedName("data")
    private ReadSubscriptionData readSubscriptionData;

    public ReadSubscriptionData getReadSubscriptionData() {
        return readSubscriptionData;
    }

    public void setReadSubscriptionData(ReadSubscriptionData readSubscriptionData) {
        this.readSubscriptionData = readSubscriptionData;
    }
}

/*
 * Wraps a ConvoResponseBase response whose payload, under the JSON key data, is a
 * ReminderTimeResponse.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class GetReminderTimeModel extends ConvoResponseBase {

    /**
     * Package-private, so other classes in this package can also reach data directly.
     */
    @SerializedName("data")
    ReminderTimeResponse data;

    public ReminderTimeResponse getData() {
        return data;
    }

    public void setData(ReminderTimeResponse data) {
        this.data = data;
    }
}

package com.synodor.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to showHideEmailOrPhone: the user's show flags as stored.
 */
public class ShowHidePhoneEmailResponse extends ConvoResponseBase {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}

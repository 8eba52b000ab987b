/*
 * Registration reply whose data field starts as an empty RegisterResponseData, so getData returns
 * an object when the response has no data key.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends ConvoResponseBase {
    @SerializedName("data")
    private RegisterResponseData data = new RegisterResponseData();

    public RegisterResponseData getData() {
        return data;
    }

    public void setData(RegisterResponseData data) {
        this.data = data;
    }
}

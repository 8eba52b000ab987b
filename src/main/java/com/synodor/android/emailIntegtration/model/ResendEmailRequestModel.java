package com.synodor.android.emailIntegtration.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Request to send a post or comment by e-mail again.
 */
public class ResendEmailRequestModel extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("data")
    private ResendOptionDataModel data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ResendOptionDataModel getData() {
        return data;
    }

    public void setData(ResendOptionDataModel data) {
        this.data = data;
    }
}

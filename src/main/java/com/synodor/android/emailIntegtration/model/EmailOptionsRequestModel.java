package com.synodor.android.emailIntegtration.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Request for a post's e-mail integration options.
 */
public class EmailOptionsRequestModel extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("data")
    private EmailOptionDataModel data;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public EmailOptionDataModel getData() {
        return data;
    }

    public void setData(EmailOptionDataModel data) {
        this.data = data;
    }
}

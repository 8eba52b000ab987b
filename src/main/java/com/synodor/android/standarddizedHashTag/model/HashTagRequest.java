package com.synodor.android.standarddizedHashTag.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Request for the standardized hashtags (getStandardizeHashtags).
 */
public class HashTagRequest extends ConvoObject {
    @SerializedName("method")
    private String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}

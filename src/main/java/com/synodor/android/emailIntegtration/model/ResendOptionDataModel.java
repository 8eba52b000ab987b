package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

/**
 * The post or comment to send by e-mail again.
 */
public class ResendOptionDataModel extends ConvoObject {
    @SerializedName("resource_id")
    private String resource_id;
    @SerializedName("resource_type")
    private String resource_type;

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }
}

/*
 * Holds two Gson-mapped strings, the share target and its type, on top of ConvoObject.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class DefaultPublishToItem extends ConvoObject {

    /**
     * The Java field name differs from the JSON key, so the annotation string is what must match
     * the payload.
     */
    @SerializedName("share_to")
    private String shareTo;

    @SerializedName("type")
    private String type;

    public String getShareTo() {
        return shareTo;
    }

    public void setShareTo(String shareTo) {
        this.shareTo = shareTo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

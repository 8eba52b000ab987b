package com.synodor.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Shows or hides the user's e-mail or phone (showHideEmailOrPhone).
 */
public class ShowHideEmailPhoneRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private int value;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}

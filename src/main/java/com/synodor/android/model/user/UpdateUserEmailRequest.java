package com.synodor.android.model.user;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Changes the user's personal e-mail (updatePersonalEmail).
 */
public class UpdateUserEmailRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("new_email")
    private String new_email;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getNew_email() {
        return new_email;
    }

    public void setNew_email(String new_email) {
        this.new_email = new_email;
    }
}

package com.synodor.android.model.session;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.session.LoginResponse;

/**
 * Reply to a password change; on failure data carries the password policy constraints.
 */
public class ResetPasswordResponse extends ConvoResponseBase {
    @SerializedName("data")
    private LoginResponse.LoginFailureData data;

    public LoginResponse.LoginFailureData getData() {
        return data;
    }

    public void setData(LoginResponse.LoginFailureData data) {
        this.data = data;
    }
}

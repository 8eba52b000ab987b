/*
 * Carries a method name, an auth mode, a verification code, an si value and an is_mock flag, each
 * with a plain getter and setter. Gson writes each one under the key in its annotation. Nothing
 * has a default, so strings left unset are null and is_mock is 0.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class VerifyAuthCodeRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("auth_mode")
    private String auth_mode;
    @SerializedName("verification_code")
    private String verification_code;
    @SerializedName("si")
    private String si;
    /**
     * An int rather than a boolean, so it is written as a number.
     */
    @SerializedName("is_mock")
    private int is_mock;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAuth_mode() {
        return auth_mode;
    }

    public void setAuth_mode(String auth_mode) {
        this.auth_mode = auth_mode;
    }

    public String getVerification_code() {
        return verification_code;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }

    public String getSi() {
        return si;
    }

    public void setSi(String si) {
        this.si = si;
    }

    public int getIs_mock() {
        return is_mock;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }


}

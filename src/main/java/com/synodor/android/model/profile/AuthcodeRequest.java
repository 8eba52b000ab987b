package com.synodor.android.model.profile;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Asks for a verification code sent to an e-mail or phone channel (rest:signupwhitelist sendVerificationCode).
 */
public class AuthcodeRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("type")
    private String type;
    @SerializedName("channel")
    private String channel;
    @SerializedName("is_mock")
    private int is_mock;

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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getIs_mock() {
        return is_mock;
    }

    public void setIs_mock(int is_mock) {
        this.is_mock = is_mock;
    }
}

package com.synodor.android.model.profile.AuthencodeResponse;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to sendVerificationCode: data.si identifies the code sent, for the verify request.
 */
public class RequestAuthencodeResponse extends ConvoResponseBase {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}

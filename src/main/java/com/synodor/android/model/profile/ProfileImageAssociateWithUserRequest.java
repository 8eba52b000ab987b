package com.synodor.android.model.profile;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Sets a processed picture as the user's profile picture.
 */
public class ProfileImageAssociateWithUserRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("account_id")
    private String accountId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}

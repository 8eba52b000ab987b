/*
 * Adds a logout marker, an account id and a user id to the device parameters from PostDevice, each
 * sent only when non-empty, so one request carries both the device ids and the logout data.
 */
package com.synodor.android.model.post;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostLogout extends PostDevice {

    @SerializedName("logout")
    private String logout = "";

    public String getLogout() {
        return logout;
    }

    public void setLogout(String logout) {
        this.logout = logout;
    }

    @SerializedName("user_id")
    private String userId = "";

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

    @SerializedName("account_id")
    private String accountId = "";

    @Override
    public Map<String, String> getHashMap() {
        // TextUtils.isEmpty also treats null as empty, so setting any of these three to null just
        // omits its key.
        Map<String, String> hashMap = super.getHashMap();

        if(!TextUtils.isEmpty(logout)){
            hashMap.put("logout", logout);
        }

        if(!TextUtils.isEmpty(accountId)){
            hashMap.put("account_id", accountId);
        }

        if(!TextUtils.isEmpty(userId)){
            hashMap.put("user_id", userId);
        }

        return hashMap;
    }
}

/*
 * Password-reset request whose fields become form parameters through getHashMap, layered on the
 * map that MultiParams builds.
 */
package com.synodor.android.model.session;

import android.text.TextUtils;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResetPasswordRequest extends MultiParams {

    @SerializedName("current_password")
    String currentPassword;
    @SerializedName("new_password")
    String newPassword;

    @SerializedName("method")
    String method;

    @SerializedName("user_email")
    String userEmail;

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Adds user_email, new_password and method to the parent's map only when they are non-null and
     * non-empty, so blank values are omitted rather than sent empty. put replaces any same-named
     * key already in the parent map. currentPassword is not among the keys this override adds.
     */
    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> hashMap = super.getHashMap();

        if (!TextUtils.isEmpty(userEmail)) {
            hashMap.put("user_email", userEmail);
        }

        if (!TextUtils.isEmpty(newPassword)) {
            hashMap.put("new_password", newPassword);
        }

        if (!TextUtils.isEmpty(method)) {
            hashMap.put("method", method);
        }

        return hashMap;
    }
}

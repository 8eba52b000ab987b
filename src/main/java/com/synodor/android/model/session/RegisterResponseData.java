/*
 * Registration payload carrying notifications_enabled as a string, which reads "" when the key is
 * absent; the field is package-private, so same-package code can bypass the accessors.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class RegisterResponseData extends ConvoObject {
    @SerializedName("notifications_enabled")
    String notificationsEnabled = "";

    public String getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(String notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }
}

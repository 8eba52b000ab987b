package com.synodor.android.ptcl_noc.models;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

/**
 * Notification channels (e-mail, mobile, in-app) of a post or of the subscriptions as a whole.
 */
public class ParentSettingsModel extends ConvoObject {
    @SerializedName("email")
    private boolean email;
    @SerializedName("mobile")
    private boolean mobile;
    @SerializedName("in_app")
    private boolean in_app;

    public boolean isEmail() {
        return email;
    }

    public void setEmail(boolean email) {
        this.email = email;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isIn_app() {
        return in_app;
    }

    public void setIn_app(boolean in_app) {
        this.in_app = in_app;
    }
}

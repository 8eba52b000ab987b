/*
 * Gson model of four notification channel switches, read from the JSON keys mobile, desktop, email
 * and in_app.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.google.gson.annotations.SerializedName;

public class Settings {
    /**
     * Each Boolean starts as false, so a missing key reads as false, but an explicit JSON null
     * stores null, and unboxing that value throws.
     */
    @SerializedName("mobile")
    public Boolean mobile = false;
    @SerializedName("desktop")
    public Boolean desktop = false;
    @SerializedName("email")
    public Boolean email = false;
    @SerializedName("in_app")
    public Boolean inApp = false;

    public Boolean getEmail() {
        return email;
    }

    public void setEmail(Boolean email) {
        this.email = email;
    }

    public Boolean getMobile() {
        return mobile;
    }

    public void setMobile(Boolean mobile) {
        this.mobile = mobile;
    }

    public Boolean getDesktop() {
        return desktop;
    }

    public void setDesktop(Boolean desktop) {
        this.desktop = desktop;
    }

    public Boolean getInApp() {
        return inApp;
    }

    public void setInApp(Boolean inApp) {
        this.inApp = inApp;
    }
}

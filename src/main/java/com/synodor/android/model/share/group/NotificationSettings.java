/*
 * Holds per-channel notification preferences (in-app, email, desktop and mobile) that Gson maps to
 * JSON keys, each kept as a nullable Integer where 1 means enabled. Callers read and set channels
 * directly, or flip the mobile or email channel through toggleNotificationSettings using the type
 * constants. Equality and hashing consider only email and mobile.
 */
package com.synodor.android.model.share.group;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationSettings extends ConvoObject {
    /**
     * Source-only marker for the toggle argument; it declares no members and does no runtime
     * check, so any int compiles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingsType {
    }

    public static final transient int SETTINGS_TYPE_NOTIFICATION_INAPP = 1;
    public static final transient int SETTINGS_TYPE_NOTIFICATION_MOBILE = 2;
    public static final transient int SETTINGS_TYPE_NOTIFICATION_EMAIL = 3;
    public static final transient int SETTINGS_TYPE_NOTIFICATION_DESKTOP = 4;

    @SerializedName("in_app")
    private Integer inApp;
    @SerializedName("email")
    private Integer email;
    @SerializedName("desktop")
    private Integer desktop;
    @SerializedName("mobile")
    private Integer mobile;

    public NotificationSettings() {
        inApp = null;
        email = null;
        desktop = null;
        mobile = null;
    }

    /**
     * Copies all four channel values; passing null throws NullPointerException on the first field
     * read.
     */
    public NotificationSettings(NotificationSettings notificationSettings) {
        inApp = notificationSettings.inApp;
        email = notificationSettings.email;
        desktop = notificationSettings.desktop;
        mobile = notificationSettings.mobile;
    }

    public Integer getInApp() {
        return inApp;
    }

    public void setInApp(Integer inApp) {
        this.inApp = inApp;
    }

    public Integer getEmail() {
        return email;
    }

    public void setEmail(Integer email) {
        this.email = email;
    }

    public Integer getDesktop() {
        return desktop;
    }

    public void setDesktop(Integer desktop) {
        this.desktop = desktop;
    }

    public Integer getMobile() {
        return mobile;
    }

    public void setMobile(Integer mobile) {
        this.mobile = mobile;
    }

    public boolean isEmailNotificationEnabled() {
        // The null check must come first because comparing with 1 unboxes the Integer; any other
        // value, such as 0 or 2, reads as disabled.
        return email != null && email == 1;
    }

    public boolean isMobileNotificationEnabled() {
        return mobile != null && mobile == 1;
    }

    /**
     * Enabled (1) becomes 0 and anything else becomes 1, so mobile 2 turns into 1 and returns
     * true; a null channel, or any other type such as desktop, changes nothing and returns false.
     */
    public boolean toggleNotificationSettings(@SettingsType int type) {
        switch (type) {
            case SETTINGS_TYPE_NOTIFICATION_MOBILE:
                if (mobile != null) {
                    mobile = isMobileNotificationEnabled() ? 0 : 1;
                    return true;
                }
                break;

            case SETTINGS_TYPE_NOTIFICATION_EMAIL:
                if (email != null) {
                    email = isEmailNotificationEnabled() ? 0 : 1;
                    return true;
                }
                break;
        }
        return false;

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof NotificationSettings) {
            // Distinct instances match only when this one's email and mobile are non-null and
            // equal the other's, so one with a null email equals only itself.
            return email != null && email.equals(((NotificationSettings) o).email) &&
                    mobile != null && mobile.equals(((NotificationSettings) o).mobile);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Null maps to 0; for example email 1 and mobile 0 give 31 * 1 + 0 = 31.
        return 31 * (email == null ? 0 : email.hashCode()) + (mobile == null ? 0 : mobile.hashCode());
    }
}

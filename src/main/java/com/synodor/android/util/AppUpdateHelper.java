/*
 * Reads app update fields from a notification Bundle whose values are all strings, turning the
 * warning date and the expected version into long values.
 */
package com.synodor.android.util;

import android.os.Bundle;

import com.synodor.android.model.session.AppUpdateInfo;

public class AppUpdateHelper {
    /**
     * Keys of the notification Bundle; each value is read as a string.
     */
    public static final String TYPE_APP_UPDATE = "appUpdate";
    public static final String NOTIFICATION_TEXT = "message";
    public static final String IS_APP_FORCE_UPDATE_WARNING = "isAppForceUpdateWarning";
    public static final String APP_UPDATE_WARNING_MESSAGE = "appUpdateWarningMessage";
    public static final String APP_UPDATE_MESSAGE_TITLE = "appUpdateMessageTitle";
    public static final String APP_UPDATE_WARNING_DATE = "appUpdateWarningDate";
    public static final String APP_UPDATE_BUTTON_TEXT = "appUpdateButtonText";
    public static final String EXPECTED_UPDATED_VERSION = "expectedUpdatedVersion";
    
    public static AppUpdateInfo parseAppUpdateInfo(Bundle notification) {
        AppUpdateInfo appUpdateInfo = new AppUpdateInfo();
        appUpdateInfo.setIsAppForceUpdateWarning(notification.getString(IS_APP_FORCE_UPDATE_WARNING));
        appUpdateInfo.setAppUpdateWarningMessage(notification.getString(APP_UPDATE_WARNING_MESSAGE));
        appUpdateInfo.setAppUpdateMessageTitle(notification.getString(APP_UPDATE_MESSAGE_TITLE));
        // When the key is missing or its value is null, "0" is used and the date becomes 0; any
        // other non-numeric text makes Long.parseLong throw NumberFormatException.
        appUpdateInfo.setAppUpdateWarningDate(Long.parseLong(notification.getString(APP_UPDATE_WARNING_DATE, "0")));
        appUpdateInfo.setAppUpdateButtonText(notification.getString(APP_UPDATE_BUTTON_TEXT));
        return appUpdateInfo;
    }

    /**
     * Same parsing rule as the warning date: a missing version becomes 0, and other non-numeric
     * text throws.
     */
    public static long parserExpectedVersion(Bundle bundle) {
        return Long.parseLong(bundle.getString(EXPECTED_UPDATED_VERSION, "0"));
    }
}

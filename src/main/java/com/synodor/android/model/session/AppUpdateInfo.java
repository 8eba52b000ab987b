/*
 * Holds the title, message, button text and deadline of an app-update prompt. shouldForceUpdate
 * decides from the deadline alone whether the update is now forced. There are no JSON annotations,
 * and values come in through the setters.
 */
package com.synodor.android.model.session;

import java.util.Calendar;
import java.util.TimeZone;

public class AppUpdateInfo {

    /**
     * Kept as a string, and shouldForceUpdate never reads it. Only the date decides forcing.
     */
    private String isAppForceUpdateWarning;
    /**
     * Deadline in epoch milliseconds, as compared in shouldForceUpdate. It stays 0 until set, and
     * 0 always counts as already passed.
     */
    private long appUpdateWarningDate;
    private String appUpdateMessageTitle;
    private String appUpdateWarningMessage;
    private String appUpdateButtonText;

    public AppUpdateInfo() {
    }

    public String getIsAppForceUpdateWarning() {
        return isAppForceUpdateWarning;
    }

    public void setIsAppForceUpdateWarning(String isAppForceUpdateWarning) {
        this.isAppForceUpdateWarning = isAppForceUpdateWarning;
    }

    public long getAppUpdateWarningDate() {
        return appUpdateWarningDate;
    }

    public void setAppUpdateWarningDate(long appUpdateWarningDate) {
        this.appUpdateWarningDate = appUpdateWarningDate;
    }

    public String getAppUpdateMessageTitle() {
        return appUpdateMessageTitle;
    }

    public void setAppUpdateMessageTitle(String appUpdateMessageTitle) {
        this.appUpdateMessageTitle = appUpdateMessageTitle;
    }

    public String getAppUpdateWarningMessage() {
        return appUpdateWarningMessage;
    }

    public void setAppUpdateWarningMessage(String appUpdateWarningMessage) {
        this.appUpdateWarningMessage = appUpdateWarningMessage;
    }

    public String getAppUpdateButtonText() {
        return appUpdateButtonText;
    }

    public void setAppUpdateButtonText(String appUpdateButtonText) {
        this.appUpdateButtonText = appUpdateButtonText;
    }

    /**
     * True once the current time is strictly after appUpdateWarningDate. getTimeInMillis returns
     * epoch milliseconds whatever the calendar's zone, so the GMT zone does not change the result.
     * Example: a deadline of 1000 against a current time of 1001 gives true, and a current time of
     * exactly 1000 gives false.
     */
    public boolean shouldForceUpdate() {
        long millisToday = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        return appUpdateWarningDate<millisToday;
    }
}

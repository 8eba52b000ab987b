/*
 * Reports whether a notification settings change succeeded or failed.
 */
package com.synodor.android.listeners;

public interface OnNotificationSettingsListener {

    void onSettingChangedSuccess();

    void onSettingsChangedFailure();
}

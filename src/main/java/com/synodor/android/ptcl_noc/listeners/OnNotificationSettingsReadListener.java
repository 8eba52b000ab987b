/*
 * Callback for reading notification settings: it either delivers the parsed settings data or
 * reports a failure with no details.
 */
package com.synodor.android.ptcl_noc.listeners;

import com.synodor.android.ptcl_noc.models.ReadPostNotificationsDataModel;

public interface OnNotificationSettingsReadListener {

    void onNotificationSettingsSuccess(ReadPostNotificationsDataModel readPostNotificationsModel);
    void onNotificationSettingsFailed();
}

/*
 * Receives notification updates: the count, the refreshed presentable list, loading state changes,
 * and ping responses for account notifications and create-group setting changes.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationResponsePing;

import java.util.List;

public interface NotificationManagerCallback
{
    public void notificationCountChanged(int notificationCount);
    public void onNotificationListUpdate(List<NotificationObjectPresentable> notificationObjectPresentables);
    public void onNotificationLoadingStateChanged(boolean loading);

    public void accountNotificationsRecieved(NotificationResponsePing notificationResponsePing);

    void createGroupSettingChanged(NotificationResponsePing notificationResponsePing);
}

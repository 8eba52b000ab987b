/*
 * Request body that marks one notification as read by its notification_id. method starts as the
 * single-read call name and can be replaced through setMethod, which has no matching getter.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class NotificationRequestMarkReadSingle extends MultiParams {
    @SerializedName("method")
    private String method = "markNotificationAsRead";

    @SerializedName("notification_id")
    private String notification_id;

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id) {
        this.notification_id = notification_id;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}

/*
 * Request body that marks several notifications as read. method has no setter, so callers keep the
 * preset name, while time_stamp and filter are sent under their Gson keys.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class NotificationRequestMarkReadAll extends MultiParams {
    @SerializedName("method")
    private String method = "markMultipleNotificationsAsRead";

    /**
     * Held as a String here, unlike the Long timestamp of the older-notifications request.
     */
    @SerializedName("time_stamp")
    private String timestamp;

    @SerializedName("filter")
    private String filter;

    public String getMethod() {
        return this.method;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return this.filter;
    }

}

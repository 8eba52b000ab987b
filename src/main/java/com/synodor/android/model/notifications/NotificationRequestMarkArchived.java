package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

/**
 * Archives the notifications of a filter up to a timestamp in one call, like the mark-all-read
 * request.
 */
public class NotificationRequestMarkArchived extends MultiParams {
    @SerializedName("method")
    private String method = "markMultipleNotificationsAsArchived";

    @SerializedName("time_stamp")
    private String timestamp;

    @SerializedName("filter")
    private String filter;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}

/*
 * Request body for loading older notifications. Gson writes each field under its @SerializedName
 * key, method is preset to the server call name, and the caller sets time_stamp, limit and pageno.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class NotificationRequestGetOlder extends MultiParams{

    @SerializedName("method")
    private String method = "getOlderNotificationCollectionForGivenTimestamAndLimit";

    /**
     * Boxed Long, so it stays null until set, and Gson leaves null fields out by default. limit
     * and pageno are always sent, as 0 when unset.
     */
    @SerializedName("time_stamp")
    private Long timeStamp;

    @SerializedName("limit")
    private int limit;

    @SerializedName("pageno")
    private int pageno;


    public String getMethod() {
        return this.method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPageno() {
        return pageno;
    }

    public void setPageno(int pageno) {
        this.pageno = pageno;
    }
}

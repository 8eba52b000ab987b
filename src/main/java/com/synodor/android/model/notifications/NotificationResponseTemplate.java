/*
 * Response carrying a list of notification templates, read from the "data" key alongside the
 * ConvoResponseBase fields.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationResponseTemplate extends ConvoResponseBase {

    @SerializedName("data")
    private List<NotificationTemplate> data;

    public NotificationResponseTemplate(int code, String message, int pageInfoPageNumber, int pageInfoPageSize, String requestId, String failReason, ArrayList<NotificationTemplate> data) {
        super(code, message, pageInfoPageNumber, pageInfoPageSize, requestId, failReason);
        // The constructor copies the given list, so later changes to the caller's list are not
        // seen here, and a null argument makes addAll throw NullPointerException. setData, by
        // contrast, keeps the very list passed in.
        this.data = new ArrayList<>();
        this.data.addAll(data);
    }

    public List<NotificationTemplate> getData() {
        return data;
    }

    public void setData(List<NotificationTemplate> data) {
        this.data = data;
    }
}

/*
 * Response to the older-notifications request. It holds the ConvoResponseBase fields plus a data
 * object that Gson reads from the "data" key, made of the notification list and a more_available
 * value.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationResponseGetOlder extends ConvoResponseBase {

    @SerializedName("data")
    NotificationData data;

    public NotificationData getData() {
        return data;
    }

    public void setData(NotificationData data) {
        this.data = data;
    }

    public NotificationResponseGetOlder(int code, String message, int pageNumber, int pageSize, String requestId, String failReason, NotificationData data) {
        super(code, message, pageNumber, pageSize, requestId, failReason);
        this.data = data;
    }

    public static class NotificationData {
        private List<NotificationObject> notifications;

        /**
         * Kept as the raw integer the server sends; nothing in this class turns it into a boolean.
         */
        @SerializedName("more_available")
        private int moreAvailable;

        public List<NotificationObject> getNotifications() {
            return notifications;
        }

        public void setNotifications(List<NotificationObject> notifications) {
            this.notifications = notifications;
        }

        public int getMoreAvailable() {
            return moreAvailable;
        }

        public void setMoreAvailable(int moreAvailable) {
            this.moreAvailable = moreAvailable;
        }
    }
}

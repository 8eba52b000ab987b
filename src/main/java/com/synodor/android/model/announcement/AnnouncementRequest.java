/*
 * Request for announcement calls, made of a method name and a Data payload. The two method
 * constants name the calls this type supports: MarkAllReadData carries a till timestamp for
 * marking announcements read, and NotifyData carries an int value for the new-feature notification
 * setting.
 */
package com.synodor.android.model.announcement;

import com.synodor.android.model.base.ConvoObject;

public class AnnouncementRequest extends ConvoObject {
    /**
     * These are static constants, and Gson does not serialize static fields, so they never appear
     * in the request body; a caller passes one to the constructor as the method.
     */
    public static final transient String METHOD_NOTIFY = "changeNotifyAboutNewFeaturesSetting";
    public static final transient String METHOD_MARK_ALL_READ = "markAnnouncementsAsRead";

    private String method;
    private Data data;

    public AnnouncementRequest(Data data, String method) {
        this.data = data;
        this.method = method;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Has no members of its own; all payload fields are declared in the subclasses.
     */
    public abstract static class Data {
    }

    public static class MarkAllReadData extends Data {
        /**
         * Holds the timestamp passed to the constructor; its unit is whatever the caller supplies.
         */
        private long till;

        public MarkAllReadData(long timestamp) {
            this.till = timestamp;
        }
    }

    public static class NotifyData extends Data {
        private int value;

        public NotifyData(int value) {
            this.value = value;
        }
    }
}

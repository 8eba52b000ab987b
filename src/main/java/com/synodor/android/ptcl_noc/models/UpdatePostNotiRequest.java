/*
 * Request object for updating post notification settings. It carries a method name plus a
 * NotificationData holding the app instance id, resource id, settings block and mute flag. Unlike
 * ReadNotificationSettingsRequest, the app instance id sits inside data, not at the top level.
 */
package com.synodor.android.ptcl_noc.models;

import com.synodor.android.model.base.ConvoObject;

public class UpdatePostNotiRequest extends ConvoObject {


    String method;

    private NotificationData data;

    /**
     * data is created up front, so callers fill it through getData() setters without a null check.
     */
    public UpdatePostNotiRequest() {
        data = new NotificationData();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public NotificationData getData() {
        return data;
    }

    public void setData(NotificationData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so a replacement instance needs an enclosing request, as
     * in request.new NotificationData().
     */
    public class NotificationData{
        String app_instance_id;
        String resource_id;
        ParentSettingsModel settings;
        /**
         * This defaults to false, so a request sent without setIs_mute asks for unmuted.
         */
        boolean is_mute;

        public String getApp_instance_id() {
            return app_instance_id;
        }

        public void setApp_instance_id(String app_instance_id) {
            this.app_instance_id = app_instance_id;
        }

        public String getResource_id() {
            return resource_id;
        }

        public void setResource_id(String resource_id) {
            this.resource_id = resource_id;
        }

        public ParentSettingsModel getSettings() {
            return settings;
        }

        public void setSettings(ParentSettingsModel settings) {
            this.settings = settings;
        }

        public boolean isIs_mute() {
            return is_mute;
        }

        public void setIs_mute(boolean is_mute) {
            this.is_mute = is_mute;
        }
    }
}

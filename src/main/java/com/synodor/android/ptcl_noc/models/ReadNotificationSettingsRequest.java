/*
 * Request object for reading notification settings, carrying a method name, an app instance id and
 * a nested ReadData that holds the resource id.
 */
package com.synodor.android.ptcl_noc.models;

import com.synodor.android.model.base.ConvoObject;

public class ReadNotificationSettingsRequest extends ConvoObject {

    String method;
    String app_instance_id;
    ReadData data;

    /**
     * ReadData is created here, so callers can call getData().setResource_id(...) at once without
     * building one first.
     */
    public ReadNotificationSettingsRequest(){
        data = new ReadData();
    }
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getApp_instance_id() {
        return app_instance_id;
    }

    public void setApp_instance_id(String app_instance_id) {
        this.app_instance_id = app_instance_id;
    }

    public ReadData getData() {
        return data;
    }

    public void setData(ReadData data) {
        this.data = data;
    }

    /**
     * This is a non-static inner class, so any new ReadData needs an enclosing request instance,
     * as in request.new ReadData().
     */
    public class ReadData{

        String resource_id;

        public String getResource_id() {
            return resource_id;
        }

        public void setResource_id(String resource_id) {
            this.resource_id = resource_id;
        }
    }
}

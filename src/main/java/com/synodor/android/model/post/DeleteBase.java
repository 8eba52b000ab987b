/*
 * Holds a resource id, an action and an app instance id, each empty by default, and turns them
 * into a string map of request parameters. The map leaves out any field that is null or empty, so
 * a key appears only once its setter has been given text.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class DeleteBase extends MultiParams {
    @SerializedName("resource_id")
    private String resourceId = "";
    @SerializedName("action")
    private String action = "";
    @SerializedName("app_instance_id")
    private String appInstanceId = "";

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    @Override
    public Map<String, String> getHashMap() {
        // Starts from a fresh map instead of calling super.getHashMap(); MultiParams returns an
        // empty map anyway, so the result is the same. Example: action "", resourceId "42" and
        // appInstanceId "7" give {resource_id=42, app_instance_id=7}.
        Map<String, String> super_map = new HashMap<>();


        if (action != null && !action.isEmpty())
            super_map.put("action", action);
        if (resourceId != null && !resourceId.isEmpty())
            super_map.put("resource_id", resourceId);
        if (appInstanceId != null && !appInstanceId.isEmpty())
            super_map.put("app_instance_id", appInstanceId);

        return super_map;
    }
}

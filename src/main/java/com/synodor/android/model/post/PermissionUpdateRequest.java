/*
 * Carries a permission change for a resource: the app instance id, the new permission value, a
 * sharing flag and a method name that defaults to "changePermissions", each bound to a JSON name
 * through SerializedName. Two transient fields, the previous permission value and a feed id,
 * travel with the object on the client but are skipped by Gson's default serialization. The int
 * fields are primitives, so they are read as 0 and written as 0 until set.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class PermissionUpdateRequest extends ConvoObject {
    @SerializedName("app_instance_id")
    private int appInstanceId;
    @SerializedName("permissions")
    private int permissions;
    private transient int permissionsOld;

    /**
     * Sent as the default method name; setMethod replaces it.
     */
    @SerializedName("method")
    private String method = "changePermissions";

    @SerializedName("resource_id")
    private String resourceId;

    @SerializedName("enable_sharing")
    private int enable_sharing;

    private transient String feedId;

    public int getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }


    public int getPermissionsOld() {
        return permissionsOld;
    }

    public void setPermissionsOld(int permissionsOld) {
        this.permissionsOld = permissionsOld;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }


    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }

    public int getEnable_sharing() {
        return enable_sharing;
    }

    public void setEnable_sharing(int enable_sharing) {
        this.enable_sharing = enable_sharing;
    }
}

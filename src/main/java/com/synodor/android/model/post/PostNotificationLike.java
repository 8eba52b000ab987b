/*
 * Holds the path id, resource id, app instance id and method of a notification like request as
 * plain fields. It adds no getHashMap override, and every field starts as null, which Gson omits
 * by default.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class PostNotificationLike extends MultiParams {

    @SerializedName("path_id")
    private String path_id;

    public String getPath_id() {
        return path_id;
    }

    public void setPath_id(String path_id) {
        this.path_id = path_id;
    }

    @SerializedName("resource_id")
    private String resource_id;

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

    @SerializedName("app_instance_id")
    private Integer app_instance_id;

    public Integer getApp_instance_id() {
        return app_instance_id;
    }

    public void setApp_instance_id(Integer app_instance_id) {
        this.app_instance_id = app_instance_id;
    }

    @SerializedName("method")
    private String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}

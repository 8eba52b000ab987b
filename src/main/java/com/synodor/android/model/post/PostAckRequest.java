/*
 * Holds a request body with a resource id, an app instance id, a path id, a method and an is_mock
 * value that defaults to 0, each bound to a JSON name. As a MultiParams without its own
 * getHashMap, its map form is empty, so these values go out only through JSON serialization.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class PostAckRequest extends MultiParams {
    @SerializedName("resource_id")
    private String resourceId;

    /**
     * Primitive int, so it serializes as 0 when never set.
     */
    @SerializedName("app_instance_id")
    private int appInstanceId;

    @SerializedName("path_id")
    private String pathId;

    @SerializedName("is_mock")
    private Integer is_mock = 0;
    @SerializedName("method")
    private String method;


    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getPathId() {
        return pathId;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Integer getIs_mock() {
        return is_mock;
    }

    public void setIs_mock(Integer is_mock) {
        this.is_mock = is_mock;
    }
}

package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Mutes or unmutes a post's notifications (rest:items mute / unmute); the reply is read into the same class.
 */
public class PostNotificationMute extends ConvoResponseBase {
    @SerializedName("method")
    private String method;
    @SerializedName("app_instance_id")
    private String appInstanceId;
    @SerializedName("resource_id")
    private String resourceId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }
}

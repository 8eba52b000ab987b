package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Asks who liked a post and each of its comments (rest:likes).
 */
public class PostFeedCommentLikes extends ConvoObject {
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("app_instance_id")
    private String appInstanceId;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }
}

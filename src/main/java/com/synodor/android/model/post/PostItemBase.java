/*
 * Base for post item requests that adds a resource id and an app instance id, both strings
 * defaulting to empty, on top of ConvoObject.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class PostItemBase extends ConvoObject {

    @SerializedName("resource_id")
    private String resourceId = "";

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @SerializedName("app_instance_id")
    private String appInstanceId = "";

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

}

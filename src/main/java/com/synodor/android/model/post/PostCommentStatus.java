package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Asks whether a comment and its files still exist (rest:comments).
 */
public class PostCommentStatus extends ConvoObject {
    @SerializedName("method")
    private String method = "getCommentStatus";
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("app_instance_id")
    private String appInstanceId;
    @SerializedName("conversation_uid")
    private String conversationUid;

    public String getMethod() {
        return method;
    }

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

    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }
}

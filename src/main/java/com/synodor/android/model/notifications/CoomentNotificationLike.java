/*
 * Carries three string values that Gson maps to and from the JSON keys resource_id,
 * conversation_uid and method, on top of what MultiParams holds.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class CoomentNotificationLike extends MultiParams {

    @SerializedName("resource_id")
    private String resource_id;
    /**
     * This is the one field whose Java name differs from its JSON key.
     */
    @SerializedName("conversation_uid")
    private String conversationId;
    @SerializedName("method")
    private String method;


    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }


    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


}

package com.synodor.android.model.profile;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Sets a processed picture as a chat's picture.
 */
public class DisplayPictureAssociateWithChatRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("chat_id")
    private String chatId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }
}

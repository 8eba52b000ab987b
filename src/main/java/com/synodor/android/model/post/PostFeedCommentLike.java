package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Likes or unlikes a comment (rest:like).
 */
public class PostFeedCommentLike extends ConvoObject {
    @SerializedName("conversation_id")
    private String conversationId;
    @SerializedName("action")
    private String action;
    @SerializedName("account_id")
    private String accountId;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}

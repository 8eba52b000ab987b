package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * Likes or unlikes a comment (rest:like).
 */
public class PostFeedCommentLike extends MultiParams {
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

    @Override
    public Map<String, String> getHashMap() {
        // Sent as form fields under their JSON names; unset ones are left out.
        Map<String, String> map = new HashMap<>();
        if (conversationId != null) map.put("conversation_id", conversationId);
        if (action != null) map.put("action", action);
        if (accountId != null) map.put("account_id", accountId);
        return map;
    }
}

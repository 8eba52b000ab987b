/*
 * Holds the fields of an inline comment: resource type, reply kind, reply targets, conversation id
 * and account id. It adds no getHashMap override; the fields carry Gson key names, and all of them
 * start as null.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class PostInlineComment extends PostCommentBase {


    @SerializedName("resource_type")
    private String resourceType;
    public String getResourceType() {
        return resourceType;
    }
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @SerializedName("update_kind")
    private Integer updateKind;
    public Integer getUpdateKind() {
        return updateKind;
    }

    public void setUpdateKind(Integer updateKind) {
        this.updateKind = updateKind;
    }

    @SerializedName("replied_to_comment_id")
    private String repliedToCommentId;

    public String getRepliedToCommentId() {
        return repliedToCommentId;
    }

    public void setRepliedToCommentId(String repliedToCommentId) {
        this.repliedToCommentId = repliedToCommentId;
    }

    @SerializedName("replied_to_user_id")
    private String repliedToUserId;

    public String getRepliedToUserId() {
        return repliedToUserId;
    }

    public void setRepliedToUserId(String repliedToUserId) {
        this.repliedToUserId = repliedToUserId;
    }


    /**
     * The Java field is spelled conversationUid, but the serialized key is conversationUID.
     */
    @SerializedName("conversationUID")
    private String conversationUid;

    @SerializedName("account_id")
    private String accountId;

    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}

/*
 * Extends the feed comment request with a reply kind, a conversation id, attached link data and
 * reply targets, and adds each of them to the inherited parameter map only when it has a value.
 * Reply state can come from setReplyTo, which only switches the kind, or from the explicit
 * replied-to ids.
 */
package com.synodor.android.model.post;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostDetailedFeedComment extends PostFeedComment {

    @SerializedName("update_kind")
    private String updateKind = "";

    @SerializedName("conversationUID")
    private String conversationUID = "";

    @SerializedName("resourceLinkData")
    private PostCommentResourceLink resourceLinkData;

    public PostCommentResourceLink getResourceLinkData() {
        return resourceLinkData;
    }

    public void setResourceLinkData(PostCommentResourceLink resourceLinkData) {
        this.resourceLinkData = resourceLinkData;
    }

    public String getConversationUID() {
        return conversationUID;
    }

    public void setConversationUID(String conversationUID) {
        this.conversationUID = conversationUID;
    }

    public String getUpdateKind() {
        return updateKind;
    }

    public void setUpdateKind(String updateKind) {
        this.updateKind = updateKind;
    }

    /**
     * Sets the kind to "3" when the name is non-empty; the name itself is not stored, an empty
     * name leaves the kind unchanged, and a null name throws.
     */
    public void setReplyTo(String userName) {
        if(!userName.isEmpty()) {
            updateKind = "3";
        }
    }

    @Override
    public Map<String, String> getHashMap() {
        // Starts from the parent's map so the resource type and base fields stay, then adds
        // optional keys; updateKind and conversationUID must not be null here because isEmpty is
        // called on them directly, while the replied-to ids go through TextUtils.isEmpty, which
        // accepts null.
        Map<String, String> hashMap = super.getHashMap();

        if(!getUpdateKind().isEmpty()) {
            hashMap.put("update_kind", getUpdateKind());
        }

        if(!getConversationUID().isEmpty()) {
            hashMap.put("conversationUID", getConversationUID());
        }

        if(getResourceLinkData() != null) {
            // Link data is sent as the single string returned by its getJsonString, not as
            // separate keys.
            hashMap.put("resourceLinkData", getResourceLinkData().getJsonString());
        }
        
        if(!TextUtils.isEmpty(repliedToCommentId)){
            hashMap.put("replied_to_comment_id", repliedToCommentId);
        }

        if(!TextUtils.isEmpty(repliedToUserId)){
            hashMap.put("replied_to_user_id", repliedToUserId);
        }

        return hashMap;
    }

    @SerializedName("replied_to_comment_id")
    private String repliedToCommentId;

    @SerializedName("replied_to_user_id")
    private String repliedToUserId;

    public String getRepliedToCommentId() {
        return repliedToCommentId;
    }

    public void setRepliedToCommentId(String repliedToCommentId) {
        this.repliedToCommentId = repliedToCommentId;
    }

    public String getRepliedToUserId() {
        return repliedToUserId;
    }

    public void setRepliedToUserId(String repliedToUserId) {
        this.repliedToUserId = repliedToUserId;
    }
}

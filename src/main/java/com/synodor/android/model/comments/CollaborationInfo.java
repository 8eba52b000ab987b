/*
 * Holds an item's collaboration details as a Gson-mapped data holder. Each field is bound to a
 * snake_case JSON key through @SerializedName, filled when a response is parsed, and read back
 * through plain getters and setters. The nested OnCommentAttachment pairs a ConvoFile with an
 * attachment comment id, and the outer object holds at most one of them. No method checks or links
 * the fields, and every setter simply overwrites.
 */
package com.synodor.android.model.comments;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A object which is part of item, which provides the information of , if the item is collaborative and if yes what
 * information as needed.
 */
public class CollaborationInfo extends ConvoObject {
    /**
     * Starts at -1 so that a missing "parent_resource_index" key stays distinguishable from a real
     * index of 0. Gson keeps this initializer because the class has a no-argument constructor it
     * can call.
     */
    @SerializedName("parent_resource_index")
    private int parentResourceIndex = -1;
    @SerializedName("snippet_data")
    private SnippetData snippetData = null;
    @SerializedName("replied_to_comment_id")
    private String repliedToCommentId = null;
    @SerializedName("replied_to_user_id")
    private String repliedToUserId = null;
    /**
     * Held as an int here and left at 0 when the key is missing, while Comment maps the same JSON
     * key to a String.
     */
    @SerializedName("update_kind")
    private int update_kind = 0;

    /**
     * This field has no initializer, so it stays null unless the JSON carries an
     * on_comment_attachment object, and callers of getOnCommentAttachment must check for null.
     */
    @SerializedName("on_comment_attachment")
    private OnCommentAttachment onCommentAttachment;

    public String getRepliedToCommentId() {
        return repliedToCommentId;
    }

    public void setRepliedToCommentId(String repliedToCommentId) {
        this.repliedToCommentId = repliedToCommentId;
    }



    public int getParentResourceIndex() {
        return parentResourceIndex;
    }

    public void setParentResourceIndex(int parentResourceIndex) {
        this.parentResourceIndex = parentResourceIndex;
    }

    public SnippetData getSnippetData() {
        return snippetData;
    }

    public void setSnippetData(SnippetData snippetData) {
        this.snippetData = snippetData;
    }

    public String getRepliedToUserId() {
        return repliedToUserId;
    }

    public void setRepliedToUserId(String repliedToUserId) {
        this.repliedToUserId = repliedToUserId;
    }

    public int getUpdate_kind() {
        return update_kind;
    }

    public void setUpdate_kind(int update_kind) {
        this.update_kind = update_kind;
    }

    public OnCommentAttachment getOnCommentAttachment() {
        return onCommentAttachment;
    }

    public void setOnCommentAttachment(OnCommentAttachment onCommentAttachment) {
        this.onCommentAttachment = onCommentAttachment;
    }

    /**
     * Declared Serializable, so Java serialization of it succeeds only if its ConvoFile field is
     * serializable or null.
     */
    public static class OnCommentAttachment implements Serializable {
        @SerializedName("file")
        private ConvoFile file;
        @SerializedName("attachment_comment_id")
        private String attachmentCommentId;

        public ConvoFile getFile() {
            return file;
        }

        public void setFile(ConvoFile file) {
            this.file = file;
        }

        public String getAttachmentCommentId() {
            return attachmentCommentId;
        }

        public void setAttachmentCommentId(String attachmentCommentId) {
            this.attachmentCommentId = attachmentCommentId;
        }
    }

}

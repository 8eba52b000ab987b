/*
 * Holds a conversation uid, integer flags for comment and file existence, and a list of file ids
 * read from JSON, with helpers that turn these into booleans. fileExists searches only the id
 * list, and setCurrentFile cuts that list down to at most one id.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PostCommentStatusResponseData extends ConvoResponseBase {
    @SerializedName("conversation_uid")
    private String conversationUid;

    @SerializedName("comment_exists")
    private int commentExists;

    @SerializedName("file_exists")
    private int fileExists;

    @SerializedName("file_ids")
    private List<Integer> fileIds;

    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    /**
     * True only for the value 1; 0, 2 or any other number gives false.
     */
    public boolean commentExists() {
        return commentExists == 1;
    }

    public int getCommentExists() {
        return commentExists;
    }

    public void setCommentExists(int commentExists) {
        this.commentExists = commentExists;
    }

    /**
     * Returns false without parsing when the list is null or empty. Otherwise it parses the
     * trimmed fileId, which throws NumberFormatException on text that is not a number, and
     * compares each id numerically through unboxing, stopping at the first match. Example: fileIds
     * [3, 7] and " 7 " return true on the second id. The file_exists flag is not consulted.
     */
    public boolean fileExists(String fileId) {
        boolean exists = false;
        if (fileIds != null && fileIds.size() > 0) {
            for (Integer id : fileIds) {
                if (id == Integer.parseInt(fileId.trim()))
                    exists = true;
                else
                    exists = false;

                if (exists)
                    break;
            }
        }
        return exists;
    }

    public int getFileExists() {
        return fileExists;
    }

    public void setFileExists(int fileExists) {
        this.fileExists = fileExists;
    }

    public List<Integer> getFileIds() {
        return fileIds;
    }

    public void setFileIds(List<Integer> fileIds) {
        this.fileIds = fileIds;
    }

    public void setCurrentFile(Integer fileId){

        // Reuses an existing list by clearing it, so any holder of that list sees the change; a
        // null fileId leaves the list empty, so fileExists then returns false.
        if (fileIds == null)
            fileIds = new ArrayList<>();
        else
            fileIds.clear();

        if (fileId != null)
            fileIds.add(fileId);
    }
}

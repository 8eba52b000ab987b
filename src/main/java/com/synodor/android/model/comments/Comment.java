/*
 * Holds one comment entry as Gson parses it from JSON, with every field kept as a raw String under
 * its snake_case key, including counts, timestamps and structured data. Values come in through
 * Gson or the setters and go out through the matching getters. No method parses, converts or
 * checks a value, so turning likeCount into a number or collaborationInfo into an object is left
 * to callers. Any key missing from the JSON leaves its field null, since no field has an
 * initializer.
 */
package com.synodor.android.model.comments;

import com.google.gson.annotations.SerializedName;

public class Comment extends ConversationBase {

    @SerializedName("comments")
    private String comments;

    @SerializedName("post_date")
    private String postDate;

    @SerializedName("citem_uid")
    private String citemUid;

    /**
     * Expects a JSON string, or a primitive that Gson reads as text, under "collaboration_info".
     * Any structure inside it stays encoded until a caller decodes it, for instance into
     * CollaborationInfo.
     */
    @SerializedName("collaboration_info")
    private String collaborationInfo;

    @SerializedName("path_created_by")
    private String pathCreatedBy;

    @SerializedName("feed_id")
    private String feedId;

    @SerializedName("conversation_uid")
    private String conversationUid;

    @SerializedName("initiated_by")
    private String initiatedBy;

    @SerializedName("last_liked_by")
    private String lastLikedBy;

    /**
     * A count kept as text: a JSON number such as 5 is read by Gson as "5". Arithmetic or
     * comparison needs Integer.parseInt, which throws on null or non-numeric text.
     */
    @SerializedName("like_count")
    private String likeCount;

    @SerializedName("like_timestamp")
    private String likeTimestamp;

    @SerializedName("link_data")
    private String linkData;

    /**
     * Same JSON key that CollaborationInfo reads as an int, but here a value like 2 arrives as the
     * string "2".
     */
    @SerializedName("update_kind")
    private String updateKind;

    /**
     * The five path_* fields are independent strings, and nothing in this class splits them or
     * keeps them aligned with one another.
     */
    @SerializedName("path_names")
    private String pathNames;

    @SerializedName("path_types")
    private String pathTypes;

    @SerializedName("path_data")
    private String pathData;

    @SerializedName("path_versions")
    private String pathVersions;

    @SerializedName("path_ids")
    private String pathIds;

    public Comment(Comment comment) {

    }

    /**
     * No-argument constructor that Gson can use to create an instance before filling its fields by
     * reflection.
     */
    public Comment() {
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    public String getInitiatedBy() {
        return initiatedBy;
    }

    public void setInitiatedBy(String initiatedBy) {
        this.initiatedBy = initiatedBy;
    }

    public String getLastLikedBy() {
        return lastLikedBy;
    }

    public void setLastLikedBy(String lastLikedBy) {
        this.lastLikedBy = lastLikedBy;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getLikeTimestamp() {
        return likeTimestamp;
    }

    public void setLikeTimestamp(String likeTimestamp) {
        this.likeTimestamp = likeTimestamp;
    }

    public String getLinkData() {
        return linkData;
    }

    public void setLinkData(String linkData) {
        this.linkData = linkData;
    }

    public String getPathCreatedBy() {
        return pathCreatedBy;
    }

    public void setPathCreatedBy(String pathCreatedBy) {
        this.pathCreatedBy = pathCreatedBy;
    }

    public String getUpdateKind() {
        return updateKind;
    }

    public void setUpdateKind(String updateKind) {
        this.updateKind = updateKind;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }


    public String getCitemUid() {
        return citemUid;
    }

    public void setCitemUid(String citemUid) {
        this.citemUid = citemUid;
    }



    public String getCollaborationInfo() {
        return collaborationInfo;
    }

    public void setCollaborationInfo(String collaborationInfo) {
        this.collaborationInfo = collaborationInfo;
    }

    public String getPathNames() {
        return pathNames;
    }

    public void setPathNames(String pathNames) {
        this.pathNames = pathNames;
    }

    public String getPathTypes() {
        return pathTypes;
    }

    public void setPathTypes(String pathTypes) {
        this.pathTypes = pathTypes;
    }

    public String getPathData() {
        return pathData;
    }

    public void setPathData(String pathData) {
        this.pathData = pathData;
    }

    public String getPathVersions() {
        return pathVersions;
    }

    public void setPathVersions(String pathVersions) {
        this.pathVersions = pathVersions;
    }

    public String getPathIds() {
        return pathIds;
    }

    public void setPathIds(String pathIds) {
        this.pathIds = pathIds;
    }
}

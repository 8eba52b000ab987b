/*
 * Holds a feed id, a resource id and comment text, serialized as feed_id, resource_id and
 * comment_text, and builds the string map that subclasses such as PostComment inherit.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostCommentBase extends MultiParams {

    @SerializedName("resource_id")
    private String resourceId;

    @SerializedName("feed_id")
    private String feedId;

    @SerializedName("comment_text")
    private String commentText;


    /**
     * Sets every field to the empty string, so getHashMap leaves them all out until they are set.
     */
    public PostCommentBase() {
        feedId = "";
        resourceId = "";
        commentText = "";
    }

    /**
     * Stores actionText as the comment text.
     */
    public PostCommentBase(String feedId, String resourceId, int channel, String actionText) {
        this.feedId = feedId;
        this.resourceId = resourceId;
        this.commentText = actionText;
    }

    @Override
    public Map<String, String> getHashMap() {
        // Takes a new empty map from MultiParams and reads values through the getters, so a
        // subclass that overrides a getter changes what goes in. Example: feedId "f1", resourceId
        // "" and commentText "hi" give {feed_id=f1, comment_text=hi}.
        Map<String, String> super_map = super.getHashMap();


        if (getFeedId() != null && !getFeedId().isEmpty())
            super_map.put("feed_id", getFeedId());
        if (getResourceId() != null && !getResourceId().isEmpty())
            super_map.put("resource_id", getResourceId());
        if (getCommentText() != null && !getCommentText().isEmpty())
            super_map.put("comment_text", getCommentText());

        return super_map;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

}

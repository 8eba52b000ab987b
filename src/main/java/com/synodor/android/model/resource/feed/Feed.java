/*
 * Client-side model of a feed for a resource, holding its ids and type, a list of Conversation
 * objects with a separate count, display flags, and optional comment, file and reply targets.
 * Nothing here ties conversationsCount to the list size; setting one leaves the other unchanged.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;

import java.util.ArrayList;
import java.util.List;

public class Feed extends ConvoObject {

    public int getConversationsCount() {
        return conversationsCount;
    }

    public void setConversationsCount(int conversationsCount) {
        this.conversationsCount = conversationsCount;
    }

    /**
     * Independent of conversations.size(); setConversationsCount and setConversations each change
     * only their own field.
     */
    private int conversationsCount;

    private String feedId;


    private String resourceId;

    private String resourceType;

    /**
     * Starts empty, not null, unless setConversations passes null; getConversations returns this
     * same list, so adding to the result changes the feed.
     */
    private ArrayList<Conversation> conversations = new ArrayList<>();

    private boolean fullScreen = false;
    private boolean isLoadMore = false;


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

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(ArrayList<Conversation> conversations) {
        this.conversations = conversations;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public replyToData getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(replyToData replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * Null until setReplyTo is called, so callers of getReplyTo must handle null.
     */
    private replyToData replyTo = null;

    /**
     * These four optional targets all start null and change only through their setters.
     */
    private String commentID = null;
    private String fileID = null;
    private String fileName = null;
    private String subResourceType = null;

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSubResourceType() {
        return subResourceType;
    }

    public void setSubResourceType(String subResourceType) {
        this.subResourceType = subResourceType;
    }

    /**
     * Non-static inner class with two public fields; creating one outside Feed needs an enclosing
     * instance, as in feed.new replyToData().
     */
    public class replyToData {
        public String id;
        public String conversationId;
    }

}

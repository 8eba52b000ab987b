/*
 * Adds to the feed, resource and comment-text fields of PostCommentBase everything else a comment
 * submission sends as JSON: method, files, conversation uid, resource link, account, custom data,
 * state, origin and action. getHashMap is inherited, so the string-map form still carries only
 * feed_id, resource_id and comment_text, and the other fields reach the server only through Gson.
 * A second group of transient fields (edit and new Conversation, an annotation File, retry and
 * publishing flags) stays with the client object and is skipped by Gson by default.
 */
package com.synodor.android.model.post;

import com.synodor.android.emailIntegtration.model.EICustomDataModel;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.ResourceLink;
import com.synodor.android.model.file.File;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostComment extends PostCommentBase {

    /**
     * The two values that method is compared against; isUpdate checks only the second.
     */
    public final static String MEHTOD_ADD = "addComment";
    public final static String MEHTOD_UPDATE = "updateComment";

    /**
     * No default, so it stays null until setMethod is called, and isUpdate then returns false.
     */
    @SerializedName("method")
    private String method;

    @SerializedName("files")
    private List<File> files;

    @SerializedName("conversation_uid")
    private String conversationUid;

    @SerializedName("resource_link")
    private ResourceLink resourceLink;

    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("citem_uid")
    private String citemUid;

    /**
     * Boxed, so unlike the int fields it can stay null when unset.
     */
    @SerializedName("app_instance_id")
    private Integer appInstanceId;

    @SerializedName("url_to_resolve")
    private String urlToResolve;

    @SerializedName("collaboration_info")
    private CollaborationInfo collaborationInfo;
    @SerializedName("state")
    private String state;

    /**
     * Primitive, so it always has a value and starts false.
     */
    @SerializedName("user_dismissed_resolved_url")
    private boolean user_dismissed_resolved_url;

    @SerializedName("account_id")
    private String accountId;
    @SerializedName("custom_data")
    private EICustomDataModel custom_data;

    /**
     * Transient, so Gson skips both conversations by default and they exist only on the client
     * object.
     */
    private transient Conversation editConversation;
    private transient Conversation newConversation;

    /**
     * Starts at 0 and, as a primitive, always has a value to serialize.
     */
    @SerializedName("origin")
    private int origin = 0;
    @SerializedName("action")
    private String action;

    /**
     * Transient, so unlike the files list the annotation file is not part of the serialized body.
     */
    private transient File annotationFile;

    public File getAnnotationFile() {
        return annotationFile;
    }

    public void setAnnotationFile(File annotationFile) {
        this.annotationFile = annotationFile;
    }
    public boolean isRetryOnConnection() {
        return retryOnConnection;
    }

    public void setRetryOnConnection(boolean retryOnConnection) {
        this.retryOnConnection = retryOnConnection;
    }
    public boolean isPublising() {
        return isPublising;
    }

    public void setIsPublising(boolean isPublising) {
        this.isPublising = isPublising;
    }

    /**
     * Declared after their accessors, which Java allows; both start false and are transient, so
     * they never reach the JSON.
     */
    private transient boolean retryOnConnection = false;
    private transient boolean isPublising = false;



    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<File> getFiles() {
        return files;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up when the object is
     * serialized.
     */
    public void setFiles(List<File> files) {
        this.files = files;
    }

    public ResourceLink getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(ResourceLink resourceLink) {
        this.resourceLink = resourceLink;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getCitemUid() {
        return citemUid;
    }

    public void setCitemUid(String citemUid) {
        this.citemUid = citemUid;
    }

    public Integer getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(Integer appInstanceId) {
        this.appInstanceId = appInstanceId;
    }


    /**
     * Puts the constant on the left, so a null method gives false instead of a
     * NullPointerException; any other value, including MEHTOD_ADD, counts as not an update.
     */
    public boolean isUpdate() {
        return MEHTOD_UPDATE.equals(method);
    }

    public String getUrlToResolve() {
        return urlToResolve;
    }

    public void setUrlToResolve(String urlToResolve) {
        this.urlToResolve = urlToResolve;
    }

    public CollaborationInfo getCollaborationInfo() {
        return collaborationInfo;
    }

    public void setCollaborationInfo(CollaborationInfo collaborationInfo) {
        this.collaborationInfo = collaborationInfo;
    }

    public void setEditConversation(Conversation editConversation) {
        this.editConversation = editConversation;
    }

    public Conversation getEditConversation() {
        return editConversation;
    }

    public Conversation getNewConversation() {
        return newConversation;
    }

    public void setNewConversation(Conversation newConversation) {
        this.newConversation = newConversation;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public EICustomDataModel getCustom_data() {
        return custom_data;
    }

    public void setCustom_data(EICustomDataModel custom_data) {
        this.custom_data = custom_data;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public boolean isUser_dismissed_resolved_url() {
        return user_dismissed_resolved_url;
    }

    public void setUser_dismissed_resolved_url(boolean user_dismissed_resolved_url) {
        this.user_dismissed_resolved_url = user_dismissed_resolved_url;
    }
    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

/*
 * Holds the mutable context for posting a comment: identifiers for the conversation, feed,
 * resource, comment, file and note, plus reply target, type, state, action, origin, custom data
 * and attached files. Some string fields start as "" while others start as null (conversationID,
 * fileCreatedBy, fileType, noteTitle, noteCreatedBy, action, state). A caller that tests whether a
 * value is empty must therefore handle both cases. Fields without a private modifier are
 * package-private, so other classes in this package can read or write them without going through
 * the setters.
 */
package com.synodor.android.model;

import com.synodor.android.emailIntegtration.model.EICustomDataModel;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;

import java.util.ArrayList;
import java.util.List;

public class PostCommentData {

    String conversationID;
    /**
     * These identifier and type strings default to "" rather than null.
     */
    String feedID = "";
    String resourceID = "";
    String snippetData = "";
    String commentID = "";
    String fileID = "";
    String replyTo = "";
    String resourceType = "";
    String fileName = "";
    String subResourceType = "";
    String fileCreatedBy;
    String fileType;
    String noteTitle;
    String noteCreatedBy;
    /**
     * Defaults to false. It can be read through both getFocusState and isFocusState, which return
     * the same field.
     */
    boolean focusState;
    int fileVersion;
    /**
     * No initializer, so files is null until one of its setters runs. Two accessor pairs reach
     * this same field: getConversationFiles/setConversationFiles and getFiles/setFiles, so a write
     * through either pair is seen by both.
     */
    private List<File> files;
    private String action;
    private EICustomDataModel custom_data;
    private String state;
    /**
     * Defaults to 0 unless setOrigin supplies another value.
     */
    private int origin = 0;


    /**
     * Starts as an empty ArrayList. setOrignalFiles replaces the reference with the caller's list,
     * so later changes to that list are seen here, and passing null makes the getter return null.
     */
    List<ConvoFile> OrignalFiles = new ArrayList<ConvoFile>();

    public String getConversationID() {

        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public List<File> getConversationFiles() {
        return files;
    }

    public void setConversationFiles(List<File> files) {
        this.files = files;
    }

    public String getFeedID() {

        return feedID;
    }

    public void setFeedID(String feedID) {
        this.feedID = feedID;
    }

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public String getSnippetData() {
        return snippetData;
    }

    public void setSnippetData(String snippetData) {
        this.snippetData = snippetData;
    }

    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public boolean getFocusState() {
        return focusState;
    }

    public void setFocusState(boolean focusState) {
        this.focusState = focusState;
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

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteCreatedBy() {
        return noteCreatedBy;
    }

    public void setNoteCreatedBy(String noteCreatedBy) {
        this.noteCreatedBy = noteCreatedBy;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(int fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getFileCreatedBy() {
        return fileCreatedBy;
    }

    public void setFileCreatedBy(String fileCreatedBy) {
        this.fileCreatedBy = fileCreatedBy;
    }

    public boolean isFocusState() {
        return focusState;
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

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public List<ConvoFile> getOrignalFiles() {
        return OrignalFiles;
    }

    public void setOrignalFiles(List<ConvoFile> orignalFiles) {
        OrignalFiles = orignalFiles;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

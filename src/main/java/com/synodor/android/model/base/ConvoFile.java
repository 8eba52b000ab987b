package com.synodor.android.model.base;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.resource.feed.FeedItemFile;

/**
 * A file as the server reports it: the feed file fields plus its id and conversion status.
 */
public class ConvoFile extends FeedItemFile {
    @SerializedName("file_id")
    private String fileId;
    @SerializedName("status_message")
    private String statusMessage;
    @SerializedName("no_of_tries")
    private int noOfTries;
    @SerializedName("created_by")
    private String createdBy;

    public ConvoFile() {
        super();
    }

    public ConvoFile(FeedItemFile otherFile) {
        super(otherFile);
        if (otherFile instanceof ConvoFile) {
            ConvoFile other = (ConvoFile) otherFile;
            this.fileId = other.fileId;
            this.statusMessage = other.statusMessage;
            this.noOfTries = other.noOfTries;
            this.createdBy = other.createdBy;
        } else {
            this.fileId = otherFile.getId(); // a feed file is named by its file id
        }
    }

    public ConvoFile(String name, String type, String originalName, String thumbnailName, String fileNameId,
                     String previewName, String fileId, String status, String ver, String fileFormat) {
        setName(name);
        setType(type);
        setOriginalName(originalName);
        setThumbnailName(thumbnailName);
        setFileNameId(fileNameId);
        setPreviewName(previewName);
        this.fileId = fileId;
        setStatus(status);
        setVer(ver);
        if (fileFormat != null) {
            setFileFormat(fileFormat);
        }
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getNoOfTries() {
        return noOfTries;
    }

    public void setNoOfTries(int noOfTries) {
        this.noOfTries = noOfTries;
    }
}

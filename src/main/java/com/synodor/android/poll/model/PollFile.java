/*
 * Gson-mapped description of one poll file. Each of its six string fields is bound to a snake_case
 * JSON key by @SerializedName, so a Java field can be renamed without changing the JSON. The
 * fields are public and also have plain getters and setters, so both access styles reach the same
 * data.
 */
package com.synodor.android.poll.model;

import com.google.gson.annotations.SerializedName;

public  class PollFile {

    @SerializedName("name")
    public String name;
    /**
     * The size is kept as a string, as received, and is not parsed to a number here.
     */
    @SerializedName("size")
    public String size;
    /**
     * The file name id and the file id are separate keys and should not be treated as the same
     * value.
     */
    @SerializedName("file_name_id")
    public String fileNameId;
    @SerializedName("type")
    public String type;
    @SerializedName("file_upload_name")
    public String fileUploadName;
    @SerializedName("file_id")
    public String fileId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileNameId() {
        return fileNameId;
    }

    public void setFileNameId(String fileNameId) {
        this.fileNameId = fileNameId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileUploadName() {
        return fileUploadName;
    }

    public void setFileUploadName(String fileUploadName) {
        this.fileUploadName = fileUploadName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

}

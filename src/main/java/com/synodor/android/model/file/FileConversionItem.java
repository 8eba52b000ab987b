/*
 * Extends FileBase with the upload and conversion fields of a file (source, URL, app instance id,
 * conversation uid, available previews, upload name) and turns them into "file[...]" request
 * parameters through getHashMap. The no-arg constructor marks the file as a "LOCAL" source with an
 * empty upload name and URL. The copy constructor carries each field over and normalizes the voice
 * flag to 1 or 0.
 */
package com.synodor.android.model.file;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FileConversionItem extends FileBase {

    @SerializedName("file_source")
    private String fileSource;

    @SerializedName("file_url")
    private String file_url;

    @SerializedName("app_instance_id")
    private Integer appInstanceId;

    @SerializedName("conversation_uid")
    private String conversationUid;

    /**
     * Public, so subclasses can use it directly; getHashMap always sends it, even when it is 0.
     */
    @SerializedName("available_previews")
    public int available_previews;

    @SerializedName("file_upload_name")
    private String fileUploadName;

    public String getFileUploadName() {
        return fileUploadName;
    }

    public void setFileUploadName(String fileUploadName) {
        this.fileUploadName = fileUploadName;
    }

    public FileConversionItem() {
        fileUploadName = "";
        fileSource = "LOCAL";
        file_url = "";
    }

    public FileConversionItem(FileConversionItem fileConversionItem) {
        super(fileConversionItem);
        fileUploadName = fileConversionItem.getFileUploadName();
        fileSource = fileConversionItem.getFileSource();
        file_url = fileConversionItem.getFile_url();
        appInstanceId = fileConversionItem.getAppInstanceId();
        conversationUid = fileConversionItem.getConversationUid();
        available_previews = fileConversionItem.getAvailablePreviews();
        // Writing 1 or 0 rather than a Boolean makes the copy's is_voice an Integer, which
        // isIs_voice later reads through its int branch.
        if(fileConversionItem.isIs_voice())
            setIs_voice(1);
        else
            setIs_voice(0);
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public Integer getAppInstanceId() {
        return appInstanceId;
    }

    /**
     * Takes a primitive int, so once set, appInstanceId can't be put back to null through this
     * setter.
     */
    public void setAppInstanceId(int appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getConversationUid() {
        return conversationUid;
    }

    public void setConversationUid(String conversationUid) {
        this.conversationUid = conversationUid;
    }

    public int getAvailablePreviews() {
        return available_previews;
    }

    public void setAvailablePreviews(int available_previews) {
        this.available_previews = available_previews;
    }

    // Bit 0x100 of available_previews marks a converted preview
    public boolean isConvertedToSupportedFormat() {
        // For example, 0x101 & 0x100 equals 0x100 and gives true, while 0x0FF gives false.
        return (available_previews & 0x100) == 0x100;
    }

    /**
     * Builds on FileBase's empty map, adding string fields only when non-empty, size only when
     * positive and the app instance id only when non-null. getType, getItemId, getName,
     * getOriginalName and getFile_url must be non-null, since isEmpty is called on them.
     */
    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> hashMap = super.getHashMap();

        if (!getType().isEmpty())
            hashMap.put("file[type]", getType());

        if (!getItemId().isEmpty())
            hashMap.put("file[item_id]", getItemId());

        if (!getName().isEmpty())
            hashMap.put("file[name]", getName());
        if (!getName().isEmpty())
            hashMap.put("file[name]", getName());

        // The original name, not fileUploadName, is sent under the file[file_upload_name] key.
        if (!getOriginalName().isEmpty())
            hashMap.put("file[file_upload_name]", getOriginalName());

        if (getSize() > 0)
            hashMap.put("file[size]", Long.toString(getSize()));

        // Always sent, even when fileSource is null, since HashMap accepts null values.
        hashMap.put("file[file_source]", fileSource);

        if (!getFile_url().isEmpty())
            hashMap.put("file[file_url]", getFile_url());

        if (!TextUtils.isEmpty(conversationUid))
            hashMap.put("file[conversation_uid]", getConversationUid());

        if (appInstanceId != null)
            hashMap.put("file[app_instance_id]", "" + appInstanceId);

        hashMap.put("file[available_previews]", String.valueOf(getAvailablePreviews()));

        return hashMap;
    }
}

/*
 * Extends ConvoFile with client-side state for a file being picked, uploaded and converted: a
 * local URI, upload and conversion progress, retry and status-check counters, a thumbnail bitmap,
 * and markup and snippet data. Gson skips transient fields by default, so the counters, local
 * status, URI, bitmap and markup data live only in memory, while progress, URLs and format are
 * serialized. A file built from a URI gets a new file name id from IdsGenerator. updateMetaData
 * then fills format, name, type and original name from that URI, so the URI must be set before it
 * runs.
 */
package com.synodor.android.model.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.model.CropResult;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.IdsGenerator;

public class File extends ConvoFile {

    private static final String LOG_TAG = File.class.getName();

    /**
     * Changed only through the reset and increment methods below. Being transient, it starts again
     * at 0 whenever the object is rebuilt from JSON.
     */
    private transient int uploadRetryCount = 0;

    private float uploadProgress;

    /**
     * Transient like the retry counter, so the number of conversion checks is not carried across
     * serialization.
     */
    private transient int conversionStatusCheckCount = 0;

    private transient FileUploadManager.Status localStatus;

    private transient boolean isLocal;

    private transient Bitmap thumbnailImage;

    private float conversionProgress;

    private boolean isChat;

    private transient Uri localUri;

    private String thumbnailURL;

    private String fileURL;

    private String format;

    private boolean isProfilePic;

    private boolean ssd = false;

    private long orignalSize = 0;

    private long duration = 0;

    /**
     * A separate ConvoFile held beside this object's own inherited fields; nothing in this class
     * copies values between the two.
     */
    private ConvoFile convoFile;
    private long uploadedSize;

    private transient SnippetData snippetData;

    private transient boolean isFormFile = false;
    private transient CropResult markupData;
    private transient String resourceId;
    private String noteId;
    private String conversationId;
    private transient boolean isCameraImage;
    private transient boolean existingFile;
    private String localCacheUriString;

    public File() {

    }

    /**
     * Builds a file known only by its id; the inherited displayProperties field is passed back
     * through its own setter.
     */
    public File(String fileId){
        setFileId(fileId);
        setDisplayProperties(displayProperties);
    }

    public boolean isCameraImage() {
        return isCameraImage;
    }

    public void setCameraImage(boolean cameraImage) {
        isCameraImage = cameraImage;
    }

    public int getConversionStatusCheckCount() {
        return conversionStatusCheckCount;
    }

    public void setConversionStatusCheckCount(int conversionStatusCheckCount) {
        this.conversionStatusCheckCount = conversionStatusCheckCount;
    }

    public void resetUploadRetryCount() {
        uploadRetryCount = 0;
    }

    public void incUploadRetryCount() {
        uploadRetryCount++;
    }


    public int getUploadRetryCount() {
        return uploadRetryCount;
    }

    /**
     * Constructor for a locally picked file. It stores the URI and assigns a new file name id;
     * name, type and format stay unset until updateMetaData runs.
     */
    public File(Uri uri) {
        this.localUri = uri;
        updateFileNameId();
        this.isProfilePic = false;
        this.setChat(false);
    }

    /**
     * True when the file source is "url" in any letter case, for example "URL".
     */
    public boolean isUrlFile() {
        return getFileSource().equalsIgnoreCase("url");
    }

    /**
     * The base fields go through the inherited setters, and format is stored both in the local
     * field and through setFileFormat. conversionProgress starts at 0, and isChat and isProfilePic
     * start false, whatever the arguments are.
     */
    public File(String name, String type, String originalName, String thumbnailName, String fileNameId,
                String fileId, String thumbnailURL, String fileURL, String format, int size, int width, int height,
                float uploadProgress, FileUploadManager.Status localStatus, boolean isLocal, Bitmap thumbnailImage,
                int available_previews) {
        super.setName(name);
        super.setType(type);
        super.setOriginalName(originalName);
        super.setFileNameId(fileNameId);
        super.setSize(size);


        setThumbnailName(thumbnailName);
        setWidth(width);
        setHeight(height);

        setFileId(fileId);
        this.thumbnailURL = thumbnailURL;
        this.fileURL = fileURL;
        this.format = format;
        this.uploadProgress = uploadProgress;
        this.localStatus = localStatus;
        this.isLocal = isLocal;
        this.conversionProgress = 0f;
        this.isChat = false;
        this.isProfilePic = false;
        this.thumbnailImage = thumbnailImage;
        this.setFileFormat(format);

        this.available_previews = available_previews;
    }

    public long getUploadedSize() {
        return uploadedSize;
    }

    public void setUploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public ConvoFile getConvoFile() {
        return convoFile;
    }

    public void setConvoFile(ConvoFile conversionFile) {
        this.convoFile = conversionFile;
    }

    /**
     * Format is stored even when empty, but setFileFormat runs only for a non-empty value, so an
     * earlier file format survives a failed MIME lookup. The type lookup reads the format and name
     * just set, so the order matters. updateOriginalName comes last because it needs the new type.
     */
    public void updateMetaData(Context context) {
        String fileFormat = FileUtils.getURIMimeType(context, localUri);
        setFormat(fileFormat);

        if (!TextUtils.isEmpty(fileFormat))
            setFileFormat(fileFormat);
        setName(FileUtils.getURIName(context, localUri));
        setType(FileUtils.getURIType(context, localUri, getFormat(), getName()));
        updateOriginalName();
    }

    public void updateFileNameId() {
        setFileNameId(IdsGenerator.getGuid());
    }

    /**
     * For example, id "a1" and type "jpg" give "a1.jpg", or "a1-original.jpg" for a profile
     * picture.
     */
    public void updateOriginalName() {
        setOriginalName(getFileNameId() + (isProfilePic() ? "-original" : "") + "." + getType());
    }

    /**
     * Recomputes the original name from the new id so the two stay matched; calling
     * updateFileNameId alone would leave originalName built from the old id.
     */
    public void refreshData() {
        updateFileNameId();
        updateOriginalName();
    }

    public boolean isMarkupFile() {
        return markupData != null;
    }

    /**
     * && binds tighter than ||, so the empty check guards only the format test; a format such as
     * "image/jpeg" counts even when the base check says no.
     */
    public boolean isImageFile() {
        return super.isImage() || !TextUtils.isEmpty(format) && format.contains("image");
    }

    /**
     * A substring match, so a MIME format such as "image/png" qualifies.
     */
    public boolean isPNGFile() {
        return !TextUtils.isEmpty(format) && format.contains("png");
    }

    public boolean isChat() {
        return isChat;
    }

    public void setChat(boolean chat) {
        isChat = chat;
    }

    public Uri getUri() {
        return localUri;
    }

    public void setUri(Uri uri) {
        this.localUri = uri;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public float getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(float uploadProgress) {
        this.uploadProgress = uploadProgress;
    }


    public FileUploadManager.Status getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(FileUploadManager.Status localStatus) {
        this.localStatus = localStatus;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public Bitmap getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(Bitmap thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public float getConversionProgress() {
        return conversionProgress;
    }

    public void setConversionProgress(float conversionProgress) {
        this.conversionProgress = conversionProgress;
    }

    public boolean isProfilePic() {
        return isProfilePic;
    }

    public void setProfilePic(boolean profilePic) {
        isProfilePic = profilePic;
    }

    /**
     * A substring test on the local URI string for a fixed provider package; getUri must be
     * non-null here, or toString throws.
     */
    public boolean isBoxFile() {
        return getUri().toString().contains("com.box.android");
    }


    public String getLocalCacheUriString() {
        return localCacheUriString;
    }

    public void setLocalCacheUriString(String localCacheUriString) {
        this.localCacheUriString = localCacheUriString;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setMarkupData(CropResult markupData) {
        this.markupData = markupData;
    }

    public CropResult getMarkupData() {
        return markupData;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }


    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Both overrides read and write the available_previews field directly, the same field the full
     * constructor assigns.
     */
    @Override
    public int getAvailablePreviews() {
        return available_previews;
    }

    @Override
    public void setAvailablePreviews(int available_previews) {
        this.available_previews = available_previews;
    }

    public boolean isSsd() {
        return ssd;
    }

    public void setSsd(boolean ssd) {
        this.ssd = ssd;
    }

    public long getOrignalSize() {
        return orignalSize;
    }

    public void setOrignalSize(long orignalSize) {
        this.orignalSize = orignalSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isFormFile() {
        return isFormFile;
    }

    public void setFormFile(boolean formFile) {
        isFormFile = formFile;
    }

    /**
     * existingFile is transient, so after deserialization this returns false.
     */
    public boolean getExistingFile() {
        return existingFile;
    }

    public void setExistingFile(boolean existingFile) {
        this.existingFile = existingFile;
    }

}

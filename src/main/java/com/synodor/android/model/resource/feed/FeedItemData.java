/*
 * Holds the payload of one feed item as Gson maps it from JSON: attached files, thumbnail and text
 * strings, sequence numbers, a location, and poll and option fields. Most members are plain
 * accessors. The few with logic either turn stored flag values into booleans (showTitle,
 * getIs_acknowledge_post) or search the files list for an attachment by id (hasFile, getFile). The
 * class has an implicit no-argument constructor that Gson runs, so fields with initializers keep
 * those values when the JSON lacks their key.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.locationmodel.LocationModel;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class FeedItemData extends ConvoObject {

    /**
     * Starts as an empty list so hasFile and getFile can iterate at once. It stays non-null unless
     * setFiles replaces it with null.
     */
    @SerializedName("files")
    private List<FeedItemFile> files = new LinkedList<>();

    @SerializedName("thumbnailURL")
    private String thumbnailURL;

    @SerializedName("icon")
    private String icon;

    @SerializedName("userComment")
    private String userComment;

    @SerializedName("source")
    private String source;

    @SerializedName("data")
    private String data;

    /**
     * This is separate from ver below: version is an int read from the key "version", while ver is
     * a String read from the key "ver".
     */
    @SerializedName("version")
    private int version;

    @SerializedName("show_title")
    private String showTitle;

    @SerializedName("ver")
    private String ver;

    @SerializedName("chatType")
    private String chatType;

    /**
     * The int sequence fields read as 0 when their keys are absent, so 0 cannot be told apart from
     * a missing value.
     */
    @SerializedName("from_sequence_number")
    private int fromSequenceNumber;

    @SerializedName("to_sequence_number")
    private int toSequenceNumber;

    @SerializedName("sender_id")
    private String senderId;

    @SerializedName("seq_no")
    private int sequenceNo;

    @SerializedName("original_thumbnail_url")
    private String originalThumbnailUrl;

    /**
     * Boxed Integer, so an absent key leaves null, which stays distinct from an explicit 0.
     */
    @SerializedName("thumbnail_converted")
    private Integer thumbnailConverted;

    @SerializedName("location")
    private LocationModel location;

    @SerializedName("is_text_broken")
    private String isTextBroken;

    @SerializedName("total_votes")
    private String total_vote_count;

    @SerializedName("poll_type")
    private String poll_type;

    @SerializedName("msg_id")
    private String messageId;

    @SerializedName("note_type")
    private String noteType;

    @SerializedName("can_user_view_result")
    private String canUserViewResult;

    @SerializedName("poll_can_end")
    private String pollCanEnd;

    @SerializedName("poll_end_date")
    private String endDate;

    /**
     * Kept as the raw int from JSON; getIs_acknowledge_post turns it into a boolean.
     */
    @SerializedName("is_acknowledge_post")
    private int is_acknowledge_post;

    @SerializedName("options")
    private List<Option> options;

    /**
     * When the JSON omits these keys, enable_sharing stays 0 and ivl stays 2, because the
     * initializers run in the no-argument constructor before Gson fills the fields.
     */
    @SerializedName("enable_sharing")
    private int enable_sharing = 0;

    @SerializedName("ivl")
    private int ivl = 2;

    public String getCanUserViewResult() {
        return canUserViewResult;
    }

    public void setCanUserViewResult(String canUserViewResult) {
        this.canUserViewResult = canUserViewResult;
    }

    public String getPollCanEnd() {
        return pollCanEnd;
    }

    public void setPollCanEnd(String pollCanEnd) {
        this.pollCanEnd = pollCanEnd;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTotal_vote_count() {
        return total_vote_count;
    }

    public void setTotal_vote_count(String total_vote_count) {
        this.total_vote_count = total_vote_count;
    }

    public String getPoll_type() {
        return poll_type;
    }

    public void setPoll_type(String poll_type) {
        this.poll_type = poll_type;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public String getShowTitle() {
        return showTitle;
    }

    /**
     * Treats a missing flag as shown. null gives true and "1" gives true, but any other string,
     * such as "0" or "", gives false. The null check must stay first so that equals is never
     * called on null.
     */
    public boolean showTitle() {
        return showTitle == null || this.showTitle.equals("1");
    }

    /**
     * Scans the files in list order, comparing each file's getId with fileId, and stops at the
     * first match; an empty list gives false. Unlike getFile, it never looks at ConvoFile file
     * ids.
     */
    public boolean hasFile(String fileId) {
        for (FeedItemFile file : this.files) {
            if (file.getId().equals(fileId)) {
                return true;
            }
        }

        return false;
    }

    public String getIcon() {
        return icon;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getIsTextBroken() {
        return isTextBroken;
    }

    public void setIsTextBroken(String isTextBroken) {
        this.isTextBroken = isTextBroken;
    }

    public String getNoteType() {
        return noteType;
    }

    public void setNoteType(String noteType) {
        this.noteType = noteType;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public List<FeedItemFile> getFiles() {
        return files;
    }

    public void setFiles(List<FeedItemFile> files) {
        this.files = files;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public int getFromSequenceNumber() {
        return fromSequenceNumber;
    }

    public void setFromSequenceNumber(int fromSequenceNumber) {
        this.fromSequenceNumber = fromSequenceNumber;
    }

    public int getToSequenceNumber() {
        return toSequenceNumber;
    }

    public void setToSequenceNumber(int toSequenceNumber) {
        this.toSequenceNumber = toSequenceNumber;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public String getOriginalThumbnailUrl() {
        return originalThumbnailUrl;
    }

    public void setOriginalThumbnailUrl(String originalThumbnailUrl) {
        this.originalThumbnailUrl = originalThumbnailUrl;
    }

    /**
     * Returns the first file in list order that matches fileId. A file matches either by its
     * ConvoFile file id, which is checked first when the file is a ConvoFile, or by getId. It
     * returns null if nothing matches or the list is empty. Example: with files a (id "1") and b
     * (id "2") and fileId "2", a fails both tests and b is returned.
     */
    public FeedItemFile getFile(String fileId) {
        for (FeedItemFile file : this.files) {
            if (file instanceof ConvoFile) {
                if (((ConvoFile) file).getFileId().equals(fileId)) {
                    return file;
                }
            }

            if (file.getId().equals(fileId)) {
                return file;
            }
        }

        return null;
    }

    public Integer getThumbnailConverted() {
        return thumbnailConverted;
    }

    public void setThumbnailConverted(Integer thumbnailConverted) {
        this.thumbnailConverted = thumbnailConverted;
    }

    /**
     * Only the stored value 1 maps to true; 0, 2 or -1 all give false.
     */
    public boolean getIs_acknowledge_post() {
        return is_acknowledge_post == 1 ? true : false;
    }

    public void setIs_acknowledge_post(int is_acknowledge_post) {
        this.is_acknowledge_post = is_acknowledge_post;
    }

    public int getIvl() {
        return ivl;
    }

    public void setIvl(int ivl) {
        this.ivl = ivl;
    }

    public int getenable_sharing() {
        return enable_sharing;
    }

    public void setenable_sharing(int enable_sharing) {
        this.enable_sharing = enable_sharing;
    }
}

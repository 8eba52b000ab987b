/*
 * Request model for creating or updating a note, with poll, reminder, file and email fields on top
 * of PutItemBase. Files live in two lists: noteFiles, named "files" for Gson, and newFiles, which
 * is transient and so skipped by Gson. The two-argument setNoteFiles fills both lists, and
 * getFilesNoteTitle derives a fallback title from noteFiles. getHashMap sends only a subset of the
 * fields: the parent keys plus body, text-only flag, item id, the two boolean flags,
 * user_set_title and enable_sharing.
 */
package com.synodor.android.model.put;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.poll.model.PollOptions;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PutNote extends PutItemBase {
    @SerializedName("method")
    public String method;
    @SerializedName("type")
    public String type;
    /**
     * canUserViewResult and pollCanEnd are boxed and default to null, unlike the int fields below,
     * which default to 0.
     */
    @SerializedName("can_user_view_result")
    public Integer canUserViewResult;
    @SerializedName("poll_can_end")
    public Integer pollCanEnd;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("tags")
    public String tags;
    @SerializedName("options")
    public List<PollOptions> options = null;
    /**
     * A String here, unlike the int item id in PutLink; the empty default means no item_id key is
     * sent.
     */
    @SerializedName("item_id")
    private String itemId = "";
    @SerializedName("revision_no")
    private int revisionNo;
    @SerializedName("location")
    private LocationModel location;
    @SerializedName("permissions")
    private int permissions;
    @SerializedName("enable_sharing")
    private int enable_sharing = 1;
    @SerializedName("ivl")
    private int ivl = 2;
    /**
     * Kept only on the object and read through isDraftUpdated; getHashMap does not send it.
     */
    private boolean isDraftUpdated = false;
    @SerializedName("body")
    private String body = "";
    @SerializedName("is_text_only")
    private String isTextOnly = "";
    @SerializedName("convert_files")
    private boolean convertFiles = false;
    @SerializedName("cleanText")
    private boolean cleanText = false;
    /**
     * Starts as an empty list so that the two-argument setNoteFiles can append to it; if
     * setNoteFiles(List) replaces it with null, that append throws.
     */
    @SerializedName("files")
    private List<ConvoFile> noteFiles = new ArrayList<>();
    /**
     * transient keeps these files out of Gson output; the two-argument setNoteFiles also appends
     * them to noteFiles, which is serialized.
     */
    private transient List<File> newFiles = new ArrayList<>();
    @SerializedName("user_set_title")
    private int userSetTitle = 0; //user is setting note title
    /**
     * Package-private, like email_recipients_data, so classes in this package can read it directly
     * as well as through the getter.
     */
    @SerializedName("reminder_time")
    ReminderTime reminderTime;
    @SerializedName("origin")
    public int origin;
    @SerializedName("webhook_id")
    public String webhook_id;
    @SerializedName("email_recipients_data")
    String email_recipients_data;
    @SerializedName("is_acknowledge_post")
    public int is_acknowledge_post;


    public PutNote() {
        enable_sharing = 1;
    }

    public boolean isDraftUpdated() {
        return this.isDraftUpdated;
    }

    public void setDraftUpdated(boolean isDraftUpdated) {
        this.isDraftUpdated = isDraftUpdated;
    }

    public void setNoteFiles(List<ConvoFile> noteFiles) {
        this.noteFiles = noteFiles;
    }

    public void setNewFiles(List<File> newFiles) {
        this.newFiles = newFiles;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getCanUserViewResult() {
        return canUserViewResult;
    }

    public void setCanUserViewResult(Integer canUserViewResult) {
        this.canUserViewResult = canUserViewResult;
    }

    public Integer getPollCanEnd() {
        return pollCanEnd;
    }

    public void setPollCanEnd(Integer pollCanEnd) {
        this.pollCanEnd = pollCanEnd;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public List<PollOptions> getOptions() {
        return options;
    }

    public void setOptions(List<PollOptions> options) {
        this.options = options;
    }

    /**
     * Getter for revisionNo.
     *
     * @return The revisionNo
     */
    public int getRevisionNo() {
        return this.revisionNo;
    }

    /**
     * Setter for revisionNo.
     *
     * @param revisionNo The revisionNo
     */

    public void setRevisionNo(final int revisionNo) {
        this.revisionNo = revisionNo;
    }


    public LocationModel getLocation() {
        return this.location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }


    public String getBody() {
        return body;
    }

    public void setBody(final String body) {
        this.body = body;
    }


    public String getIsTextOnly() {
        return isTextOnly;
    }

    public void setIsTextOnly(final String isTextOnly) {
        this.isTextOnly = isTextOnly;
    }

    /**
     * Getter for itemId.
     *
     * @return The itemId.
     */
    public String getItemId() {
        return this.itemId;
    }

    /**
     * Setter for itemId.
     *
     * @param itemId The itemId.
     */
    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public boolean isConvertFiles() {
        return this.convertFiles;
    }

    public void setConvertFiles(final boolean convertFiles) {
        this.convertFiles = convertFiles;
    }

    /**
     * Getter for cleanText.
     *
     * @return The cleanText.
     */
    public boolean isCleanText() {
        return this.cleanText;
    }

    public void setCleanText(final boolean cleanText) {
        this.cleanText = cleanText;
    }

    public List<ConvoFile> getNoteFiles() {
        return noteFiles;
    }

    public List<File> getNewFiles() {
        return newFiles;
    }

    /**
     * Appends rather than replaces: newFiles first, then filesToCheck, so calling it twice
     * duplicates entries in noteFiles. A null argument is skipped, and a non-null newFiles also
     * replaces the newFiles field with that same list.
     */
    public void setNoteFiles(List<File> newFiles, List<ConvoFile> filesToCheck) {
        if (newFiles != null) {
            this.newFiles = newFiles;
            this.noteFiles.addAll(newFiles);
        }
        if (filesToCheck != null) {
            this.noteFiles.addAll(filesToCheck);
        }
    }

    /**
     * Counts images against other files with isImage and joins the counts with plural endings. For
     * example, two images and one file give "2 images, 1 file", one file alone gives "1 file", and
     * a null or empty list gives "Untitled note".
     */
    public String getFilesNoteTitle() {
        String convertedTitle;
        if (noteFiles != null && noteFiles.size() > 0) {
            int imageCount = 0;
            int fileCount = 0;
            for (ConvoFile file : noteFiles) {
                if (file.isImage()) {
                    imageCount++;
                } else {
                    fileCount++;
                }
            }
            // The comma appears only when both counts are positive, so a title with a single kind
            // never gets a stray separator.
            convertedTitle = (imageCount > 0 ? imageCount + " image" + (imageCount > 1 ? "s" : "") : "")
                    + ((imageCount > 0) && (fileCount > 0) ? ", " : "")
                    + (fileCount > 0 ? fileCount + " file" + (fileCount > 1 ? "s" : "") : "");
        } else {
            convertedTitle = "Untitled note";
        }
        return convertedTitle;
    }

    public int getUserSetTitle() {
        return userSetTitle;
    }

    public void setUserSetTitle(int userSetTitle) {
        this.userSetTitle = userSetTitle;
    }

    @Override
    public Map<String, String> getHashMap() {
        // Starts from the parent map. body, isTextOnly and itemId each use an empty string to mean
        // "omit", so none of them may be null when this runs.
        Map<String, String> hashMap = super.getHashMap();
        //set note specific implementation of hashMap
        if (!body.isEmpty())
            hashMap.put("body", body);

        if (!isTextOnly.isEmpty())
            hashMap.put("is_text_only", isTextOnly);

        if (!itemId.isEmpty())
            hashMap.put("item_id", itemId);

        // Booleans go out as "true" or "false", and userSetTitle and enable_sharing as decimal
        // text, on every call. Type, method, options, location, permissions, revision number, ivl,
        // reminder time and the other poll and email fields are not added to this map.
        hashMap.put("convert_files", Boolean.toString(convertFiles));
        hashMap.put("cleanText", Boolean.toString(cleanText));
        hashMap.put("user_set_title", Integer.toString(userSetTitle));
        hashMap.put("enable_sharing", String.valueOf(enable_sharing));
        return hashMap;
    }


    /**
     * Autoboxes the int field, so the result is never null.
     */
    public Integer getIs_acknowledge_post() {
        return is_acknowledge_post;
    }

    /**
     * Unboxes its argument, so passing null throws NullPointerException; an int argument selects
     * the overload below instead.
     */
    public void setIs_acknowledge_post(Integer is_acknowledge_post) {
        this.is_acknowledge_post = is_acknowledge_post;
    }

    public void setIs_acknowledge_post(int is_acknowledge_post) {
        this.is_acknowledge_post = is_acknowledge_post;
    }

    public ReminderTime getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(ReminderTime reminderTime) {
        this.reminderTime = reminderTime;
    }

    public int getIvl() {
        return ivl;
    }

    public void setIvl(int ivl) {
        this.ivl = ivl;
    }

    public String getWebhook_id() {
        return webhook_id;
    }

    public void setWebhook_id(String webhook_id) {
        this.webhook_id = webhook_id;
    }

    public int getOrigin() {
        return origin;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public String getEmail_recipients_data() {
        return email_recipients_data;
    }

    public void setEmail_recipients_data(String email_recipients_data) {
        this.email_recipients_data = email_recipients_data;
    }

    public int getEnable_sharing() {
        return enable_sharing;
    }

    public void setEnable_sharing(int enable_sharing) {
        this.enable_sharing = enable_sharing;
    }
}

/*
 * Request body for creating a poll. Most fields carry @SerializedName keys, while newFiles and
 * textOptions have no annotation. The file list starts empty in the constructor and only grows
 * through setFiles. Mappings and options start null until they are set.
 */
package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PollRequestModel extends ConvoObject {
    @SerializedName("method")
    public String method;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public String type;
    /**
     * Integer is used instead of int, so an unset flag stays null and Gson's default settings
     * leave it out of the JSON instead of sending 0. pollCanEnd and permissions below follow the
     * same rule.
     */
    @SerializedName("can_user_view_result")
    public Integer canUserViewResult;
    @SerializedName("poll_can_end")
    public Integer pollCanEnd;
    @SerializedName("end_date")
    public String endDate;
    @SerializedName("permissions")
    public Integer permissions;
    @SerializedName("item_id")
    public String itemId;
    @SerializedName("tags")
    public String tags;
    /**
     * This field starts as null here, but the constructor replaces it with an empty list, and
     * setFiles relies on that.
     */
    @SerializedName("files")
    public List<ConvoFile> files = null;
    /**
     * Holds the last list passed to setFiles, whose elements are also appended to files.
     */
    public List<File> newFiles;
    @SerializedName("location")
    public LocationModel location;
    @SerializedName("mappings")
    public List<PollMapping> mappings = null;
    @SerializedName("options")
    public List<PollOptions> options = null;
    /**
     * This field has no accessor in this class, so it is read and written through the public
     * field.
     */
    public List<String> textOptions = null;


    /**
     * files must be non-null before any setFiles call, because setFiles calls addAll on it.
     */
    public PollRequestModel() {
        files=new ArrayList<>();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public Integer getPermissions() {
        return permissions;
    }

    public void setPermissions(Integer permissions) {
        this.permissions = permissions;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public List<ConvoFile> getFiles() {
        return files;
    }

    /**
     * Appends instead of replacing. Two calls with lists of 2 and 3 files leave files with 5
     * entries, while newFiles holds only the last 3. A null argument changes nothing. Adding
     * List<File> into List<ConvoFile> compiles only because File is a ConvoFile subtype.
     */
    public void setFiles(List<File> files) {
        if(files!=null){
            this.newFiles = files;
            this.files.addAll(this.newFiles);
        }

    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public List<PollMapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<PollMapping> mappings) {
        this.mappings = mappings;
    }

    public List<PollOptions> getOptions() {
        return options;
    }

    /**
     * The setter takes only ArrayList, although the field and the getter are declared as List.
     */
    public void setOptions(ArrayList<PollOptions> options) {
        this.options = options;
    }

}

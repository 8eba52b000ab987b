/*
 * Detailed view of a feed item, built either by Gson from JSON or by copying a FeedItem, on top of
 * the metadata and permission logic of FeedBase. The copying constructor lets FeedBase copy the
 * shared fields first, then fills text, id, edit, title, type, location and show-title fields,
 * substituting "" or "1" where the source has nothing. Accessors derive display decisions from
 * these fields: which text to show, whether the title shows, whether the item was edited or is
 * inaccessible.
 */
package com.synodor.android.model.resource;

import android.text.TextUtils;

import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.resource.feed.FeedBase;
import com.synodor.android.model.resource.feed.FeedItem;
import com.google.gson.annotations.SerializedName;

import org.jsoup.helper.StringUtil;

public class ItemDetail extends FeedBase {

    /**
     * Stored as an int flag; getIs_acknowledge_post turns it into a boolean that is true only for
     * exactly 1, so 2 or -1 read as false.
     */
    @SerializedName("is_acknowledge_post")
    private int is_acknowledge_post=0;

    @SerializedName("location")
    private LocationModel location;

    public boolean getIs_acknowledge_post() {
        if (is_acknowledge_post == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setIs_acknowledge_post(int is_acknowledge_post) {
        this.is_acknowledge_post = is_acknowledge_post;
    }

    @SerializedName("integration_details")
    private IntegrationDetails integration_details;
    public IntegrationDetails getIntegration_details() {
        return integration_details;
    }

    public void setIntegration_details(IntegrationDetails integration_details) {
        this.integration_details = integration_details;
    }

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }



    /**
     * Starts each string field empty rather than null and show_title at "1", so showTitle() is
     * true and getDetailedText() returns "" for a blank item.
     */
    public ItemDetail() {
        complete_text = "";
        item_id = "";
        last_edit_by = "";
        last_edit_date = "";
        preview_text = "";
        title = "";
        type = "";
        show_title="1";
    }

    /**
     * super(feedResource) copies the FeedBase fields first; complete_text and preview_text both
     * come from getDetails(), so getDetailedText() yields that same text.
     */
    public ItemDetail(FeedItem feedResource) {
        super(feedResource);

        deletable = feedResource.isDeletable();
        complete_text = feedResource.getDetails();
        item_id = feedResource.getResourceId();
        last_edit_by = feedResource.getUpdatedBy();
        last_edit_date = feedResource.getLastModifiedDate();
        preview_text = feedResource.getDetails();
        if(feedResource!=null && feedResource.getData() != null && feedResource.getData().getLocation()!=null){
            location = feedResource.getData().getLocation();
        }
        // Title is the first hierarchy entry's title; a null or empty hierarchy, or a null first
        // title, gives "".
        title = (feedResource.getHierarchy() != null && feedResource.getHierarchy().size() > 0
                && feedResource.getHierarchy().get(0).getTitle() != null) ? feedResource.getHierarchy().get(0).getTitle() : "";
        type = feedResource.getResourceType();
        // Falls back to "1" when data is null or its show-title value is null or empty.
        show_title = feedResource.getData() != null && !TextUtils.isEmpty(feedResource.getData().getShowTitle()) ? feedResource.getData().getShowTitle() : "1";
    }

    @SerializedName("complete_text")
    private String complete_text;

    @SerializedName("item_id")
    private String item_id;

    @SerializedName("last_edit_by")
    private String last_edit_by;

    @SerializedName("last_edit_date")
    private String last_edit_date;

    @SerializedName("preview_text")
    private String preview_text;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("show_title")
    private String show_title;

    public String getCompleteText() {
        return complete_text;
    }

    public void setCompleteText(String complete_text) {
        this.complete_text = complete_text;
    }

    public String getItemId() {
        return item_id;
    }

    public void setItemId(String item_id) {
        this.item_id = item_id;
    }

    public String getLastEditBy() {
        return last_edit_by;
    }

    public void setLastEditBy(String last_edit_by) {
        this.last_edit_by = last_edit_by;
    }

    public String getLastEditDate() {
        return last_edit_date;
    }

    public void setLastEditDate(String last_edit_date) {
        this.last_edit_date = last_edit_date;
    }

    public String getPreviewText() {
        return preview_text;
    }

    public void setPreviewText(String preview_text) {
        this.preview_text = preview_text;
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


    /**
     * Uses the preview only when the full text is null or empty; e.g. complete_text "" and
     * preview_text "abc" returns "abc".
     */
    public String getDetailedText() {
        if (complete_text != null && !complete_text.isEmpty())
            return getCompleteText();
        else
            return getPreviewText();
    }

    /**
     * Each step ANDs one more emptiness check, so the result is true only when created_by, title,
     * complete_text and preview_text are all null or empty; any one non-empty value makes it
     * false.
     */
    public boolean isInAccessible() {
        boolean isIdNull = (getCreatedBy() == null || getCreatedBy().isEmpty());
        boolean isAuthorLock = isIdNull && (title == null || title.isEmpty());
        boolean isCreatorLock = isAuthorLock && (complete_text == null || complete_text.isEmpty());
        return isCreatorLock && (preview_text == null || preview_text.isEmpty());
    }

    public String getShowTitle() {
        return show_title;
    }

    public void setShowTitle(String show_title) {
        this.show_title = show_title;
    }

    /**
     * Null or "1" shows the title; any other value, including "0" or "", hides it.
     */
    public boolean showTitle() {
        return (show_title == null) || show_title.equals("1");
    }

    @SerializedName("deletable")
    private boolean deletable = false;

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @SerializedName("notification_settings")
    private int notification_settings;

    public int getNotification_settings() {
        return notification_settings;
    }

    public void setNotification_settings(int notification_settings) {
        this.notification_settings = notification_settings;
    }

    @SerializedName("ivl")
    private int ivl = 2;

    public int getIvl() {
        return ivl;
    }

    public void setIvl(int ivl) {
        this.ivl = ivl;
    }

    /**
     * Edited means editor and edit date are both non-blank (jsoup's isBlank treats null, empty and
     * whitespace-only as blank) and the edit date string differs from the created date; identical
     * strings give false.
     */
    public boolean isEdited() {
        return (!StringUtil.isBlank(this.getLastEditBy()) && !StringUtil.isBlank(this.getLastEditDate())
                && !this.getLastEditDate().equals(this.getCreatedDate()));
    }
}

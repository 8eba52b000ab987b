/*
 * Request model for sharing a link, adding location, permissions, comment, URL and image fields to
 * PutItemBase. setLinkProperty copies the title and first image from a link summary. getHashMap
 * extends the parent map and uses empty strings and zero as "leave out" markers.
 */
package com.synodor.android.model.put;

import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.util.JSONParserUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PutLink extends PutItemBase {
    @SerializedName("location")
    private LocationModel location;
    @SerializedName("permissions")
    private int permissions;
    @SerializedName("comment")
    private PostComment comment = null;
    @SerializedName("item_id")
    private int itemId;
    /**
     * Defaults to "shareLink", which getHashMap sends as the method entry whenever it is
     * non-empty.
     */
    private String method = "shareLink";
    @SerializedName("url")
    private String url = "";
    @SerializedName("image_url")
    private String image_url = "";
    @SerializedName("enable_sharing")
    private int enable_sharing = 1;

    public PutLink() {
        super();
    }

    /**
     * Takes the first image URL, or "" when the list is null or empty; an empty image_url is later
     * left out of the map. The first element is cast to String, so a list holding another type
     * throws ClassCastException.
     */
    public void setLinkProperty(LinkSummaryResponse linkSummaryResponse) {
        setTitle(linkSummaryResponse.getTitle());
        List<?> imagesUrls = linkSummaryResponse.getImagesUrls();
        int count = imagesUrls != null ? imagesUrls.size() : 0;
        setImage(count > 0 ? (String) imagesUrls.get(0) : "");
    }


    public LocationModel getLocation() {
        return location;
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

    public PostComment getComment() {
        return comment;
    }

    public void setComment(PostComment comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image_url;
    }

    public void setImage(String image) {
        this.image_url = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public Map<String, String> getHashMap() {
        // Starts from the parent map, so draft, mappings, recordUIA and title are already in place
        // before the link keys are added.
        Map<String, String> hashMap = super.getHashMap();
        //set link specific implementation of hashMap
        if (comment != null)
            hashMap.put("comment", JSONParserUtils.toJSON(comment));
        // url and image_url are checked with isEmpty, so they must not be null; after setUrl(null)
        // or setImage(null) this method throws.
        if (!method.isEmpty())
            hashMap.put("method", method);
        if (!url.isEmpty())
            hashMap.put("url", url);
        if (!image_url.isEmpty())
            hashMap.put("image_url", image_url);
        if (!url.isEmpty())
            hashMap.put("url", url);
        // Zero stands for "no item id", so an item id of 0 is never sent.
        if (itemId != 0)
            hashMap.put("item_id", String.valueOf(itemId));

        // permissions and enable_sharing are sent on every call, as "0" and "1" on a fresh object.
        hashMap.put("permissions", Integer.toString(permissions));
        hashMap.put("enable_sharing", String.valueOf(enable_sharing));
        return hashMap;
    }

    public int getEnable_sharing() {
        return enable_sharing;
    }

    public void setEnable_sharing(int enable_sharing) {
        this.enable_sharing = enable_sharing;
    }
}

/*
 * Detail model of a shared link item. It can be filled by Gson through the no-args constructor or
 * built from a FeedItem. Both paths leave every string field non-null, using an empty string
 * wherever no value exists.
 */
package com.synodor.android.model.resource.link;

import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.util.ResourceUtils;
import com.google.gson.annotations.SerializedName;

public class LinkItemDetail extends ItemDetail {

    @SerializedName("data")
    private String data;
    @SerializedName("icon")
    private String icon;
    @SerializedName("last_comment")
    private String lastComment;
    @SerializedName("preview_image")
    private String previewImage;
    @SerializedName("source")
    private String source;

    /**
     * No args constructor for use in serialization
     *
     */
    public LinkItemDetail() {
        data = "";
        icon = "";
        lastComment = "";
        previewImage = "";
        source = "";
        // Sets the link type constant; the FeedItem constructor makes no such call of its own.
        this.setType(ResourceUtils.TYPE_LINK);
    }

    public LinkItemDetail(FeedItem feeditem) {
        // feeditem must be non-null, as getData is called on it below.
        super(feeditem);
        // data is never copied from the FeedItem; it always starts empty here.
        this.data = "";
        if (feeditem.getData() != null) {
            // Each field copies its source or falls back to "": icon from getIcon, lastComment
            // from getUserComment, previewImage from getThumbnailURL and source from getSource.
            // For example a null thumbnail URL gives previewImage "".
            this.icon = feeditem.getData().getIcon() != null ? feeditem.getData().getIcon() : "";
            this.lastComment = feeditem.getData().getUserComment() != null ? feeditem.getData().getUserComment() : "";
            this.previewImage = feeditem.getData().getThumbnailURL() != null ? feeditem.getData().getThumbnailURL() : "";
            this.source = feeditem.getData().getSource() != null ? feeditem.getData().getSource() : "";
        } else {
            this.icon = "";
            this.lastComment = "";
            this.previewImage = "";
            this.source = "";
        }
    }


    /**
     *
     * @return
     * The data
     */
    public String getData() {
        return data;
    }

    /**
     *
     * @param data
     * The data
     */
    public void setData(String data) {
        // Unlike the constructors, setters store null as given, so the no-null guarantee holds
        // only until a setter is called with null.
        this.data = data;
    }

    /**
     *
     * @return
     * The icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     *
     * @param icon
     * The icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     *
     * @return
     * The lastComment
     */
    public String getLastComment() {
        return lastComment;
    }

    /**
     *
     * @param lastComment
     * The last_comment
     */
    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

    /**
     *
     * @return
     * The previewImage
     */
    public String getPreviewImage() {
        return previewImage;
    }

    /**
     *
     * @param previewImage
     * The preview_image
     */
    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    /**
     *
     * @return
     * The source
     */
    public String getSource() {
        return source;
    }

    /**
     *
     * @param source
     * The source
     */
    public void setSource(String source) {
        this.source = source;
    }

}

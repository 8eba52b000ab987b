package com.synodor.android.model.resource.link;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;
import java.util.List;

/**
 * A web page's summary for a link post: title, text, favicon and images.
 */
public class LinkSummaryResponse extends ConvoResponseBase {
    @SerializedName("title")
    private String title;
    @SerializedName("preview_text")
    private String previewText;
    @SerializedName("favicon_url")
    private String faviconUrl;
    @SerializedName("images")
    private List<String> imagesUrls;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public List<String> getImagesUrls() {
        return imagesUrls;
    }

    public void setImagesUrls(List<String> imagesUrls) {
        this.imagesUrls = imagesUrls;
    }
}

/*
 * Describes a resolved web link read from JSON with Gson: item id, title, preview text and image,
 * source, icon, and original and converted favicon and thumbnail addresses. Only getSourceTrimmed
 * does any work: it derives a lowercase host-like form of source and caches it in a transient
 * field, which Gson neither reads nor writes. setSource clears that cache, so the next call
 * recomputes it from the new value.
 */
package com.synodor.android.model.comments;

import android.text.TextUtils;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ResolvedLink extends ConvoObject {

    @SerializedName("item_id")
    private String itemId;
    @SerializedName("original_thumbnail_url")
    private String originalThumbnailUrl;
    @SerializedName("preview_text")
    private String previewText;
    @SerializedName("source")
    private String source;
    @SerializedName("title")
    private String title;
    @SerializedName("original_favicon_url")
    private String originalFaviconUrl;
    @SerializedName("favicon_converted")
    private String faviconConverted;
    @SerializedName("thumbnail_converted")
    private String thumbnailConverted;
    @SerializedName("preview_image")
    private String previewImage;

    @SerializedName("icon")
    private String icon;

    /**
     * Cache for getSourceTrimmed. It stays null when source is null or empty, so those cases are
     * recomputed on every call.
     */
    private transient String sourceTrimmed;



    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOriginalThumbnailUrl() {
        return originalThumbnailUrl;
    }

    public void setOriginalThumbnailUrl(String originalThumbnailUrl) {
        this.originalThumbnailUrl = originalThumbnailUrl;
    }

    public String getPreviewText() {
        return previewText;
    }

    public void setPreviewText(String previewText) {
        this.previewText = previewText;
    }

    public String getSource() {
        return source;
    }

    /*
    This is the source with http/ https and the www cut off.
     */
    public String getSourceTrimmed(){
        if (sourceTrimmed == null){
            if (!TextUtils.isEmpty(source)){
                String trimmed = source;
                if (trimmed.contains("//")){
                    String checkVal = source;
                    String[] splits = checkVal.split("//", 2);
                    trimmed = splits[1];
                }

                if (trimmed.startsWith("www.")){
                    String checkVal = trimmed;
                    String[] splits = checkVal.split("www\\.", 2);
                    if (splits.length > 1)
                        sourceTrimmed = splits[1];
                } else {
                    sourceTrimmed = trimmed;
                }
                // ensure source is lowercase
                if (sourceTrimmed != null){
                    // Only the text before the first "/" is kept and then lowered, so
                    // "Example.com/a" ends as "example.com" and is cached.
                    sourceTrimmed = sourceTrimmed.split("/")[0].toLowerCase();
                }
            }
        }
        return sourceTrimmed;
    }

    public void setSource(String source) {
        this.source = source;
        // Resetting the cache keeps getSourceTrimmed in step with the new source.
        this.sourceTrimmed = null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalFaviconUrl() {
        return originalFaviconUrl;
    }

    public void setOriginalFaviconUrl(String originalFaviconUrl) {
        this.originalFaviconUrl = originalFaviconUrl;
    }

    public String getFaviconConverted() {
        return faviconConverted;
    }

    public void setFaviconConverted(String faviconConverted) {
        this.faviconConverted = faviconConverted;
    }

    public String getThumbnailConverted() {
        return thumbnailConverted;
    }

    public void setThumbnailConverted(String thumbnailConverted) {
        this.thumbnailConverted = thumbnailConverted;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}

package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;

/**
 * An image shown in the gallery: its full and thumbnail urls and display sizes.
 */
public class GalleryImageFile extends ConvoObject {
    private transient String nameUrl;
    private transient String thumbUrl;
    private transient String type;
    private transient String fileId;
    private transient boolean hideSpinner;
    private transient int width;
    private transient int height;
    private transient int thumbWidth;
    private transient int thumbHeight;
    private transient boolean isLargeImage;
    private transient int[] initialState;

    public GalleryImageFile(String nameUrl, String thumbUrl, String type, String fileId, boolean hideSpinner) {
        this.nameUrl = nameUrl;
        this.thumbUrl = thumbUrl;
        this.type = type;
        this.fileId = fileId;
        this.hideSpinner = hideSpinner;
    }

    public boolean isGif() {
        return type != null && type.toLowerCase().contains("gif");
    }

    public String getNameUrl() {
        return nameUrl;
    }

    public void setNameUrl(String nameUrl) {
        this.nameUrl = nameUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isHideSpinner() {
        return hideSpinner;
    }

    public void setHideSpinner(boolean hideSpinner) {
        this.hideSpinner = hideSpinner;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public boolean isLargeImage() {
        return isLargeImage;
    }

    public void setIsLargeImage(boolean isLargeImage) {
        this.isLargeImage = isLargeImage;
    }

    public int[] getInitialState() {
        return initialState;
    }

    public void setInitialState(int[] initialState) {
        this.initialState = initialState;
    }
}

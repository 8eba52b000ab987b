/*
 * Carries the payload of an image snippet as Gson maps it from JSON: the source file and page, the
 * bitmap size and scale, the pixel data as a string, a list of items drawn on it, and the playback
 * time and video size for video sources. Each field has its own SerializedName key. The accessors
 * only read or replace single fields, so any rule about which fields belong together has to be
 * kept by the code that builds or reads these objects.
 */
package com.synodor.android.model.comments.snippet;

import com.synodor.android.model.SelectionRect;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

/**
 * Image Based snippet class
 */
public class SnippetImage extends SnippetBase {

    @SerializedName("fileId")
    private int fileId;

    @SerializedName("fileName")
    private String fileName;

    @SerializedName("pixels")
    private String pixels;

    @SerializedName("scale")
    private double scale;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    @SerializedName("width")
    private int width;

    @SerializedName("pagename")
    private String pagename;

    @SerializedName("height")
    private int height;

    @SerializedName("isJPG")
    private boolean isJPG;

    /**
     * This field is public and starts as an empty LinkedList, so getItems returns a live list that
     * callers can add to directly. setItems stores the caller's list itself rather than a copy, so
     * later changes to that list show up here.
     */
    @SerializedName("_items")
    public List<SnippetDataItem> items = new LinkedList<>();

    @SerializedName("pageNo")
    private int pageNo;

    @SerializedName("snippetId")
    private String snippetId;

    @SerializedName("currentTimeString")
    private String currentTimeString;

    /**
     * forVideo and currentTime are boxed, so they stay null when the JSON leaves them out and a
     * missing value can be told apart from zero. The primitive int and double fields fall back to
     * 0 instead.
     */
    @SerializedName("forVideo")
    private Integer forVideo;

    @SerializedName("currentTime")
    private Double currentTime;

    /**
     * selectionRect and rect map to two separate JSON keys of the same type. Each getter returns
     * only its own field, and neither one falls back to the other.
     */
    @SerializedName("selectionRect")
    private SelectionRect selectionRect;

    @SerializedName("rect")
    private SelectionRect rect;

    @SerializedName("videoWidth")
    private int videoWidth;

    @SerializedName("videoHeight")
    private int videoHeight;

    /**
     * Only a setter exists for version. Gson still writes the stored value when this object is
     * serialized.
     */
    @SerializedName("version")
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }


    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPagename() {
        return pagename;
    }

    public void setPagename(String pagename) {
        this.pagename = pagename;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isJPG() {
        return isJPG;
    }

    /**
     * The setter is setJPG and the getter is isJPG, which matches the isJPG JSON key. The flag
     * defaults to false.
     */
    public void setJPG(boolean JPG) {
        isJPG = JPG;
    }

    public String getPixels() {
        return pixels;
    }

    public void setPixels(String pixels) {
        this.pixels = pixels;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public List<SnippetDataItem> getItems() {
        return items;
    }

    public void setItems(List<SnippetDataItem> items) {
        this.items = items;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getSnippetId() {
        return snippetId;
    }

    public void setSnippetId(String snippetId) {
        this.snippetId = snippetId;
    }

    public String getCurrentTimeString() {
        return currentTimeString;
    }

    public void setCurrentTimeString(String currentTimeString) {
        this.currentTimeString = currentTimeString;
    }

    public Integer getForVideo() {
        return forVideo;
    }

    public void setForVideo(Integer forVideo) {
        this.forVideo = forVideo;
    }

    public Double getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Double currentTime) {
        this.currentTime = currentTime;
    }

    public SelectionRect getSelectionRect() {
        return selectionRect;
    }

    public void setSelectionRect(SelectionRect selectionRect) {
        this.selectionRect = selectionRect;
    }

    public SelectionRect getRect() {
        return rect;
    }

    public void setRect(SelectionRect rect) {
        this.rect = rect;
    }
}

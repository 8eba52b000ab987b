/*
 * One image rendition with every attribute kept as text; the String getters return the raw values
 * (width and height fall back to "0" when null) and the Int getters parse them.
 */
package com.synodor.android.model.giphy;

public class GiphyResponseDataItemImage {
    private String url;
    private String width;
    private String height;
    private String size;
    private String frames;

    public GiphyResponseDataItemImage() {
        width = "0";
        height = "0";
    }

    public String getUrl() {
        return url;
    }

    public String getWidth() {
        return width == null ? "0" : width;
    }

    /**
     * Parses the field itself, so a null or non-numeric value throws NumberFormatException instead
     * of getting getWidth's "0" fallback.
     */
    public int getWidthInt() {
        return Integer.parseInt(width);
    }

    public String getHeight() {
        return height == null ? "0" : height;
    }

    public int getHeightInt() {
        return Integer.parseInt(height);
    }

    public String getSize() {
        return size;
    }

    public int getSizeInt() {
        return Integer.parseInt(size);
    }

    public String getFrames() {
        return frames;
    }

    public int getFramesInt() {
        return Integer.parseInt(frames);
    }
}

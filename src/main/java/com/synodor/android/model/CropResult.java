/*
 * Carries the outcome of a crop as plain mutable state: the cropped file's Uri, selection
 * rectangles, whether it targets video, the video size, a playback position and a list of drawing
 * tools. Nothing here validates or derives one field from another. Unset ints read 0, forVideo
 * reads false, and object fields read null.
 */
package com.synodor.android.model;

import android.net.Uri;

import com.synodor.android.ui.snippettools.DrawingTool;

import java.util.List;

public class CropResult {
    private Uri croppedFileUri;
    /**
     * selectionRect and rect are two independent SelectionRect slots with separate accessor pairs.
     * Setting one never changes the other.
     */
    private SelectionRect selectionRect;
    private boolean forVideo;
    private SelectionRect rect;
    private int videoWidth;
    private int videoHeight;
    /**
     * currentTime and currentTimeString are stored separately, with no conversion between them, so
     * the caller must keep the two in agreement.
     */
    private double currentTime;
    private String currentTimeString;
    private List<DrawingTool> drawingTools;

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public Uri getCroppedFileUri() {
        return croppedFileUri;
    }

    public void setCroppedFileUri(Uri croppedFileUri) {
        this.croppedFileUri = croppedFileUri;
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

    public boolean isForVideo() {
        return forVideo;
    }

    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(double currentTime) {
        this.currentTime = currentTime;
    }

    public String getCurrentTimeString() {
        return currentTimeString;
    }

    public void setCurrentTimeString(String currentTimeString) {
        this.currentTimeString = currentTimeString;
    }

    public List<DrawingTool> getDrawingTools() {
        return drawingTools;
    }

    /**
     * Stores the caller's list reference itself. Later changes to that list show through
     * getDrawingTools.
     */
    public void setDrawingTools(List<DrawingTool> drawingTools) {
        this.drawingTools = drawingTools;
    }
}

/*
 * Asks the server to generate a thumbnail for an uploaded file, with its name, size, crop scale
 * and crop rectangle, which Gson writes under snake_case keys. The constructor picks the method
 * name from fromProfile and creates the rectangle, and setCrop_selection_rect then fills that
 * rectangle in place.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.Rectangle;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ThumbnailGenerationRequest extends ConvoObject {

    @SerializedName("method")
    private String method;

    @SerializedName("request_id")
    private String requestId;

    @SerializedName("file_name_with_extension")
    private String fileNameWithExtension;

    /**
     * The size and crop scale are held as strings, so callers must format any number before
     * setting them.
     */
    @SerializedName("file_size")
    private String fileSize;

    @SerializedName("crop_scale")
    private String cropScale;

    @SerializedName("crop_selection_rect")
    private Rectangle cropSelectionRect;

    public ThumbnailGenerationRequest(boolean fromProfile) {
        // Chooses the profile variant when true. For example, true gives
        // "submitThumbnailGenerationRequestForUserProfileImage" and false gives
        // "submitThumbnailGenerationRequest".
        this.method = fromProfile ? "submitThumbnailGenerationRequestForUserProfileImage" : "submitThumbnailGenerationRequest";
        // Created here so setCrop_selection_rect can call its setters without a null check;
        // getCropSelectionRect returns this same object.
        this.cropSelectionRect = new Rectangle();
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getFileNameWithExtension() {
        return fileNameWithExtension;
    }

    public void setFileNameWithExtension(String fileNameWithExtension) {
        this.fileNameWithExtension = fileNameWithExtension;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCropScale() {
        return cropScale;
    }

    public void setCropScale(String cropScale) {
        this.cropScale = cropScale;
    }

    public Rectangle getCropSelectionRect() {
        return cropSelectionRect;
    }

    /**
     * Takes height before width. For example, (10, 20, 300, 400) sets x 10, y 20, height 300 and
     * width 400 on the existing rectangle.
     */
    public void setCrop_selection_rect(int x, int y, int height, int width) {
        cropSelectionRect.setX(x);
        cropSelectionRect.setY(y);
        cropSelectionRect.setHeight(height);
        cropSelectionRect.setWidth(width);
    }

}

package com.synodor.android.model.resource.link;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import java.util.List;

/**
 * The image urls of a link summary.
 */
public class LinkSummaryImages extends ConvoObject {
    @SerializedName("images")
    private List<String> images;

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}

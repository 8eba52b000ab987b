/*
 * One entry of the reply's data array, exposing only its images block.
 */
package com.synodor.android.model.giphy;

import com.google.gson.annotations.SerializedName;

public class GiphyResponseDataItem {
    @SerializedName("images")
    private GiphyResponseDataItemImages images;

    public GiphyResponseDataItemImages getImages() {
        return images;
    }
}

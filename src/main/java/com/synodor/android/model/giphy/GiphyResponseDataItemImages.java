/*
 * Groups three named renditions of one image, read from the downsized, fixed_height_small and
 * fixed_height_small_still keys; any rendition absent from the JSON stays null because no
 * constructor sets them.
 */
package com.synodor.android.model.giphy;

import com.google.gson.annotations.SerializedName;

public class GiphyResponseDataItemImages {
    @SerializedName("downsized")
    private GiphyResponseDataItemImage downsized;
    @SerializedName("fixed_height_small")
    private GiphyResponseDataItemImage fixedHeightSmall;
    @SerializedName("fixed_height_small_still")
    private GiphyResponseDataItemImage fixedHeightSmallStill;

    public GiphyResponseDataItemImage getFixedHeightSmall() {
        return fixedHeightSmall;
    }

    public GiphyResponseDataItemImage getFixedHeightSmallStill() {
        return fixedHeightSmallStill;
    }

    public GiphyResponseDataItemImage getDownsized() {
        return downsized;
    }
}

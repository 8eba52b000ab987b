/*
 * Wraps a LinkItemDetail as the item of a detail response, building it empty for Gson or from a
 * FeedItem.
 */
package com.synodor.android.model.resource.link;

import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.google.gson.annotations.SerializedName;

public class LinkResponse extends DetailResponse {

    @SerializedName("item")
    LinkItemDetail item;

    /**
     * No args constructor for use in serialization
     *
     */
    public LinkResponse() {
        // Gives getItem a non-null, empty link item before any JSON fills the field.
        item = new LinkItemDetail();
    }

    @Override
    public ItemDetail getItem() {
        return item;
    }

    public void setItem(LinkItemDetail item) {
        this.item = item;
    }

    public LinkResponse(FeedItem feedItem) {
        super(feedItem);
        this.item = new LinkItemDetail(feedItem);
    }

    @Override
    public void updateDataFromFeedItem(FeedItem feedItem) {
        // Only the parent's update runs; item is not rebuilt, so its link fields keep the values
        // set at construction.
        super.updateDataFromFeedItem(feedItem);
    }
}

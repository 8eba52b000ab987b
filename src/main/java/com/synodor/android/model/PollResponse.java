/*
 * Extends the feed response with the server's last feed poll timestamp, kept as a string, and a
 * separate list of filtered feed items. Both values can be read directly through the public
 * timestamp field or through the accessors.
 */
package com.synodor.android.model;

import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedRequestResponse;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class PollResponse extends FeedRequestResponse {


    @SerializedName("last_feed_poll_timestamp")
    public String lastFeedPollTimestamp;
    /**
     * Starts as an empty LinkedList, so the list is never null after construction. If the JSON
     * gives an explicit null, Gson sets it to null, and the setter can also store null.
     */
    @SerializedName("filter_feed_items")
    private List<FeedItem> filterFeedItems = new LinkedList<>();

    public List<FeedItem> getFilterFeedItems() {
        return filterFeedItems;
    }

    public void setFilterFeedItems(List<FeedItem> filterFeedItems) {
        this.filterFeedItems = filterFeedItems;
    }

    public String getLastFeedPollTimestamp() {
        return lastFeedPollTimestamp;
    }

    public void setLastFeedPollTimestamp(String lastFeedPollTimestamp) {
        this.lastFeedPollTimestamp = lastFeedPollTimestamp;
    }
}

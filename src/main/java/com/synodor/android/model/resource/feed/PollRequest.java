/*
 * Builds the query parameters of a feed poll request: the parent takes the search filter, four
 * feed flags and a row id, and getHashMap turns the poll-specific fields into a string map.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.post.PostSearchFilter;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PollRequest extends AbstractFeedRequest {

    @SerializedName("lastFeedPollTimestamp")
    private String lastFeedPollTimestamp = "";
    /**
     * Defaults to "an", so unlike the other fields it reaches the map without being set.
     */
    @SerializedName("client")
    private String client = "an";
    @SerializedName("resourceID")
    private String resourceId = "";
    @SerializedName("caid")
    private String caid = "";

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLastFeedPollTimestamp() {
        return lastFeedPollTimestamp;
    }

    public void setLastFeedPollTimestamp(String lastFeedPollTimestamp) {
        this.lastFeedPollTimestamp = lastFeedPollTimestamp;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getCaid() {
        return caid;
    }

    public void setCaid(String caid) {
        this.caid = caid;
    }

    public PollRequest(PostSearchFilter filter, boolean getActiveWebrelatedFeed, boolean getInactiveWebRelatedFeed, boolean getActiveMobileRelatedFeed, boolean getInactiveMobileRelatedFeed, String rowId) {
        super(filter, getInactiveWebRelatedFeed,getActiveWebrelatedFeed,getInactiveMobileRelatedFeed,getActiveMobileRelatedFeed,rowId);
    }


    @Override
    public Map<String, String> getHashMap() {
        // A new map each call; only non-null, non-empty values are added and the parent's version
        // is not called. For a fresh request with a null filter the result is just {client=an},
        // since the timestamp, resource id and caid start as empty strings.
        Map<String, String> map = new HashMap<>();

        if (lastFeedPollTimestamp != null && !lastFeedPollTimestamp.isEmpty()) {
            map.put("lastFeedPollTimestamp", lastFeedPollTimestamp);
        }
        if (client != null && !client.isEmpty()) {
            map.put("client", client);
        }
        if (filter != null) {
            // The filter is sent as whatever its toString returns.
            map.put("filter", filter.toString());
        }

        if (resourceId != null && !resourceId.isEmpty()) {
            map.put("resourceID", resourceId);
        }
        if (caid != null && !caid.isEmpty()) {
            map.put("caid", caid);
        }
        return map;
    }

}

/*
 * Carries the paging, sorting and session values for one feed fetch, on top of the filter settings
 * handed to AbstractFeedRequest. A page starts at fromIndex and asks for itemsCount entries, ten
 * by default. feedIDsWithTimestamp collects feed ids mapped to timestamps.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.post.PostSearchFilter;

import java.util.HashMap;
import java.util.Map;

public class FetchRequest extends AbstractFeedRequest {

    public static final int FETCH_PAGE_SIZE = 10;

    private int fromIndex = 0;
    private int itemsCount = FETCH_PAGE_SIZE;
    private int sortBy = 1;
    private String authToken;
    private String userID;
    private String accountID;
    /**
     * Raw Map, null until setSummaryParams is called.
     */
    private Map summaryParams = null;
    private Map<String, Long> feedIDsWithTimestamp = new HashMap<>();

    public FetchRequest(PostSearchFilter searchFilter, boolean followedPostsOnly, boolean userPostsOnly, boolean pinnedOnly, String tag) {
        // The fourth superclass argument is fixed to false; the filter, the other flags and the
        // tag are passed through in order.
        super(searchFilter, followedPostsOnly, userPostsOnly, false, pinnedOnly, tag);
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }

    public int getSortBy() {
        return sortBy;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public Map getSummaryParams() {
        return summaryParams;
    }

    public void setSummaryParams(Map summaryParams) {
        this.summaryParams = summaryParams;
    }

    public Map<String, Long> getFeedIDsWithTimestamp() {
        return feedIDsWithTimestamp;
    }

    public void setFeedIDsWithTimestamp(Map<String, Long> feedIDsWithTimestamp) {
        this.feedIDsWithTimestamp = feedIDsWithTimestamp;
    }

    /**
     * Recreates the map if setFeedIDsWithTimestamp stored null, so adding never meets a null map.
     * Adding an id that is already present replaces its timestamp.
     */
    public void addFeedIDWithTimestamp(String feedID, Long timestamp) {
        if (feedIDsWithTimestamp == null) {
            feedIDsWithTimestamp = new HashMap<>();
        }
        feedIDsWithTimestamp.put(feedID, timestamp);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }
}

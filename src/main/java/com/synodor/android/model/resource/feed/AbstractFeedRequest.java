/*
 * Request body for fetching a feed, carrying a search filter and option flags on top of PostBase.
 * The constructor sets every option at once; includeDrafts can only be set there, while the others
 * also have setters. Gson skips the transient isSearch flag, and customHeaders decides from
 * clientId whether a header map is returned.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.post.PostBase;
import com.synodor.android.model.post.PostSearchFilter;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AbstractFeedRequest extends PostBase {
    private String clientId;
    @SerializedName("postDisplayOption")
    private String postDisplayOption;
    protected PostSearchFilter filter =null;
    @SerializedName("includeChats")
    private boolean includeChats =false;
    @SerializedName("applyHighlight")
    private boolean applyHighlight =false;
    /**
     * Final, so it has no setter and keeps the value given to the constructor.
     */
    @SerializedName("includeDrafts")
    private final boolean includeDrafts;
    /**
     * Transient, so Gson neither writes nor reads it; it stays a local flag read through
     * isSearch().
     */
    private transient boolean isSearch = false;

    public AbstractFeedRequest(PostSearchFilter filter, boolean applyHighlight, boolean includeChats,
                               boolean isSearch, boolean includeDrafts, String postDisplayOption) {
        this.filter = filter;
        this.includeChats = includeChats;
        this.applyHighlight = applyHighlight;
        this.isSearch = isSearch;
        this.includeDrafts = includeDrafts;
        this.postDisplayOption = postDisplayOption;
    }

    public PostSearchFilter getFilter() {
        return filter;
    }

    public void setFilter(PostSearchFilter filter) {
        this.filter = filter;
    }

    public boolean isIncludeChats() {
        return includeChats;
    }

    public void setIncludeChats(boolean includeChats) {
        this.includeChats = includeChats;
    }

    public boolean isApplyHighlight() {
        return applyHighlight;
    }

    public void setApplyHighlight(boolean applyHighlight) {
        this.applyHighlight = applyHighlight;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getPostDisplayOption() {
        return postDisplayOption;
    }

    public void setPostDisplayOption(String postDisplayOption) {
        this.postDisplayOption = postDisplayOption;
    }

    /**
     * Returns a new empty map, sized for one entry, when clientId is set, and null when it is not;
     * the client id itself is not placed in the map.
     */
    @Override
    public Map<String, String> customHeaders() {
        return clientId != null ? new HashMap<String, String>(1) : null;
    }
}

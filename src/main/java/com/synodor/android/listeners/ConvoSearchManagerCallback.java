/*
 * Notifies a listener as a conversation search progresses: when data changes, when the current
 * query's results are ready, when a query and its filters are applied, and when it is committed.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.ui.SearchQuery;

import java.util.List;

public interface ConvoSearchManagerCallback
{
    public void onSearchDataUpdated();
    public void currentSearchDataUpdated(List<Object> currentSearchQueryResult);
    public void onSearchQueryApplied(SearchQuery searchQuery, PostSearchFilterWrapper searchFilters);
    public void onSearchQueryCommitted();
}

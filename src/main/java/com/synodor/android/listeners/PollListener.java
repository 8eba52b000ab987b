/*
 * Callback contract for poll traffic: one call when a request starts, then separate calls for
 * text, native-response and feed-item results.
 */
package com.synodor.android.listeners;

import com.synodor.android.model.PollResponse;
import com.synodor.android.model.resource.feed.FeedItem;

import java.util.List;

public interface PollListener
{
    void onPollRequest();
    void onPollResponse(List<String> pollItemResponseList);
    void onPollResponseNative(PollResponse pollResponse, int index);
    void onPollResponseFeedItems(List<FeedItem> feedItemList);
}

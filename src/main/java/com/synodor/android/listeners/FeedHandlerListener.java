/*
 * Receives feed changes from a FeedHandler as FeedDeltaChange objects, with a flag for updates
 * caused by scrolling. Separate calls cover loading more items, pinned content and poll end dates.
 */
package com.synodor.android.listeners;

import com.synodor.android.managers.FeedHandler;
import com.synodor.android.model.share.group.PinnedContent;

import java.util.List;

public interface FeedHandlerListener
{
    public void feedItemsUpdated(FeedHandler.FeedDeltaChange feedDeltaChange, boolean fromScroll);
    public void updatePollEndDate();
    public void loadedMoreItems(FeedHandler.FeedDeltaChange feedDeltaChange);
    public void loadPinnedContent(List<PinnedContent> PinnedContents);
}

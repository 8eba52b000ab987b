/*
 * Callbacks for actions on poll options: showing top voters for a request, opening a feed item's
 * images, and casting, updating or deleting a vote on one option.
 */
package com.synodor.android.poll.listener;

import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.poll.model.TopVotersRequest;

public interface OnClickSelectOption {
    void onShowTopVoters(TopVotersRequest resourceId);
    void onOpenGallery(FeedItem images);
    void onVoteUpdated(Option resourceId);
    void onCastVote(Option resourceId);
    void onVoteDeleted(Option resourceId);
}

/*
 * Declares the 23 events a FeedManager reports about posts: detail and conversation loads, star,
 * like, mute, sharing and notification updates, post and comment deletion, poll responses, comment
 * status, unread counts, and the feed received at login. Most events hand over a DetailResponse,
 * and two also pass the FeedManager itself. An implementer must provide every method, and
 * FeedManagerListenerAdapter supplies empty ones.
 */
package com.synodor.android.listeners;

import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface FeedManagerListener
{
    void onFeedItemDetailLoaded(DetailResponse detailResponse);

    void onFeedManagerBadAuth();

    /**
     * Delivers the pinned feed items with string-keyed maps of users and groups, plus the pinned
     * content list.
     */
    void feedItemsReceivedOnLogin(List<FeedItem> pinnedFeeds, Map<String, User> users, Map<String, Group> groups,List<PinnedContent> pinnedContents);

    void feedItemsChanged();

    void onStarUpdateSuccess(DetailResponse detailResponse);

    void onLoadingConversations(DetailResponse detailResponse);

    void onLikesReceived(DetailResponse detailResponse);

    void onFeedItemConversationDetailLoaded(FeedManager feedManager, DetailResponse detailResponse, String from, boolean isForStar);

    void onStarUpdateFailure(DetailResponse detailResponse);

    void onLikeUsersLoaded(String postId,ArrayList<String> likedBy);


    void onLikeUpdated(DetailResponse  uiDetailResponse);

    void onUnreadFeedCountUpdate(int unreadedFeed);

    void onPostDeleted(String postId);

    void onDetailUpdatedOnPollResponse(FeedManager feedManager, DetailResponse uiDetailResponse,String postId);

    void onLikeSuccess(DetailResponse detailResponse);
    void onSharingInfoUpdated(DetailResponse detailResponse);
    /**
     * isFromNotification is a boxed Boolean, so it can be null. Unboxing it in an implementation
     * without a check would throw NullPointerException.
     */
    void onCommentDeleted(Boolean isFromNotification, String data, String uuId);

    void onPostDeleteFailed(String postId);

    void onMuteUpdateFailure(DetailResponse detailResponse);

    void onMuteUpdateSuccess(DetailResponse detailResponse);

    void onConversationStatusLoaded(String postId,PostCommentStatusResponseData postCommentStatusResponseData);

    /**
     * Passes the comment-enabled flag from before and after the change, the deleted and added
     * Conversation, and a Runnable from the caller. The signature does not fix which of the two
     * Conversations is set.
     */
    void onCommentPublishingStatusChanged(DetailResponse detailResponse,boolean commentsEnabledBefore, boolean commentsEnabledNow,Conversation deletedComment,Conversation addedComment,Runnable reloadRunnable);

    void onNotificationUpdateSuccess(DetailResponse detailResponse);
}

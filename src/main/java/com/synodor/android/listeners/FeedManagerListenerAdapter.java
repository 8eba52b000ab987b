/*
 * Gives every FeedManagerListener method an empty body, so a class can extend it and override just
 * the feed events it handles. Any event left unoverridden is silently dropped. The class is
 * concrete, so it can also be passed where a listener is required but nothing should happen.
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

public class FeedManagerListenerAdapter implements FeedManagerListener
{
	@Override public void onFeedItemDetailLoaded(DetailResponse detailResponse) {

	}

	/**
	 * This default ignores a bad-auth report, so a subclass that must react to a rejected session
	 * has to override it.
	 */
	@Override public void onFeedManagerBadAuth() {

	}

	/**
	 * The users and groups maps arrive with the pinned feeds, and this default neither reads nor
	 * keeps them.
	 */
	@Override public void feedItemsReceivedOnLogin(List<FeedItem> pinnedFeeds,
			Map<String, User> users, Map<String, Group> groups,List<PinnedContent> pinnedContents) {

	}

	@Override public void feedItemsChanged() {

	}

	@Override public void onStarUpdateSuccess(DetailResponse detailResponse) {

	}

	@Override public void onLoadingConversations(DetailResponse detailResponse) {

	}

	@Override public void onLikesReceived(DetailResponse detailResponse) {

	}

	@Override public void onFeedItemConversationDetailLoaded(
			FeedManager feedManager, DetailResponse detailResponse,
			String from, boolean isForStar) {

	}

	@Override public void onStarUpdateFailure(DetailResponse detailResponse) {

	}

	@Override public void onLikeUsersLoaded(String postId, ArrayList<String> likedBy) {

	}


	@Override public void onLikeUpdated(DetailResponse uiDetailResponse) {

	}

	@Override public void onUnreadFeedCountUpdate(int unreadedFeed) {

	}

	@Override public void onPostDeleted(String postId) {

	}

	@Override public void onDetailUpdatedOnPollResponse(FeedManager feedManager,
			DetailResponse uiDetailResponse,String postId) {

	}

	@Override public void onLikeSuccess(DetailResponse detailResponse) {

	}

	@Override public void onSharingInfoUpdated(DetailResponse detailResponse) {

	}

	/**
	 * Keeps the interface's boxed Boolean, so an override that unboxes isFromNotification should
	 * first handle null.
	 */
	@Override public void onCommentDeleted(Boolean isFromNotification, String data, String uuId) {

	}

	@Override public void onPostDeleteFailed(String postId) {

	}

	@Override public void onMuteUpdateFailure(DetailResponse detailResponse) {

	}

	@Override public void onMuteUpdateSuccess(DetailResponse detailResponse) {

	}

	@Override public void onConversationStatusLoaded(String postId, PostCommentStatusResponseData postCommentStatusResponseData) {

	}

	/**
	 * The reloadRunnable is never run here. Only an overriding subclass decides whether to run it.
	 */
	@Override public void onCommentPublishingStatusChanged(DetailResponse detailResponse,boolean commentsEnabledBefore, boolean commentsEnabledNow,Conversation deletedComment,Conversation addedComment,Runnable reloadRunnable) {

	}

	@Override
	public void onNotificationUpdateSuccess(DetailResponse detailResponse) {
		
	}
}

/*
 * Comment like payload that also records the acting user: under last_liked_by when isLiked is
 * true, otherwise under last_unliked_by, leaving the other field null.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.like.LikeCommentResponse;
import com.synodor.android.model.share.user.User;

public class CommentLikeDataNotification extends CommentLikeDataNotificationBase {

	String last_liked_by;
	String last_unliked_by;
	
	public CommentLikeDataNotification(Conversation conversation, LikeCommentResponse likeCommentResponse, boolean isLiked, User user) {
		super(conversation, likeCommentResponse);
		if (isLiked) last_liked_by = user.getUserId();
		else last_unliked_by = user.getUserId();
	}

}

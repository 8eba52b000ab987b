/*
 * Like summary for notifications: who liked, when, and the count. Two constructors copy these same
 * three values as-is, one from a comment like response and one from a resource like response.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.like.LikeCommentResponse;
import com.synodor.android.model.like.LikeResponse;

public class LikeInfoNotification extends ConvoObject {

	String liked_by;
	String like_timestamp;
	int likes_count;
	public LikeInfoNotification(LikeCommentResponse likeCommentResponse) {
		liked_by = likeCommentResponse.getLikedBy();
		likes_count = likeCommentResponse.getLikeCount();
		like_timestamp = likeCommentResponse.getLikeTimestamp();
	}
	public LikeInfoNotification(LikeResponse likeResponse) {
		liked_by = likeResponse.getLikedBy();
		likes_count = likeResponse.getLikeCount();
		like_timestamp = likeResponse.getLikeTimestamp();
	}
	
}

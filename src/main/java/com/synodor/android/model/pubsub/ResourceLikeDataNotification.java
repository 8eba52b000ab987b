/*
 * Resource like payload that also records the acting user: under last_liked_by when isLiked is
 * true, otherwise under last_unliked_by.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.like.LikeResponse;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.share.user.User;

public class ResourceLikeDataNotification extends ResourceLikeDataNotificationBase {

	String last_liked_by;
	String last_unliked_by;
	
	public ResourceLikeDataNotification(DetailResponse resourceItemList,
			LikeResponse likeResponse, boolean isLiked, User user) {
		super(resourceItemList, likeResponse);
		if (isLiked) last_liked_by = user.getUserId();
		else last_unliked_by = user.getUserId();
	}

}

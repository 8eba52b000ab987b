/*
 * Comment like payload that names the comment by conversation uid, resource id and app instance
 * id, with the like counters copied from the server's like response into a LikeInfoNotification.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.like.LikeCommentResponse;

public class CommentLikeDataNotificationBase extends NotificationBase {

	String resource_id;
	String conversation_uid;
	LikeInfoNotification like_info;
	int app_instance_id;
	
	public CommentLikeDataNotificationBase(Conversation conversation,
			LikeCommentResponse likeCommentResponse) {
		conversation_uid = conversation.getUid();
		resource_id = conversation.getResourceId();
		app_instance_id = conversation.getAppInstanceId();
		like_info = new LikeInfoNotification(likeCommentResponse);

	}

}

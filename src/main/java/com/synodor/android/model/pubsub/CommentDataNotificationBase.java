/*
 * Builds the payload of a comment notification from one of three sources: a server
 * ConversationResponse, a comment the user is posting or editing, or an existing Conversation with
 * a caller-chosen update kind. Each constructor fills the JSON-keyed fields itself, so any field a
 * constructor skips keeps its Java default or initializer. Instances are handed to
 * NotificationCreator.createNotificationObject, which wraps and serializes them.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.ConversationResponse;
import com.synodor.android.model.comments.ResourceLink;
import com.synodor.android.model.file.File;
import com.synodor.android.model.like.LikeInfo;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentDataNotificationBase extends NotificationBase {
	@SerializedName("uid")
	private String uid;

	@SerializedName("resource_id")
	private String resourceId;

	@SerializedName("updated_by")
	private String updatedBy;

	@SerializedName("update_kind")
	private int updateKind;

	@SerializedName("creation_timestamp")
	private long creationTimestamp;

	@SerializedName("update_timestamp")
	private long updateTimestamp;

	@SerializedName("from_user")
	private String fromUser;

	@SerializedName("comment_text")
	private String commentText;

	@SerializedName("post_date")
	private String postDate;

	/**
	 * No constructor here sets this to true.
	 */
	@SerializedName("should_show_snippet")
	private boolean shouldShowSnippet;

	/**
	 * Initialized before any constructor body runs, but all three constructors replace it.
	 */
	@SerializedName("like_info")
	private LikeInfo likeInfo = new LikeInfo();

	@SerializedName("citem_uid")
	private String citemUid;

	@SerializedName("app_instance_id")
	private int appInstanceId;

	@SerializedName("resource_link")
	private ResourceLink resourceLink = new ResourceLink();

	/**
	 * Only the PostComment constructor sets files; the other two leave it null.
	 */
	@SerializedName("files")
	private List<File> files;

	@SerializedName("type") private int type;

	/**
	 * Copies the comment from a server response. Numeric fields arrive as strings and are parsed
	 * with 0 passed as the fallback. Likes start at zero because a fresh LikeInfo is built rather
	 * than read from the response.
	 */
	public CommentDataNotificationBase(
			ConversationResponse conversationResponse, User user) {
		resourceId = conversationResponse.getComment().getResourceId();
		appInstanceId = conversationResponse.getComment().getAppInstanceId();
		updatedBy = user.getUserId();
		updateKind = UIUtils.getIntegerFromString(conversationResponse
				.getComment().getUpdateKind(), 0);
		creationTimestamp = UIUtils.getLongFromString(conversationResponse
				.getComment().getCreationTimestampString(), 0);
		updateTimestamp = UIUtils.getLongFromString(conversationResponse
				.getComment().getUpdateTimestampString(), 0);

		commentText = conversationResponse.getComment().getComments();
		fromUser = conversationResponse.getComment().getInitiatedBy();
		shouldShowSnippet = false;
		postDate = conversationResponse.getComment().getPostDate();
		uid = conversationResponse.getComment().getConversationUid();
		citemUid = conversationResponse.getComment().getCitemUid();
		appInstanceId = conversationResponse.getComment().getAppInstanceId();
		likeInfo = new LikeInfo();
		likeInfo.LikedBy = null;
		likeInfo.likesCount = 0;
		likeInfo.likedByMe = false;
		likeInfo.likeTimestamp = 0;
		likeInfo.subResLikeCount = 0;
		
		// The link is rebuilt from the response's flattened path fields rather than taken as a
		// ready object.
		resourceLink = new ResourceLinkNotification(conversationResponse);
	}

	/**
	 * Describes a comment the given user is posting or editing at timeStamp. The user is recorded
	 * as both updater and author, and postDate is the formatted form of the same timeStamp.
	 */
	public CommentDataNotificationBase(
			PostComment postComment, User user, long timeStamp) {
		this.resourceId = postComment.getResourceId();
		this.updatedBy = user.getUserId();
		this.updateTimestamp = timeStamp;
		this.files = postComment.getFiles();
		
		Conversation conversation = postComment.getEditConversation();
		// No edit conversation means a new comment: kind 0, created at timeStamp, zeroed likes,
		// and the comment's own conversation uid used for both uid and citemUid. Otherwise it is
		// an edit of that conversation: kind 1, keeping its original creation time, ids and likes.
		if (conversation == null) {
			this.citemUid = postComment.getConversationUid();
			this.uid = postComment.getConversationUid();
			// Integer.parseInt throws NumberFormatException out of the constructor if the resource
			// type is not a decimal integer.
			this.appInstanceId = Integer.parseInt(postComment.getResourceType());
			this.updateKind = 0;
			this.creationTimestamp = timeStamp;
			this.likeInfo = new LikeInfo();
			this.likeInfo.LikedBy = null;
			this.likeInfo.likesCount = 0;
			this.likeInfo.likedByMe = false;
			this.likeInfo.likeTimestamp = 0;
			this.likeInfo.subResLikeCount = 0;
		} else {
			this.citemUid = conversation.getCitemUid();
			this.uid = conversation.getUid();
			this.appInstanceId = postComment.getAppInstanceId();
			this.updateKind = 1;
			this.creationTimestamp = conversation.getCreationTimestamp();
			this.likeInfo = conversation.getLikeInfo();
		}
		
		this.commentText = postComment.getCommentText();
		this.fromUser = user.getUserId();
		this.shouldShowSnippet = false;
		this.postDate = TimeUtils.getDateTimeString(timeStamp);
		this.resourceLink = postComment.getResourceLink();
	}

	/**
	 * Copies every field from an existing conversation and takes updateKind from the caller, so
	 * the same comment can be announced with whichever kind is passed.
	 */
	public CommentDataNotificationBase(
			Conversation conversation, int updateKind) {
		resourceId = conversation.getResourceId();
		appInstanceId = conversation.getAppInstanceId();
		this.updateKind = updateKind;
		creationTimestamp = conversation.getCreationTimestamp();
		updateTimestamp = conversation.getUpdateTimestamp();
		commentText = conversation.getCommentText();
		fromUser = conversation.getFromUser();
		shouldShowSnippet = false;
		updatedBy = conversation.getUpdatedBy();
		postDate = conversation.getPostDate();
		uid = conversation.getUid();
		citemUid = conversation.getCitemUid();
		likeInfo = conversation.getLikeInfo();
		resourceLink = conversation.getResourceLink();
		
	}
	
	
	
}

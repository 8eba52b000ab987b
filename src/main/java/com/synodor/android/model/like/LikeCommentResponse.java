/*
 * LikeResponseBase plus a snake_case conversation_id field, empty by default and without
 * accessors.
 */
package com.synodor.android.model.like;

import com.google.gson.annotations.SerializedName;

public class LikeCommentResponse extends LikeResponseBase {
	@SerializedName("conversation_id")
	private String conversationId = "";
}

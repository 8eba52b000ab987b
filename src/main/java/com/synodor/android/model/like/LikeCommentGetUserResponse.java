/*
 * Like-comment reply model with one camelCase conversationId field. The field defaults to empty
 * and has no accessors.
 */
package com.synodor.android.model.like;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class LikeCommentGetUserResponse extends ConvoObject {
	@SerializedName("conversationId")
	private String conversationId = "";
	
}

/*
 * Base like reply that accepts both camelCase and snake_case keys for the liker, timestamp and
 * user id. Gson fills whichever field of each pair matches the JSON key, and each getter returns
 * the camelCase value unless it is blank.
 */
package com.synodor.android.model.like;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import org.jsoup.helper.StringUtil;

public class LikeResponseBase extends ConvoObject {
	private String likedBy = "";
	private String liked_by = "";
	@SerializedName("like_count")
	private int likeCount = -1;
	private String likeTimestamp = "";
	private String like_timestamp = "";
	@SerializedName("success")
	private boolean success = false;
	private String thisUserId = "";
	private String this_user_id = "";

	/**
	 * Example: likedBy " " with liked_by "u1" returns "u1", because isBlank counts whitespace as
	 * blank.
	 */
	public String getLikedBy() {
		if(StringUtil.isBlank(likedBy))
			return liked_by;
		else return likedBy;
	}

	public void setLikedBy(String liked_by) {
		this.liked_by = liked_by;
		this.likedBy = liked_by;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public String getLikeTimestamp() {
		if(StringUtil.isBlank(likeTimestamp))
			return like_timestamp;
		else return likeTimestamp;
	}

	public void setLikeTimestamp(String like_timestamp) {
		this.like_timestamp = like_timestamp;
		this.likeTimestamp = like_timestamp;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getThisUserId() {
		if(StringUtil.isBlank(thisUserId))
			return this_user_id;
		else return thisUserId;
	}

	/**
	 * Unlike the other two paired setters, this one writes only the camelCase field and leaves
	 * this_user_id unchanged.
	 */
	public void setThisUserId(String thisUserId) {
		this.thisUserId = thisUserId;
	}

}

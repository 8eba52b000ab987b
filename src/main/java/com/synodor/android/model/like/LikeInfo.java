/*
 * Like summary exposed as public fields with no accessors: the liked_by_me flag, likes and
 * sub-resource like counts, like_by, and a long timestamp.
 */
package com.synodor.android.model.like;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class LikeInfo extends ConvoObject {
	@SerializedName("liked_by_me")
	public boolean likedByMe;
	@SerializedName("likes_count")
	public int likesCount;
	@SerializedName("like_by")
	public String LikedBy;
	@SerializedName("like_timestamp")
	public long likeTimestamp;
	@SerializedName("sub_res_like_count")
	public int subResLikeCount;

}

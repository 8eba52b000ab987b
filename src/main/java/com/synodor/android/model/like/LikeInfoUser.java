/*
 * A single liker entry: the liked_by value and its path_ids string. Gson reads both, and each
 * defaults to an empty string.
 */
package com.synodor.android.model.like;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class LikeInfoUser extends ConvoObject {
	@SerializedName("liked_by")
	private String likedBy = "";
	@SerializedName("path_ids")
	private String pathIds = "";

	public String getLikedBy() {
		return likedBy;
	}

	public void setLikedBy(String likedBy) {
		this.likedBy = likedBy;
	}

	public String getPathIds() {
		return pathIds;
	}

	public void setPathIds(String pathIds) {
		this.pathIds = pathIds;
	}

}

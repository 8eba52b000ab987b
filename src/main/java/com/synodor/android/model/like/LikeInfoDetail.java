/*
 * Like detail that pairs a list of LikeInfoUser entries with a list of LikeInfoResource entries.
 * Both start as empty LinkedLists, so they are non-null unless the JSON sends null or a setter
 * passes null.
 */
package com.synodor.android.model.like;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class LikeInfoDetail extends ConvoObject {
	@SerializedName("users")
	private List<LikeInfoUser> users  = new LinkedList<LikeInfoUser>();
	@SerializedName("resources")
	private List<LikeInfoResource> resources  = new LinkedList<LikeInfoResource>();

	public List<LikeInfoUser> getUsers() {
		return users;
	}

	public void setUsers(List<LikeInfoUser> users) {
		this.users = users;
	}

	public List<LikeInfoResource> getResources() {
		return resources;
	}

	public void setResources(List<LikeInfoResource> resources) {
		this.resources = resources;
	}

}

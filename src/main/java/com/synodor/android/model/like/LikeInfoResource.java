/*
 * Resource a like points at: an app instance id and three path strings for ids, names and types.
 * All four default to empty strings and are filled by Gson from their snake_case keys.
 */
package com.synodor.android.model.like;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class LikeInfoResource extends ConvoObject {
	@SerializedName("app_instance_id")
	private String appInstanceId = "";
	/**
	 * Each path field holds its whole value as one string, and this class does no parsing of it.
	 */
	@SerializedName("path_ids")
	private String pathIds = "";
	@SerializedName("path_names")
	private String pathNames = "";
	@SerializedName("path_types")
	private String pathTypes = "";

	public String getAppInstanceId() {
		return appInstanceId;
	}

	public void setAppInstanceId(String appInstanceId) {
		this.appInstanceId = appInstanceId;
	}

	public String getPathIds() {
		return pathIds;
	}

	public void setPathIds(String pathIds) {
		this.pathIds = pathIds;
	}

	public String getPathNames() {
		return pathNames;
	}

	public void setPathNames(String pathNames) {
		this.pathNames = pathNames;
	}

	public String getPathTypes() {
		return pathTypes;
	}

	public void setPathTypes(String pathTypes) {
		this.pathTypes = pathTypes;
	}

}

/*
 * Payload announcing a permission change on a resource in a feed. The feed id, resource id and
 * permission value come from the update request, while the caller passes in who made the change
 * and when, both as strings.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.post.PermissionUpdateRequest;
import com.google.gson.annotations.SerializedName;

public class PermissionsNotification extends NotificationBase {
	@SerializedName("feed_id") private String feedId;
	
	@SerializedName("resource_id") private String resourceId;
	
	@SerializedName("permissions") private int permissions;

	@SerializedName("changed_by") private String permissionsChangedBy;
	@SerializedName("change_date") private String permissionsChangeDate;
	
	public PermissionsNotification(PermissionUpdateRequest updateRequest, String permissionsChangedBy, String permissionsChangeDate) {
		feedId = updateRequest.getFeedId();
		resourceId = updateRequest.getResourceId();
		permissions = updateRequest.getPermissions();
		this.permissionsChangedBy = permissionsChangedBy;
		this.permissionsChangeDate = permissionsChangeDate;
	}
}

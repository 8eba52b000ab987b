/*
 * Resource like payload: the path ids and like summary come from the like response, and the
 * resource id and app instance id come from the resource detail.
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.like.LikeResponse;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UIUtils;

public class ResourceLikeDataNotificationBase extends NotificationBase {

	String resource_id;
	LikeInfoNotification like_info;
	int app_instance_id;
	String path_ids;
	
	public ResourceLikeDataNotificationBase(
			DetailResponse resourceItemList, LikeResponse likeResponse) {
		this.path_ids = likeResponse.getPathID();
		
		// With a null detail, resource_id stays null and app_instance_id stays 0. Otherwise a note
		// item uses its own type and any other item uses the link type, each parsed with its own
		// fallback.
		if (resourceItemList != null) {
			resource_id = resourceItemList.getResourceId();
			app_instance_id = resourceItemList.getItem() instanceof NoteItemDetail ? UIUtils.getIntegerFromString(resourceItemList.getItem().getType(), 6) : UIUtils.getIntegerFromString(ResourceUtils.TYPE_LINK, 4);
		}
		like_info = new LikeInfoNotification(likeResponse);
	}

}

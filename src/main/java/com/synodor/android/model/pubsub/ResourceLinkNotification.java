/*
 * Rebuilds a resource link from the flattened fields of a server comment, where collaboration info
 * and several per-path lists arrive as JSON strings and path ids are split with
 * UIUtils.getCommaSplitString. The constructor parses these and zips them by index into Hierarchy
 * entries inside a ResourcePath, whose AppInstance is built from the comment's app instance id.
 * The view, title, data and account id are cleared, the base URL is set to an empty string, and
 * the link type is fixed to "sl".
 */
package com.synodor.android.model.pubsub;

import com.synodor.android.model.AppInstance;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.model.HierarchyData;
import com.synodor.android.model.comments.ConversationResponse;
import com.synodor.android.model.comments.ResourceLink;
import com.synodor.android.model.comments.ResourcePath;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.UIUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResourceLinkNotification extends ResourceLink {

	/**
	 * Serialized under account_id; the constructor sets it to null.
	 */
	@SerializedName("account_id")
	private String accountId;

	public ResourceLinkNotification(ConversationResponse conversationResponse) {
		setView(null);
		setBaseURL("");
		setTitle (null);
		setData(null);
		setAccountId(null);
		setType("sl");
		
		CollaborationInfoNotification collaborationInfo = JSONParserUtils.getSpecialGsonParser().fromJson(conversationResponse.getComment().getCollaborationInfo(), CollaborationInfoNotification.class);
		setCollaborationInfo(collaborationInfo);
		
		ResourcePath resourcepath = new ResourcePath();
		
		// The app instance gets the same id, as a string, for both uid and type, with version -1
		// and an empty creator and title.
		AppInstance appInstance = new AppInstance();
		appInstance.setUid(Integer.toString(conversationResponse.getComment().getAppInstanceId()));
		appInstance.setCreatedBy("");
		appInstance.setVersion(-1);
		appInstance.setType(Integer.toString(conversationResponse.getComment().getAppInstanceId()));
		appInstance.setData(null);
		appInstance.setTitle("");
		resourcepath.setAppInstance(appInstance);
		
		String[] pathIDS = UIUtils.getCommaSplitString(conversationResponse.getComment().getPathIds());
		// Each list is parsed from its own JSON string and may be null or shorter than the id
		// array.
		ArrayList<String> pathsMetaAccountID = (ArrayList<String>) JSONParserUtils.getSpecialGsonParser().fromJson(conversationResponse.getComment().getPathCreatedBy(), new TypeToken<List<String>>(){}.getType());
		ArrayList<String> pathsNames = (ArrayList<String>) JSONParserUtils.getSpecialGsonParser().fromJson(conversationResponse.getComment().getPathNames(), new TypeToken<List<String>>(){}.getType());
		ArrayList<String> pathsMetaType = (ArrayList<String>) JSONParserUtils.getSpecialGsonParser().fromJson(conversationResponse.getComment().getPathTypes(), new TypeToken<List<String>>(){}.getType());
		int[] pathsMetaVersion = (int[]) JSONParserUtils.getSpecialGsonParser().fromJson(conversationResponse.getComment().getPathVersions(), new TypeToken<int[]>(){}.getType());
		ArrayList<String> pathsMetaData = (ArrayList<String>) JSONParserUtils.getSpecialGsonParser().fromJson(conversationResponse.getComment().getPathData(), new TypeToken<List<String>>(){}.getType());
		if (pathIDS != null) {
			ArrayList<Hierarchy> hierarchies = new ArrayList<Hierarchy>();
			// Entry i pairs pathIDS[i] with element i of every list. A missing or short list
			// leaves that property unset, so with three ids and two names the third hierarchy has
			// a uid but no title.
			for (int i = 0; i < pathIDS.length; i++) {
				Hierarchy hierarchy = new Hierarchy();
				hierarchy.setUid(pathIDS[i]);
				if (pathsNames != null && i < pathsNames.size()) hierarchy.setTitle(pathsNames.get(i));
				if (pathsMetaType != null && i < pathsMetaType.size()) hierarchy.setType(pathsMetaType.get(i));
				if (pathsMetaAccountID != null && i < pathsMetaAccountID.size()) hierarchy.setCreatedBy(pathsMetaAccountID.get(i));
				if (pathsMetaVersion != null && i < pathsMetaVersion.length) hierarchy.setVersion(pathsMetaVersion[i]);
				// A null data element is skipped; otherwise the string is parsed as HierarchyData
				// JSON.
				if (pathsMetaData != null && i < pathsMetaData.size() && pathsMetaData.get(i) != null) hierarchy.setData(JSONParserUtils.getSpecialGsonParser().fromJson(pathsMetaData.get(i), HierarchyData.class));
				
				hierarchies.add(hierarchy);
			}
			resourcepath.setHierarchy(hierarchies);
		}
		// The resource path is set even when there are no path ids; it then holds only the app
		// instance.
		setResourcePath(resourcepath);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}

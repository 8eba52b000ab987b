/*
 * Builds the resource-specific part of an in-app link from its resource path, collaboration info
 * and data. customProperties produces the path segments and query parameters in a fixed order:
 * app, hierarchy, comment, then resource type. The other fields, including the top-level
 * hierarchy, title, comment id, complete URL and valid-link flag, are only stored and returned.
 */
package com.synodor.android.model.comments;

import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.model.AppInstance;
import com.synodor.android.model.Hierarchy;
import com.synodor.android.util.ResourceUtils;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Link to a resource. customProperties gives the path and query that WelrelorLink.getURLString puts
 * after the version and account.
 */
public class ResourceLink extends WelrelorLink {

	/**
	 * This list is separate from the hierarchy inside resourcePath, and customProperties reads
	 * only the resourcePath one.
	 */
	@SerializedName("hierarchy")
	private List<Hierarchy> hierarchy = new LinkedList<Hierarchy>();

    @SerializedName("title")
    private String title;
    
    @SerializedName("url_to_resolve")
    private String urlToResolve;

	@SerializedName("app_instance_id")
	private String appInstanceId;
	
	@SerializedName("resource_path")
	private ResourcePath resourcePath;

	@SerializedName("comment_id")
	private String commentId;

	@SerializedName("complete_url")
	private String completeURL;
	
	@SerializedName("is_valid_link")
	private boolean isValidLink;

    @SerializedName("collaboration_info")
    private CollaborationInfo collaborationInfo;
    
    public String getUrlToResolve() {
        return urlToResolve;
    }

    public void setUrlToResolve(String urlToResolve) {
        this.urlToResolve = urlToResolve;
    }

    /**
     * Example: an app instance with uid "a1", one hierarchy item whose type maps to name "t" and
     * whose uid is "p9", and a replied-to comment "c3" give path apps/a1/t/p9 with query
     * comment=c3. If data is a map with resource_type "r", resource_type=r is added after that.
     */
    @Override
    public Uri.Builder customProperties() {
    	Uri.Builder builder = new Uri.Builder();

    	// Without a resource path the builder gets no path segments, only whatever query
    	// parameters follow.
    	if (resourcePath != null) {
    			AppInstance appInstance = resourcePath.getAppInstance();
	        	// The apps segment pair is added only when the app instance has a non-empty uid.
	        	if ((appInstance != null) && !TextUtils.isEmpty(appInstance.getUid())) {
	        		builder.appendPath("apps").appendPath(appInstance.getUid());
	        	}

	        	List<Hierarchy> hierarchy = resourcePath.getHierarchy();
		        if (!hierarchy.isEmpty()) {
		            for (Hierarchy item : hierarchy) {
		            	String type = ResourceUtils.getResourceTypeName(item.getType());
		            	// A type that maps to an empty name adds no segment, but the item's uid is
		            	// still appended. Items are added in list order.
		            	if (!TextUtils.isEmpty(type)) {
		            		builder.appendPath(type);
		            	}
		            	builder.appendPath(item.getUid());
		            }
		        }
    	}

        // The comment parameter takes the replied-to comment id from collaboration info, not the
        // commentId field.
        if (collaborationInfo != null) {
            String repliedToCommentId = collaborationInfo.getRepliedToCommentId();
            if (!TextUtils.isEmpty(repliedToCommentId)) {
                builder.appendQueryParameter("comment", repliedToCommentId);
            }
        }

        // Gson reads a JSON object held in an Object field as a Map, which is the only shape of
        // data checked here.
        if (data instanceof Map) {
            String resourceType = (String) ((Map) data).get("resource_type");

            if (!TextUtils.isEmpty(resourceType)) {
                builder.appendQueryParameter("resource_type", resourceType);
            }
        }

        return builder;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public CollaborationInfo getCollaborationInfo() {
        return collaborationInfo;
    }

    public void setCollaborationInfo(CollaborationInfo collaborationInfo) {
        this.collaborationInfo = collaborationInfo;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCompleteURL() {
        return completeURL;
    }

    public void setCompleteURL(String completeURL) {
        this.completeURL = completeURL;
    }

    public List<Hierarchy> getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(List<Hierarchy> hierarchy) {
        this.hierarchy = hierarchy;
    }

    public boolean isValidLink() {
        return isValidLink;
    }

    public void setValidLink(boolean isValidLink) {
        this.isValidLink = isValidLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ResourcePath getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(ResourcePath resourcePath) {
        this.resourcePath = resourcePath;
    }
    
}

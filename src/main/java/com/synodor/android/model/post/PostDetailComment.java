/*
 * Holds the identifiers of a post whose comments are requested: a feed id, a resource id and an
 * app instance id, all set to empty strings by the no-argument constructor.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class PostDetailComment extends MultiParams {

    @SerializedName("feedId")
    private transient String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @SerializedName("resourceId")
    private String resourceId;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @SerializedName("appInstanceId")
    private String appInstanceId;

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    /**
     * Stores the three ids as given, so a null argument stays null rather than becoming the empty
     * default that the no-argument constructor sets.
     */
    public PostDetailComment(String feedId, String resourceId, String appInstanceId) {
        this.feedId = feedId;
        this.resourceId = resourceId;
        this.appInstanceId = appInstanceId;
    }

    public PostDetailComment() {
        super();

        this.feedId = "";
        this.resourceId = "";
        this.appInstanceId = "";
    }


}

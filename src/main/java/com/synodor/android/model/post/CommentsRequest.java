/*
 * Carries the target of a comment listing (resource id and app instance id) plus paging values: an
 * offset, a limit and an id to fetch up to. The class extends MultiParams without overriding
 * getHashMap, so its map form is empty. Its fields reach the server only through JSON
 * serialization, and feedId stays on the client.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class CommentsRequest extends MultiParams {
    @SerializedName("resource_id")
    private String resourceId;

    @SerializedName("app_instance_id")
    private String appInstanceId;

    @SerializedName("offset")
    private Integer offset;

    @SerializedName("limit")
    private Integer limit;

    @SerializedName("comment_id_to_fetch_upto")
    private String commentIdToFetchUpto;

    /**
     * Transient, so Gson skips it by default and this SerializedName name never appears in the
     * JSON.
     */
    @SerializedName("feed_id")
    private transient String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /**
     * Unboxes the Integer field, so it throws NullPointerException while limit is still null;
     * setLimit must come first.
     */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }


    public String getCommentIdToFetchUpto() {
        return commentIdToFetchUpto;
    }

    public void setCommentIdToFetchUpto(String commentIdToFetchUpto) {
        this.commentIdToFetchUpto = commentIdToFetchUpto;
    }
}

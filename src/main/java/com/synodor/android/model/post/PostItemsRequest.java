/*
 * Adds a method name to an item request and tests it against five fixed action names such as mute
 * or star; each check is an exact, case-sensitive string comparison.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class PostItemsRequest extends PostItemBase {
    /**
     * As static fields, these constants are skipped by Gson's default serialization.
     */
    public final static transient String METHOD_MUTE = "mute";
    public final static transient String METHOD_UNMUTE = "unmute";
    public final static transient String METHOD_STAR = "star";
    public final static transient String METHOD_UNSTAR = "unstar";
    public final static transient String METHOD_UPDATE_SHARING_INFO = "updateSharingInfo";

    @SerializedName("method")
    private String method = "";

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isMuteRequest() {
        // Throws if method was set to null; the empty default simply matches none of the five
        // names.
        return method.equals(PostItemsRequest.METHOD_MUTE);
    }

    public boolean isUnMuteRequest() {
        return method.equals(PostItemsRequest.METHOD_UNMUTE);
    }

    public boolean isStarRequest() {
        return method.equals(PostItemsRequest.METHOD_STAR);
    }

    public boolean isUnStarRequest() {
        return method.equals(PostItemsRequest.METHOD_UNSTAR);
    }

    public boolean isUpdateSharingInfoRequest() {
        return method.equals(PostItemsRequest.METHOD_UPDATE_SHARING_INFO);
    }
}

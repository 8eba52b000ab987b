/*
 * Extends SharingInfo with two Gson-mapped string fields, is_at_mentioned and resource_id, which
 * both start as empty strings rather than null. It also defines string constants for the GROUP,
 * USER and USER_EMAIL mapping types.
 */
package com.synodor.android.model;

import com.synodor.android.model.share.SharingInfo;
import com.google.gson.annotations.SerializedName;

public class Mapping extends SharingInfo {

    @SerializedName("is_at_mentioned")
    private String isAtMentioned = "";

    @SerializedName("resource_id")
    private String resourceId = "";

    /**
     * Copies the shared fields through the parent constructor. The field initializers run after
     * super returns, so both fields here are reset to "" and are not copied.
     */
    public Mapping(SharingInfo sharingInfo) {
        super(sharingInfo);
    }

    public static final String TYPE_GROUP = "GROUP";
    public static final String TYPE_USER = "USER";
    public static final String TYPE_USER_EMAIL = "USER_EMAIL";


    public String getIsAtMentioned() {
        return isAtMentioned;
    }

    public void setIsAtMentioned(String isAtMentioned) {
        this.isAtMentioned = isAtMentioned;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public Mapping() {
        super();

    }


}

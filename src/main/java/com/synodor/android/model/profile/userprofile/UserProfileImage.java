/*
 * Describes a user's profile image by type, version and crop scale, all kept as strings that Gson
 * maps from prefixed JSON keys.
 */
package com.synodor.android.model.profile.userprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfileImage implements Serializable {
    /**
     * Each JSON key carries the same user_profile_image prefix as its field, so keys map one to
     * one onto fields. Expose matters only under a Gson instance set to skip unexposed fields.
     */
    @SerializedName("user_profile_image_type")
    @Expose
    private String userProfileImageType;
    @SerializedName("user_profile_image_version")
    @Expose
    private String userProfileImageVersion;
    @SerializedName("user_profile_image_crop_scale")
    @Expose
    private String userProfileImageCropScale;

    public String getUserProfileImageType() {
        return userProfileImageType;
    }

    public void setUserProfileImageType(String userProfileImageType) {
        this.userProfileImageType = userProfileImageType;
    }

    public String getUserProfileImageVersion() {
        return userProfileImageVersion;
    }

    public void setUserProfileImageVersion(String userProfileImageVersion) {
        this.userProfileImageVersion = userProfileImageVersion;
    }

    public String getUserProfileImageCropScale() {
        return userProfileImageCropScale;
    }

    public void setUserProfileImageCropScale(String userProfileImageCropScale) {
        this.userProfileImageCropScale = userProfileImageCropScale;
    }
}

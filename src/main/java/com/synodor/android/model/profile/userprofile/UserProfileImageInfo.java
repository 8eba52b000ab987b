/*
 * Bundles the parts of a user's profile image into the one object that the profile Data holds: the
 * image descriptor, its note and its crop selection.
 */
package com.synodor.android.model.profile.userprofile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfileImageInfo implements Serializable {
    /**
     * Each nested object maps from its own JSON key and stays null when that key is absent.
     * Callers must therefore check for null before reading through it.
     */
    @SerializedName("user_profile_image")
    @Expose
    private UserProfileImage userProfileImage;
    @SerializedName("user_profile_image_note")
    @Expose
    private UserProfileImageNote userProfileImageNote;
    @SerializedName("user_profile_crop_selection")
    @Expose
    private UserProfileCropSelection userProfileCropSelection;

    public UserProfileImage getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(UserProfileImage userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public UserProfileImageNote getUserProfileImageNote() {
        return userProfileImageNote;
    }

    public void setUserProfileImageNote(UserProfileImageNote userProfileImageNote) {
        this.userProfileImageNote = userProfileImageNote;
    }

    public UserProfileCropSelection getUserProfileCropSelection() {
        return userProfileCropSelection;
    }

    public void setUserProfileCropSelection(UserProfileCropSelection userProfileCropSelection) {
        this.userProfileCropSelection = userProfileCropSelection;
    }
}

/*
 * Response whose data part carries a user's profile image type and version inside an inner
 * ProfileImageAssociatedWithUserData. The outer constructor creates a zeroed data object, so
 * getData returns non-null until setData replaces it.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ProfileImageAssociateWithUserResponse extends ProfileImageResponseBase {

    @SerializedName("data")
    private ProfileImageAssociatedWithUserData data;

    public ProfileImageAssociateWithUserResponse() {
        data = new ProfileImageAssociatedWithUserData();
    }

    public ProfileImageAssociatedWithUserData getData() {
        return data;
    }

    public void setData(ProfileImageAssociatedWithUserData data) {
        this.data = data;
    }


    public class ProfileImageAssociatedWithUserData extends ConvoObject {

        private int user_profile_image_type;
        private int user_profile_image_version;

        /**
         * Sets both values to 0, the same as Java's int default, so a new response reads type 0
         * and version 0.
         */
        public ProfileImageAssociatedWithUserData() {
            this.user_profile_image_type = 0;
            this.user_profile_image_version = 0;
        }

        public ProfileImageAssociatedWithUserData(int profileImageType, int profileImageVersion) {
            this.user_profile_image_type = profileImageType;
            this.user_profile_image_version = profileImageVersion;
        }

        /**
         * The getter and setter names keep the underscores of the fields they access.
         */
        public int getUser_profile_image_type() {
            return user_profile_image_type;
        }

        public void setUser_profile_image_type(int profile_image_type) {
            this.user_profile_image_type = profile_image_type;
        }

        public int getUser_profile_image_version() {
            return user_profile_image_version;
        }

        public void setUser_profile_image_version(int profile_image_version) {
            this.user_profile_image_version = profile_image_version;
        }
    }
}

/*
 * Stores a profile image's type, version and crop scale as strings, plus extra named values. None
 * of the fields carries a SerializedName annotation.
 */
package com.synodor.android.model.profile.userprofile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProfileImage implements Serializable {

    private String profileImageType;
    private String profileImageVersion;
    private String cropScale;
    /**
     * The getter returns this map itself, and a repeated name replaces the earlier value. Any
     * stored value must be serializable for Java serialization to succeed.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public String getProfileImageType() {
        return profileImageType;
    }

    public void setProfileImageType(String profileImageType) {
        this.profileImageType = profileImageType;
    }

    public String getProfileImageVersion() {
        return profileImageVersion;
    }

    public void setProfileImageVersion(String profileImageVersion) {
        this.profileImageVersion = profileImageVersion;
    }

    public String getCropScale() {
        return cropScale;
    }

    public void setCropScale(String cropScale) {
        this.cropScale = cropScale;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}

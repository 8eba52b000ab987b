/*
 * Groups a profile image's descriptor, note details and crop rectangle with a map of extra named
 * values. Each part is set and read independently of the others.
 */
package com.synodor.android.model.profile.userprofile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Image implements Serializable {

    private ProfileImage profileImage;
    private ProfileImageNoteDetails profileImageNoteDetails;
    private CropSelectionRect cropSelectionRect;
    /**
     * getAdditionalProperties hands out this map itself, so callers edit this object's map
     * directly, and setAdditionalProperty overwrites an existing name. For Java serialization to
     * succeed, every stored value must itself be serializable.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public ProfileImage getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(ProfileImage profileImage) {
        this.profileImage = profileImage;
    }

    public ProfileImageNoteDetails getProfileImageNoteDetails() {
        return profileImageNoteDetails;
    }

    public void setProfileImageNoteDetails(ProfileImageNoteDetails profileImageNoteDetails) {
        this.profileImageNoteDetails = profileImageNoteDetails;
    }

    public CropSelectionRect getCropSelectionRect() {
        return cropSelectionRect;
    }

    public void setCropSelectionRect(CropSelectionRect cropSelectionRect) {
        this.cropSelectionRect = cropSelectionRect;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}

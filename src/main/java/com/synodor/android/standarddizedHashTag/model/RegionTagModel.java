/*
 * Gson model of the list under the JSON key "standardize_tags"; the list is null when that key is
 * absent, and it can also be reached through the public field.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionTagModel {

    @SerializedName("standardize_tags")
    public List<StandardizeTag> standardizeTags = null;

    public List<StandardizeTag> getStandardizeTags() {
        return standardizeTags;
    }

    public void setStandardizeTags(List<StandardizeTag> standardizeTags) {
        this.standardizeTags = standardizeTags;
    }

}

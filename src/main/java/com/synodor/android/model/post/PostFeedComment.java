/*
 * Adds a numeric resource type to the inherited comment parameters.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostFeedComment extends PostCommentBase {

    @SerializedName("resource_type")
    private int resourceType = -1;

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = super.getHashMap();

        // Only positive values are sent, so the default of -1 and also 0 leave resource_type out
        // of the map, while 4 becomes "4".
        if (getResourceType() > 0)
            map.put("resource_type", Integer.toString(getResourceType()));

        return map;
    }

}

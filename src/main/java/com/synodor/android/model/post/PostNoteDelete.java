/*
 * Extends a delete request with a feed id, adding it to the parent's map under feedId only when
 * non-null and non-empty.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostNoteDelete extends DeleteBase {

    @SerializedName("feedId")
    private String feedId = "";

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = super.getHashMap();

        if (feedId != null && !feedId.isEmpty())
            map.put("feedId", feedId);

        return map;
    }
}

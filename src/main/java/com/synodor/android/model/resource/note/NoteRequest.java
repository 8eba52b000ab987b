/*
 * Request that names a note by feed id and item id, both starting as empty strings. getHashMap
 * puts only the ids that are non-null and non-empty into a new map.
 */
package com.synodor.android.model.resource.note;

import com.synodor.android.model.GetData;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class NoteRequest extends GetData {

    @SerializedName("item_id")
    private String item_id;
    @SerializedName("feed_id")
    private String feed_id;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public NoteRequest () {
        feed_id = "";
        item_id = "";
    }

    @Override
    public Map<String, String> getHashMap() {
        // Starts from a fresh map instead of super.getHashMap(), so nothing from GetData's own map
        // is carried over; with both ids empty the result is an empty map.
        Map<String, String> jsonParams = new HashMap<String, String>();

        if (feed_id != null && !feed_id.isEmpty()) {
            jsonParams.put("feed_id", this.feed_id);
        }
        if (item_id != null && !item_id.isEmpty()) {
            jsonParams.put("item_id", this.item_id);
        }

        return jsonParams;
    }
}

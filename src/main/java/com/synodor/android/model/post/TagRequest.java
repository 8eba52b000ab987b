/*
 * Asks for tags that begin with a prefix, capped at a limit. It builds its string parameter map by
 * extending the one returned by ConvoObject.getHashMap.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

import java.util.HashMap;
import java.util.Map;

public class TagRequest extends ConvoObject {

    private String startingWith;
    private int tagsLimit;

    public TagRequest(String startingWith, int tagsLimit) {
        this.startingWith = startingWith;
        this.tagsLimit = tagsLimit;
    }

    public String getStartingWith() {
        return startingWith;
    }

    public void setStartingWith(String starting_with) {
        this.startingWith = starting_with;
    }

    public int getTagsLimit() {
        return tagsLimit;
    }

    public void setTagsLimit(int tagsLimit) {
        this.tagsLimit = tagsLimit;
    }

    @Override
    public String toString() {
        // Produces, for example, "TagRequest startingWith: ab tagsLimit: 5".
        return "TagRequest" + " startingWith: " + startingWith
                + " tagsLimit: " + tagsLimit;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> defaults = super.getHashMap();
        // Starts a new HashMap when the parent returns null, so the puts below always have a map
        // to write into.
        if (defaults == null) {
            defaults = new HashMap<String, String>();
        }

        // Adds the prefix only when it is non-null and non-empty. With "ab" and 5 the map gains
        // startingWith=ab and tagsLimit=5, while "" leaves only tagsLimit.
        if (startingWith != null && !startingWith.isEmpty()) {
            defaults.put("startingWith", this.startingWith);
        }
        defaults.put("tagsLimit", Integer.toString(tagsLimit));
        return defaults;
    }
}

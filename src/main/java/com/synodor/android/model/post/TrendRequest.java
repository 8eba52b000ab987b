/*
 * Holds a tag prefix, a tag limit and a time range for a trend query. The constructor sets all
 * three together and a setter can change each one. Unlike TagRequest it defines no getHashMap or
 * toString of its own.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;

public class TrendRequest extends ConvoObject {

    private String startingWith;
    private int tagsLimit;
    private String timeRange;

    public TrendRequest(String startingWith, int tagsLimit, String timeRange) {
        this.startingWith = startingWith;
        this.tagsLimit = tagsLimit;
        this.timeRange = timeRange;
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

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

}

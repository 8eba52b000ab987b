/*
 * Builds the query parameters for fetching a page of notifications. getHashMap starts from the map
 * MultiParams supplies, or a new Hashtable when that is null. It adds cmin, cmax and direction
 * only when they are nonzero, filter only when it is non-empty, and count every time.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Hashtable;
import java.util.Map;

public class NotificationRequest extends MultiParams {

    public static final int DIRECTION_DOWN = -1;
    public static final int DIRECTION_UP = 1;

    /**
     * Source-retained marker for the argument of setDirection, which should be DIRECTION_DOWN or
     * DIRECTION_UP; nothing checks the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Direction {
    }

    private String filter;
    private int count;
    private int direction;
    private long cmin;
    private long cmax;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(@Direction int direction) {
        this.direction = direction;
    }

    public long getCmin() {
        return cmin;
    }

    public void setCmin(long cmin) {
        this.cmin = cmin;
    }

    public long getCmax() {
        return cmax;
    }

    public void setCmax(long cmax) {
        this.cmax = cmax;
    }

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> hashMap = super.getHashMap();
        if (hashMap == null) {
            hashMap = new Hashtable<>(5);
        }
        if (cmin > 0) {
            hashMap.put("cmin", Long.toString(cmin));
        }
        if (cmax > 0) {
            hashMap.put("cmax", Long.toString(cmax));
        }
        if (this.direction != 0) {
            hashMap.put("direction", Integer.toString(this.direction));
        }
        // A count of 0 is replaced by 15 in the field itself, so getCount also returns 15
        // afterwards. Example: with count 0, cmax 900 and the rest unset, the map gains cmax=900
        // and count=15.
        if (this.count == 0) {
            this.count = 15;
        }
        if (this.filter != null && !this.filter.isEmpty()) {
            hashMap.put("filter", this.filter);
        }
        hashMap.put("count", Integer.toString(this.count));
        return hashMap;
    }
}

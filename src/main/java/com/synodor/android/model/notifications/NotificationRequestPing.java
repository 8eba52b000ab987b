/*
 * Builds the query parameters for a notification poll: getHashMap adds cmin and cmax to the map
 * MultiParams supplies, or to a new Hashtable when that is null.
 */
package com.synodor.android.model.notifications;

import com.synodor.android.model.post.MultiParams;

import java.util.Hashtable;
import java.util.Map;

public class NotificationRequestPing extends MultiParams {
    private long cmin;
    private long cmax;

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
        // Unlike NotificationRequest, both bounds are always sent, so an unset bound goes out as
        // "0".
        hashMap.put("cmin", cmin + "");
        hashMap.put("cmax", cmax + "");
        return hashMap;
    }
}

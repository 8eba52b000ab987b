/*
 * Carries one user's presence as read by Gson: the user id, a mobile flag and the last ping time,
 * all kept as strings with plain getters and setters.
 */
package com.synodor.android.model.resource.feed;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class UserPresenceData extends ConvoObject {

    @SerializedName("user_id")
    private String userID;
    /**
     * A string rather than a boolean, so callers compare its text.
     */
    @SerializedName("has_mobile")
    private String hasMobile;
    @SerializedName("last_ping_time")
    private String lastPingTime;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getHasMobile() {
        return hasMobile;
    }

    public void setHasMobile(String hasMobile) {
        this.hasMobile = hasMobile;
    }

    public String getLastPingTime() {
        return lastPingTime;
    }

    public void setLastPingTime(String lastPingTime) {
        this.lastPingTime = lastPingTime;
    }


}

package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Query for a user's info (GET rest:user); details names extra parts, e.g. "analytics".
 */
public class GetUserInfoRequest extends ConvoObject {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("details")
    private String details;

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = new HashMap<>();
        if (userId != null) map.put("user_id", userId);
        if (details != null) map.put("details", details);
        return map;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}

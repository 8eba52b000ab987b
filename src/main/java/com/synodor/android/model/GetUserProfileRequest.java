package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import java.util.HashMap;
import java.util.Map;

/**
 * Query for a user's profile fields (GET rest:user/profiles).
 */
public class GetUserProfileRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("user_id")
    private String userId;

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> map = new HashMap<>();
        if (method != null) map.put("method", method);
        if (userId != null) map.put("user_id", userId);
        return map;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Holds a device id and a user id, both empty by default, and adds each to the MultiParams map
 * under device_id and user_id only when it is non-null and non-empty. Example: deviceId "d9" with
 * userId unset gives {device_id=d9}.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostDeactivate extends MultiParams {
    @SerializedName("device_id")
    private String deviceId = "";
    @SerializedName("user_id")
    private String userId = "";

    @Override
    public Map<String, String> getHashMap() {
        Map<String, String> super_map = super.getHashMap();

        if (deviceId != null && !deviceId.isEmpty())
            super_map.put("device_id", deviceId);
        if (userId != null && !userId.isEmpty())
            super_map.put("user_id", userId);

        return super_map;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

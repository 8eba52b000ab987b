/*
 * Carries a device id and a registration id and adds each to the inherited parameter map only when
 * it is non-null and non-empty; both default to empty, so an unset field is left out of the
 * request.
 */
package com.synodor.android.model.post;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class PostDevice extends MultiParams {

    @SerializedName("registration_id")
    private String registration_id = "";
    @SerializedName("device_id")
    private String device_id = "";

    @Override
    public Map<String, String> getHashMap() {
        // The map keys match the SerializedName values, so the map and Gson output use the same
        // names.
        Map<String, String> map = super.getHashMap();

        if (!TextUtils.isEmpty(device_id))
            map.put("device_id", device_id);

        if (!TextUtils.isEmpty(registration_id))
            map.put("registration_id", registration_id);

        return map;
    }

    public String getDeviceId() {
        return device_id;
    }

    public void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }

    public String getRegistrationId() {
        return registration_id;
    }

    public void setRegistrationId(String registrationId) {
        this.registration_id = registrationId;
    }
}

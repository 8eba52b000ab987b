package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Registers this device for push (rest:device/register).
 */
public class PostRegister extends ConvoObject {
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("registration_id")
    private String registrationId;
    @SerializedName("type")
    private String type;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("name")
    private String name;
    @SerializedName("resolution")
    private String resolution;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
}

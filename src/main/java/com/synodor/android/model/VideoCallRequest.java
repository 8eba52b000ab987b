package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Request for a meeting room; name is the room name asked for.
 */
public class VideoCallRequest extends ConvoObject {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

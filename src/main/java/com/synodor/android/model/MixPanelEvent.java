package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: its name and properties.
 */
public class MixPanelEvent extends ConvoObject {
    @SerializedName("name")
    private String name;
    @SerializedName("properties")
    private Map<String, String> properties;

    public MixPanelEvent() {
        properties = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}

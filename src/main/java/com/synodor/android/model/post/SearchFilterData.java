package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * One search filter sent to the search endpoint: its type ("from", "to", text...), shown text and value.
 */
public class SearchFilterData extends ConvoObject {
    @SerializedName("type")
    private String type;
    @SerializedName("description")
    private String description;
    @SerializedName("value")
    private Object value;

    public SearchFilterData(String type, String description, Object value) {
        this.type = type;
        this.description = description;
        this.value = value;
    }

    public boolean isTextSearch() {
        return "text".equalsIgnoreCase(type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}

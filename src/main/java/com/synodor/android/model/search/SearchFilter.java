package com.synodor.android.model.search;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * A filter chosen in the search screen: its type, shown text and value.
 */
public class SearchFilter extends ConvoObject {
    @SerializedName("type")
    private String type;
    @SerializedName("text")
    private String text;
    @SerializedName("value")
    private Object value;

    public SearchFilter(String type, String text, Object value) {
        this.type = type;
        this.text = text;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return value;
    }

    public void setData(Object value) {
        this.value = value;
    }
}

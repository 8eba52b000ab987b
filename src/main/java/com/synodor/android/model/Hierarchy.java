package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * One level of a resource path (group, note, file...). HeirarchyDeserializer reads it from JSON.
 */
public class Hierarchy extends AppInstance {
    @SerializedName("searched_title")
    private String searched_title;

    public Hierarchy() {
    }

    public Hierarchy(String uid, String type, String title) {
        super(uid, type);
        setTitle(title);
    }

    public String getSearched_title() {
        return searched_title;
    }

    public void setSearched_title(String searched_title) {
        this.searched_title = searched_title;
    }
}

/*
 * Extends ConvoObject with a users string, an int stag and a linked_tags string, all mapped from
 * JSON. getLinkedTags turns the space-separated linked_tags into a hashtag string.
 */
package com.synodor.android.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class STagResponseObject extends ConvoObject {
    @SerializedName("users")
    private String users;

    @SerializedName("stag")
    private int stag;

    @SerializedName("linked_tags")
    private String linked_tags;

    /**
     * Splits linked_tags on whitespace and writes each part as "#part " into the result, so the
     * output always ends with a space. For example, "a  b" becomes "#a #b ". Leading whitespace
     * produces an empty first part, so " a" becomes "# #a ". An empty string becomes "# ", and
     * null becomes "".
     */
    public String getLinkedTags() {
        String result = "";
        if(linked_tags != null) {
            String[] parts = linked_tags.split("\\s+");
            for (String part : parts) {
                result += "#" + part + " ";
            }
        }
        return result;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public int getStag() {
        return stag;
    }

    public void setStag(int stag) {
        this.stag = stag;
    }

    public String getLinked_tags() {
        return linked_tags;
    }

    public void setLinked_tags(String linked_tags) {
        this.linked_tags = linked_tags;
    }
}

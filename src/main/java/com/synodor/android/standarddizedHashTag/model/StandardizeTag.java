package com.synodor.android.standarddizedHashTag.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import java.util.ArrayList;

/**
 * One standardized hashtag (region, district or store) with the tags nested under it.
 */
public class StandardizeTag extends ConvoObject {
    @SerializedName("id")
    private String stagId;
    @SerializedName("tag")
    private String tag;
    @SerializedName("name")
    private String name;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("child_tags")
    private ArrayList<StandardizeTag> childTags;
    private transient boolean checked;

    /**
     * Held as a number, 1 for a label, like the 0/1 flags of the group models.
     */
    @SerializedName("is_lable")
    private int is_lable;

    public StandardizeTag() {
        childTags = new ArrayList<>();
    }

    public boolean getIs_lable() {
        return is_lable == 1;
    }

    public String getStagId() {
        return stagId;
    }

    public void setStagId(String stagId) {
        this.stagId = stagId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public ArrayList<StandardizeTag> getChildTags() {
        return childTags;
    }

    public void setChildTags(ArrayList<StandardizeTag> childTags) {
        this.childTags = childTags;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

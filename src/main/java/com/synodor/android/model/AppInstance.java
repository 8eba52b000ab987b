package com.synodor.android.model;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * The app instance at the root of a resource path.
 */
public class AppInstance extends ConvoObject {
    @SerializedName("created_by")
    private String createdBy;
    @SerializedName("title")
    private String title;
    @SerializedName("type")
    private String type;
    @SerializedName("uid")
    private String uid;
    @SerializedName("version")
    private int version;
    @SerializedName("data")
    private HierarchyData data;

    public AppInstance() {
    }

    public AppInstance(String uid, String type) {
        this.uid = uid;
        this.type = type;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public HierarchyData getData() {
        return data;
    }

    public void setData(HierarchyData data) {
        this.data = data;
    }
}

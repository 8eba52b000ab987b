/*
 * Gson model of one subscription entry: a server id, a list of string values, per-channel
 * Settings, parent settings, and a local tag id that has no SerializedName. It is the element type
 * of AddSubscriptionModel's list and the entry sent inside UpdateManageSubRequestModel.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.synodor.android.ptcl_noc.models.ParentSettingsModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tagsearch {

    @SerializedName("id")
    private String id;

    /**
     * With no annotation, Gson matches this field to the JSON key local_tag_id by its name; two
     * getter and setter pairs read and write this same field.
     */
    private Integer local_tag_id;

    @SerializedName("value")
    private List<String> value = null;

    @SerializedName("settings")
    private Settings settings;

    @SerializedName("parent_settings")
    private ParentSettingsModel parent_settings;

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public Integer getLocalTagId() {
        return local_tag_id;
    }

    public void setLocalTagId(Integer local_tag_id) {
        this.local_tag_id = local_tag_id;
    }

    /**
     * Exposes the JSON "id" value under the name tag id.
     */
    public String getTag_id() {
        return id;
    }

    public void setTag_id(String id) {
        this.id = id;
    }

    public Integer getLocal_tag_id() {
        return local_tag_id;
    }

    public void setLocal_tag_id(Integer local_tag_id) {
        this.local_tag_id = local_tag_id;
    }

    public ParentSettingsModel getParent_settings() {
        return parent_settings;
    }

    public void setParent_settings(ParentSettingsModel parent_settings) {
        this.parent_settings = parent_settings;
    }

}

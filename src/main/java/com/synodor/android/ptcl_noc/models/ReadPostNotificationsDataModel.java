/*
 * Gson-mapped settings payload with a mute flag and two settings blocks, settings and
 * parent_settings, that share the ParentSettingsModel type. Keys missing from the JSON leave
 * is_mute false and both blocks null.
 */
package com.synodor.android.ptcl_noc.models;

import com.google.gson.annotations.SerializedName;

public class ReadPostNotificationsDataModel {

    @SerializedName("is_mute")
    private boolean is_mute;

    @SerializedName("settings")
    private ParentSettingsModel settings;

    /**
     * This has the same type as settings, so callers tell the post's own values from the inherited
     * ones only by which getter they use.
     */
    @SerializedName("parent_settings")
    private ParentSettingsModel parent_settings;

    public boolean isIs_mute() {
        return is_mute;
    }

    public void setIs_mute(boolean is_mute) {
        this.is_mute = is_mute;
    }

    public ParentSettingsModel getSettings() {
        return settings;
    }

    public void setSettings(ParentSettingsModel settings) {
        this.settings = settings;
    }

    public ParentSettingsModel getParent_settings() {
        return parent_settings;
    }

    public void setParent_settings(ParentSettingsModel parent_settings) {
        this.parent_settings = parent_settings;
    }
}

/*
 * Gson model of a subscription payload: a revision number, a list of subscription entries read
 * from the JSON key "subscription", and parent settings. Each entry is a Tagsearch that carries
 * its own values and channel settings.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.synodor.android.ptcl_noc.models.ParentSettingsModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddSubscriptionModel {

    /**
     * A primitive int, so it reads as 0 when the key is missing from the JSON.
     */
    @SerializedName("user_subscription_revision_number")
    private int user_subscription_revision_number;

    /**
     * Null when the JSON has no "subscription" key, so check it before iterating; it is public as
     * well as reachable through the getter.
     */
    @SerializedName("subscription")
    public List<Tagsearch> tagsearch = null;

    @SerializedName("parent_settings")
    private ParentSettingsModel parent_settings;

    public ParentSettingsModel getParent_settings() {
        return parent_settings;
    }

    public void setParent_settings(ParentSettingsModel parent_settings) {
        this.parent_settings = parent_settings;
    }


    public List<Tagsearch> getTagsearch() {
        return tagsearch;
    }

    public void setTagsearch(List<Tagsearch> tagsearch) {
        this.tagsearch = tagsearch;
    }

    public int getUser_subscription_revision_number() {
        return user_subscription_revision_number;
    }

    public void setUser_subscription_revision_number(int user_subscription_revision_number) {
        this.user_subscription_revision_number = user_subscription_revision_number;
    }

}

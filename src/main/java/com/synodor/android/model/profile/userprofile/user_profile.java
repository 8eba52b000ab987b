/*
 * Holds the fixed and custom field lists under the keys fixed_fields and custom_fields.
 */
package com.synodor.android.model.profile.userprofile;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class user_profile {
    @SerializedName("fixed_fields")
    private List<FixedField> fixed_fields=new ArrayList<>();

    @SerializedName("custom_fields")
    private List<CustomField> custom_fields=new ArrayList<>();

    public List<FixedField> getFixedField() {
        return fixed_fields;
    }

    public void setFixedField(List<FixedField> fixed_fields) {
        this.fixed_fields = fixed_fields;
    }

    public List<CustomField> getCustomField() {
        return custom_fields;
    }

    public void setCustomField(List<CustomField> custom_fields) {
        this.custom_fields = custom_fields;
    }
}

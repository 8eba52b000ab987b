/*
 * Holds the default-view choice that LoginData reads from its default_view key: an option id,
 * value and name, plus a custom value with its type and name. It can be created empty for Gson, or
 * copied field by field from a DefaultViewRequestModel. All accessors only read or write one
 * field.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.google.gson.annotations.SerializedName;

public class DefaultViewLoginModel {

    /**
     * Each field name already equals its JSON key, so the annotations only fix the key in place if
     * a field is renamed.
     */
    @SerializedName("option_id")
    private String option_id;

    @SerializedName("option_value")
    private String option_value;

    @SerializedName("custom_value")
    private String custom_value;

    @SerializedName("custom_value_type")
    private String custom_value_type;

    @SerializedName("option_name")
    private String option_name;

    @SerializedName("custom_value_name")
    private String custom_value_name;

    /**
     * Leaves all six fields null. Gson or a caller fills them afterwards.
     */
    public DefaultViewLoginModel(){

    }

    /**
     * Copies the six values from the request model one at a time, so setting a field on either
     * object later leaves the other unchanged. A null argument throws NullPointerException at the
     * first getter call, before any field is set.
     */
    public DefaultViewLoginModel(DefaultViewRequestModel defaultViewRequestModel){
        option_id = defaultViewRequestModel.getOption_id();
        option_value = defaultViewRequestModel.getOption_value();
        custom_value = defaultViewRequestModel.getCustom_value();
        custom_value_type = defaultViewRequestModel.getCustom_value_type();
        option_name = defaultViewRequestModel.getOption_name();
        custom_value_name = defaultViewRequestModel.getCustom_value_name();
    }

    public String getOption_id() {
        return option_id;
    }

    public String getOption_value() {
        return option_value;
    }

    public String getCustom_value() {
        return custom_value;
    }

    public String getCustom_value_type() {
        return custom_value_type;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public void setCustom_value(String custom_value) {
        this.custom_value = custom_value;
    }

    public void setCustom_value_type(String custom_value_type) {
        this.custom_value_type = custom_value_type;
    }

    public String getOption_name() {
        return option_name;
    }

    public void setOption_name(String option_name) {
        this.option_name = option_name;
    }

    public String getCustom_value_name() {
        return custom_value_name;
    }

    public void setCustom_value_name(String custom_value_name) {
        this.custom_value_name = custom_value_name;
    }
}

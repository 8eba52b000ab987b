/*
 * Gson-mapped request model that carries a method name, an option id, a custom value with its type
 * and name, and an option name and value. Each field has a plain getter and setter. It extends
 * ConvoResponseBase, so it also carries the type, revisionNo, errorCode, message and _explicitType
 * fields, which that class's no-argument constructor sets to zero or empty strings.
 */
package com.synodor.android.model.DefaultViewDataModel;

import com.synodor.android.model.base.ConvoResponseBase;
import com.google.gson.annotations.SerializedName;

public class DefaultViewRequestModel extends ConvoResponseBase {
    @SerializedName("method")
    private String method;

    @SerializedName("option_id")
    private String option_id;

    @SerializedName("custom_value")
    private String custom_value;

    @SerializedName("custom_value_type")
    private String custom_value_type;

    private String option_name;

    private String option_value;

    @SerializedName("custom_value_name")
    private String custom_value_name;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }

    public String getCustom_value() {
        return custom_value;
    }

    public void setCustom_value(String custom_value) {
        this.custom_value = custom_value;
    }

    public String getCustom_value_type() {
        return custom_value_type;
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

    public String getOption_value() {
        return option_value;
    }

    public void setOption_value(String option_value) {
        this.option_value = option_value;
    }

    public String getCustom_value_name() {
        return custom_value_name;
    }

    public void setCustom_value_name(String custom_value_name) {
        this.custom_value_name = custom_value_name;
    }
}

package com.synodor.android.model.DefaultViewDataModel;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * One default view option the user can pick.
 */
public class Datum extends ConvoObject {
    @SerializedName("option_id")
    private String optionId;
    @SerializedName("option_name")
    private String optionName;
    @SerializedName("option_value")
    private String optionValue;
    @SerializedName("is_selected")
    private int isDefault;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}

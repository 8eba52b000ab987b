package com.synodor.android.model.signupmodel;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;
import java.util.List;

/**
 * The networks offered for sign-up.
 */
public class Signupurlmodel extends ConvoResponseBase {
    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}

/*
 * Gson model whose JSON "data" object becomes a RegionTagModel; this is the type
 * StandardizedHashTagListner.onSuccessHashTag receives.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class HashTagParent extends ConvoObject {
    @SerializedName("data")
    private RegionTagModel data;

    public RegionTagModel getData() {
        return data;
    }

    public void setData(RegionTagModel data) {
        this.data = data;
    }
}

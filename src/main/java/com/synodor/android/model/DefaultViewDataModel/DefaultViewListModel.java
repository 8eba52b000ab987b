package com.synodor.android.model.DefaultViewDataModel;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;
import java.util.List;

/**
 * The default view options (rest:defaultview).
 */
public class DefaultViewListModel extends ConvoResponseBase {
    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public void setData(List<Datum> data) {
        this.data = data;
    }
}

/*
 * Maps a reply whose JSON "data" object carries an "item". Gson fills data with the inner
 * PermissionsUpdateResponseData, whose item field holds an ItemDetail. Callers reach the item
 * through getData().getItem(), which throws NullPointerException when the reply had no data.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.resource.ItemDetail;
import com.google.gson.annotations.SerializedName;

public class PermissionsUpdateResponse extends ConvoResponseBase {

    @SerializedName("data")
    private PermissionsUpdateResponseData data;


    public PermissionsUpdateResponseData getData() {
        return data;
    }

    public void setData(PermissionsUpdateResponseData data) {
        this.data = data;
    }


    public class PermissionsUpdateResponseData extends ConvoObject {

        @SerializedName("item")
        ItemDetail item;

        public ItemDetail getItem() {
            return item;
        }

        public void setItem(ItemDetail item) {
            this.item = item;
        }

    }
}

/*
 * Request for a note's large summary. The constructor fixes the method to "getLargeSummary" and
 * asks for full text, and the caller supplies the item id. getHashMap builds the parameter map on
 * top of the parent's map and adds item_id only when it is non-empty.
 */
package com.synodor.android.model.resource.note;

import android.text.TextUtils;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class NoteLargeSummaryRequest extends ConvoObject {

    @SerializedName("method")
    private String method;
    @SerializedName("item_id")
    private String itemId;
    @SerializedName("get_full_text")
    private boolean getFullText;

    public NoteLargeSummaryRequest() {
        method = "getLargeSummary";
        getFullText = true;
    }


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }


    public boolean isGetFullText() {
        return getFullText;
    }

    public void setGetFullText(boolean getFullText) {
        this.getFullText = getFullText;
    }

    @Override
    public Map<String, String> getHashMap() {
        // The parent may return null, in which case a fresh map is used; this method itself adds
        // only item_id.
        Map<String, String> hashMap = super.getHashMap();

        if (hashMap == null) {
            hashMap = new HashMap<String, String>();
        }

        // TextUtils.isEmpty is true for both null and "", so an unset id leaves the key out
        // instead of sending an empty value.
        if (!TextUtils.isEmpty(itemId)) {
            hashMap.put("item_id", itemId);
        }
        return hashMap;
    }
}

/*
 * Pairs a publish-to flag string with a list of default publish-to items, both read from JSON by
 * Gson. The list starts empty, and JSON or the setter can replace it. Nothing keeps the flag and
 * the list in step.
 */
package com.synodor.android.model.session;

import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class AdditionalInfo extends ConvoObject {

    /**
     * A string, not a boolean, and not derived from the list, so it can say there are items while
     * the list is empty, or the reverse.
     */
    @SerializedName("hasDefaultPublishToItems")
    private String hasDefaultPublishToItems;

    @SerializedName("defaultPublishToItems")
    private List<DefaultPublishToItem> defaultPublishToItems;

    /**
     * Starting with an empty list means a new object returns a non-null list. Gson uses this
     * constructor and then swaps in the list from JSON. An explicit JSON null, or
     * setDefaultPublishToItems(null), makes the list null again.
     */
    public AdditionalInfo() {
        defaultPublishToItems = new LinkedList<>();
    }

    public String getHasDefaultPublishToItems() {
        return hasDefaultPublishToItems;
    }

    public void setHasDefaultPublishToItems(String hasDefaultPublishToItems) {
        this.hasDefaultPublishToItems = hasDefaultPublishToItems;
    }

    public List<DefaultPublishToItem> getDefaultPublishToItems() {
        return defaultPublishToItems;
    }

    public void setDefaultPublishToItems(List<DefaultPublishToItem> defaultPublishToItems) {
        this.defaultPublishToItems = defaultPublishToItems;
    }

}

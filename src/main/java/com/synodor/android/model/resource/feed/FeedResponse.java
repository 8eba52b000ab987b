/*
 * Adds a count-reset group id to the feed response, plus two static fields shared by every
 * instance in the process; because they are static, Gson neither fills nor writes them.
 */
package com.synodor.android.model.resource.feed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedResponse extends FeedRequestResponse {

    @SerializedName("count_reset_for_group_id")
    public String countResetForGroupId;

    public static ArrayList<FeedItem> firstList = new ArrayList<>();

    public static boolean firstFieldLoaded;

    public String getCountResetForGroupId() {
        return countResetForGroupId;
    }

    public void setCountResetForGroupId(String countResetForGroupId) {
        this.countResetForGroupId = countResetForGroupId;
    }
}

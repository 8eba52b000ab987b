/*
 * Gson model of a subscription read result: an integer subscribed flag and a URL.
 */
package com.synodor.android.standarddizedHashTag.model;

import com.google.gson.annotations.SerializedName;

public class ReadSubscriptionData {

    @SerializedName("is_subscribed")
    private int isSubscribed;

    @SerializedName("url")
    String url;

    /**
     * Only the value 1 counts as subscribed; 0, a missing key (which defaults to 0) and any other
     * number all return false.
     */
    public boolean isSubscribed() {
        return isSubscribed==1;
    }

    public void setSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Passes the action to SimpleRequest and wraps the resource id in the inner Data object, so Gson
 * writes it nested as {"data":{"resource_id":...}}.
 */
package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;

public class MarkActivatedPostViewed extends SimpleRequest {
    @SerializedName("data")
    Data data;


    public MarkActivatedPostViewed(String action, String resourceId) {
        super(action);
        data = new Data(resourceId);
    }


    class Data {
        @SerializedName("resource_id")
        String resource_id;

        public Data(String resourceId) {
            this.resource_id = resourceId;
        }
    }
}

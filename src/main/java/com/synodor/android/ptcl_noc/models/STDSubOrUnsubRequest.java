package com.synodor.android.ptcl_noc.models;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Subscribe to, unsubscribe from or read the subscription of a set of standardized hashtags
 * (rest:subscription). The subscribe reply is read into this class too: its data.id is the
 * server's id of the subscription. tag_id is the local id of the subscription row.
 */
public class STDSubOrUnsubRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("action")
    private String action;
    @SerializedName("data")
    private Data data = new Data();
    @SerializedName("message")
    private String message;

    private String tag_id;

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public static class Data {
        @SerializedName("id")
        private String id;
        @SerializedName("value")
        private ArrayList<String> value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public ArrayList<String> getValue() {
            return value;
        }

        public void setValue(ArrayList<String> value) {
            this.value = value;
        }
    }
}

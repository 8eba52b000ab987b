package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;

/**
 * Reply to getNextLinkId (rest:link2): the id the next link post gets.
 */
public class NextLinkIdResponse extends ConvoResponseBase {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}

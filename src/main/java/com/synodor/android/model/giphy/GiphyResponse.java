/*
 * Holds a search reply: the data items and meta block from the JSON, plus two fields set by
 * callers, laodedAt and term.
 */
package com.synodor.android.model.giphy;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiphyResponse extends ConvoObject {
    @SerializedName("data")
    private List<GiphyResponseDataItem> giphyResponseDataItems;
    @SerializedName("meta")
    private GiphyResponseMeta meta;
    /**
     * Marked transient, so Gson neither reads nor writes it; only setLaodedAt fills it.
     */
    private transient long laodedAt;
    /**
     * Not transient, so unlike laodedAt it takes part in serialization under the name term.
     */
    private int term;

    public void setTerm(int term) {
        this.term = term;
    }

    public int getTerm() {
        return term;
    }

    public List<GiphyResponseDataItem> getGiphyResponseDataItems() {
        return giphyResponseDataItems;
    }

    public GiphyResponseMeta getMeta() {
        return meta;
    }

    public long getLaodedAt() {
        return laodedAt;
    }

    public void setLaodedAt(long laodedAt) {
        this.laodedAt = laodedAt;
    }
}

package com.synodor.android.model.resource;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * One ranked user or group id from the analytics reply.
 */
public class AnalyticTerm extends ConvoObject {
    @SerializedName("term")
    private String term;
    @SerializedName("rank")
    private int rank;

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}

/*
 * Top-voters response. It extends ConvoResponseBase and adds the JSON "data" array as a list of
 * Option.TopVoters. PollManager.votersDataRequest passes this list to VotersListener.
 */
package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.resource.feed.Option;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VotersBaseModel extends ConvoResponseBase {
    @SerializedName("data")
    public List<Option.TopVoters> data = null;

    public List<Option.TopVoters> getData() {
        return data;
    }

    public void setData(List<Option.TopVoters> data) {
        this.data = data;
    }
}

package com.synodor.android.model.session;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

/**
 * With these defaults, a missing welrelor_link reads as "" and a missing visibility_time reads as 0,
 * never null.
 */
public class PinPostApi extends ConvoObject {
    @SerializedName("welrelor_link")
    private String welrelorLink = "";
    @SerializedName("visibility_time")
    private int visibility_time = 0;

    public String getWelrelorLink() {
        return welrelorLink;
    }

    public void setWelrelorLink(String welrelorLink) {
        this.welrelorLink = welrelorLink;
    }

    public int getVisibility_time() {
        return visibility_time;
    }

    public void setVisibility_time(int visibility_time) {
        this.visibility_time = visibility_time;
    }
}

/*
 * Adds a list of SharingInfo entries to PostItemsRequest, which Gson writes under "sharing_info"
 * and which starts as an empty list rather than null.
 */
package com.synodor.android.model.post;

import com.synodor.android.model.share.SharingInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UpdateSharingInfoRequest extends PostItemsRequest {

    @SerializedName("sharing_info")
    ArrayList<SharingInfo> sharingInfo = new ArrayList<SharingInfo>();

    public ArrayList<SharingInfo> getSharingInfo() {
        return sharingInfo;
    }

    public void setSharingInfo(ArrayList<SharingInfo> sharingInfo) {
        this.sharingInfo = sharingInfo;
    }
}

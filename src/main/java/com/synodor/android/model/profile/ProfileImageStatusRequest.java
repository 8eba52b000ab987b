/*
 * Asks for the status of a thumbnail generation job. method is preset to
 * getThumbnailGenerationRequestStatus, and the caller fills in only request_id.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class ProfileImageStatusRequest extends ConvoObject {

    @SerializedName("method")
    String method = "getThumbnailGenerationRequestStatus";

    @SerializedName("request_id")
    String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}

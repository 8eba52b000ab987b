/*
 * Wraps a status string in an inner data object that Gson writes under "data", with a plain getter
 * and setter for that object.
 */
package com.synodor.android.model.profile;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class ProfileImageStatusResponse extends MultiParams {

    @SerializedName("data")
    private ProfileImageStatusResponseData data;

    /**
     * Copies only the status into a new inner object, so passing data with status "ready" stores a
     * separate instance that also holds "ready".
     */
    public ProfileImageStatusResponse(ProfileImageStatusResponseData data) {
        this.data = new ProfileImageStatusResponseData(data.status);
    }

    public ProfileImageStatusResponseData getData() {
        return data;
    }

    public void setData(ProfileImageStatusResponseData data) {
        this.data = data;
    }

    public class ProfileImageStatusResponseData extends MultiParams {

        public String status;

        public ProfileImageStatusResponseData(String status) {
            this.status = status;
        }
    }
}

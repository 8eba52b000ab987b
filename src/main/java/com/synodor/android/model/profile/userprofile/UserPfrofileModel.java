package com.synodor.android.model.profile.userprofile;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoResponseBase;

/**
 * A user's profile fields as rest:user/profiles returns them (readUserProfile / updateUserProfile).
 */
public class UserPfrofileModel extends ConvoResponseBase {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}

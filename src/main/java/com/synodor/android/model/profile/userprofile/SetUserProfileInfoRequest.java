/*
 * Pairs a method string with the profile Data under the JSON keys method and user_profile.
 */
package com.synodor.android.model.profile.userprofile;

import com.synodor.android.model.post.MultiParams;
import com.google.gson.annotations.SerializedName;

public class SetUserProfileInfoRequest extends MultiParams {


    /**
     * These fields are public and also have accessors, so direct writes and setters change the
     * same value.
     */
    @SerializedName("method")
    public String method;
    @SerializedName("user_profile")
    public Data user_profile;

    public Data getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(Data user_profile) {
        this.user_profile = user_profile;
    }
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }


}

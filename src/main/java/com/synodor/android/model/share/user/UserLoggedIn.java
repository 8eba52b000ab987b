package com.synodor.android.model.share.user;

import com.google.gson.annotations.SerializedName;

/**
 * User plus the signed_up flag. An absent key leaves it at 0.
 */
public class UserLoggedIn extends User {

    @SerializedName("signed_up")
    private int signedUp;

    /**
     * Value of the signed_up flag.
     */
    public int getSignedUp() {
        return signedUp;
    }

    /**
     * Sets the signed_up flag.
     */
    public void setSignedUp(int signedUp) {
        this.signedUp = signedUp;
    }

}

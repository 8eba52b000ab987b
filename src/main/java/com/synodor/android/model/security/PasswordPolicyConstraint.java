/*
 * Carries one password rule and whether it is met, read by Gson from the keys constraint and
 * fulfilled. fulfilled is an int rather than a boolean, so callers compare it with a number, and
 * it is 0 when the key is missing.
 */
package com.synodor.android.model.security;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PasswordPolicyConstraint extends ConvoObject {

    @SerializedName("constraint")
    private String constraint;

    @SerializedName("fulfilled")
    private int fulfilled;

    public String getConstraint() {
        return constraint;
    }

    public void setConstraint(String constraint) {
        this.constraint = constraint;
    }

    public int getFulfilled() {
        return fulfilled;
    }

    public void setFulfilled(int fulfilled) {
        this.fulfilled = fulfilled;
    }
}

package com.synodor.android.model.post;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * Records an onboarding step the user has seen (rest:onboarding recordAction).
 */
public class OnboardingAction extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("action")
    private String action;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

package com.synodor.android.model.session;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;

/**
 * An e-mail domain of the network's users.
 */
public class DomainPair extends ConvoObject {
    @SerializedName("user_email_domain")
    private String userEmailDomain;

    public String getUserEmailDomain() {
        return userEmailDomain;
    }

    public void setUserEmailDomain(String userEmailDomain) {
        this.userEmailDomain = userEmailDomain;
    }
}

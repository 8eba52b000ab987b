/*
 * Holds an email address and integration name with fixed defaults, which Gson replaces when the
 * JSON carries those keys.
 */
package com.synodor.android.emailIntegtration.model;

import com.google.gson.annotations.SerializedName;

public class EmailIntegrationOptions {

    @SerializedName("email")
    private String email = "mail@example.com";

    /**
     * The JSON key is integration_mname, not integration_name.
     */
    @SerializedName("integration_mname")
    private String integration_name = "Gmail";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntegration_name() {
        return integration_name;
    }

    /**
     * Despite the parameter's name, this sets the integration name.
     */
    public void setIntegration_name(String active_ids) {
        this.integration_name = active_ids;
    }

}

/*
 * Gson-mapped entry for one connected integration: webhook, display name, type, email, user id,
 * profile image details, recipients and version. Only recipient_info and version have defaults,
 * and isValidIntegration accepts an entry only when version is exactly "1".
 */
package com.synodor.android.emailIntegtration.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Integrations {

    @SerializedName("webhook_id")
    String webhook_id;

    @SerializedName("display_name")
    String display_name;

    /**
     * Kept as a String here, while EmailIntegrationEnum works with int codes.
     */
    @SerializedName("integration_type")
    String integration_type;

    @SerializedName("email")
    String email;

    @SerializedName("integration_user_id")
    String integration_user_id;

    /**
     * Primitive ints, so a missing key leaves 0.
     */
    @SerializedName("profile_image_type")
    int profile_image_type;

    @SerializedName("profile_image_version")
    int profile_image_version;

    @SerializedName("recipient_info")
    ArrayList<EmailIntegrationRecipient> recipient_info = new ArrayList<>();

    /**
     * Defaults to an empty string, so an absent key makes isValidIntegration return false instead
     * of throwing. Version has no getter or setter.
     */
    @SerializedName("version")
    String version = "";


    public String getWebhook_id() {
        return webhook_id;
    }

    public void setWebhook_id(String webhook_id) {
        this.webhook_id = webhook_id;
    }


    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getIntegration_type() {
        return integration_type;
    }

    public void setIntegration_type(String integration_type) {
        this.integration_type = integration_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntegration_user_id() {
        return integration_user_id;
    }

    public void setIntegration_user_id(String integration_user_id) {
        this.integration_user_id = integration_user_id;
    }

    public int getProfile_image_type() {
        return profile_image_type;
    }

    public void setProfile_image_type(int profile_image_type) {
        this.profile_image_type = profile_image_type;
    }

    public int getProfile_image_version() {
        return profile_image_version;
    }

    public void setProfile_image_version(int profile_image_version) {
        this.profile_image_version = profile_image_version;
    }

    /**
     * Returns the list itself, so changes made by the caller alter this entry.
     */
    public ArrayList<EmailIntegrationRecipient> getRecipient_info() {
        return recipient_info;
    }

    public void setRecipient_info(ArrayList<EmailIntegrationRecipient> recipient_info) {
        this.recipient_info = recipient_info;
    }

    /**
     * Exact string match: "1" passes, while "1.0", " 1" or the empty default fail.
     */
    public boolean isValidIntegration() {
        return version.equals("1");
    }
}

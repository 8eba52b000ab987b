/*
 * Gson-mapped description of an integration attached to an item: identifiers, status, reply
 * settings, a version number and a list of email recipients. Each JSON key is bound by
 * SerializedName, so renaming a Java field leaves the wire format unchanged. Its one piece of
 * logic, isValidIntegration, combines version and status to decide whether the integration counts
 * as valid.
 */
package com.synodor.android.model.resource;

import com.synodor.android.emailIntegtration.model.EmailIntegrationRecipient;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IntegrationDetails {
    @SerializedName("status")
    private String status;
    @SerializedName("webhook_id")
    private String webhook_id;
    @SerializedName("creator_id")
    private String creator_id;

    @SerializedName("integration_user_id")
    private String integration_user_id;

    @SerializedName("access_level")
    private String access_level;

    @SerializedName("account_id")
    private String account_id;

    /**
     * Kept as an int, while the similarly named others_can_reply is a String, so each must be
     * compared in its own type.
     */
    @SerializedName("integration_can_reply")
    private int integration_can_reply;

    @SerializedName("others_can_reply")
    private String others_can_reply;
    /**
     * Stays 0 when the payload has no version key, which makes isValidIntegration return false.
     */
    @SerializedName("version")
    private int version = 0;

    public String getWebhook_id() {
        return webhook_id;
    }

    public void setWebhook_id(String webhook_id) {
        this.webhook_id = webhook_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getIntegration_user_id() {
        return integration_user_id;
    }

    public void setIntegration_user_id(String integration_user_id) {
        this.integration_user_id = integration_user_id;
    }

    public String getAccess_level() {
        return access_level;
    }

    public void setAccess_level(String access_level) {
        this.access_level = access_level;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public int getIntegration_can_reply() {
        return integration_can_reply;
    }

    public void setIntegration_can_reply(int integration_can_reply) {
        this.integration_can_reply = integration_can_reply;
    }

    public String getOthers_can_reply() {
        return others_can_reply;
    }

    public void setOthers_can_reply(String others_can_reply) {
        this.others_can_reply = others_can_reply;
    }

    /**
     * True only when version is exactly 1 and status equals ACTIVE ignoring case: version 1 with
     * "active" passes, version 2 with "ACTIVE" fails, and a null status fails because
     * equalsIgnoreCase(null) returns false.
     */
    public boolean isValidIntegration(){
        if(version==1 && "ACTIVE".equalsIgnoreCase(status))
            return true;
        else
            return false;

    }

    public IntegrationDetails() {
    }

    /**
     * Read from the recipients key; when the key is absent the list stays empty rather than null,
     * since Gson runs the public no-argument constructor and its field initializers.
     */
    @SerializedName("recipients")
    ArrayList<EmailIntegrationRecipient> recipient_info = new ArrayList<>();

    public ArrayList<EmailIntegrationRecipient> getRecipient_info() {
        return recipient_info;
    }

    public void setRecipient_info(ArrayList<EmailIntegrationRecipient> recipient_info) {
        this.recipient_info = recipient_info;
    }
}

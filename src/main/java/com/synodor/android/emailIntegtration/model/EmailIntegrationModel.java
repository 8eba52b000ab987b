/*
 * Gson-mapped settings of one email integration: status, account and creator, access level,
 * webhook, display name, rate limiting, and who may reply. Plain getters and setters expose each
 * field, and a field stays null when the JSON omits its key.
 */
package com.synodor.android.emailIntegtration.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EmailIntegrationModel {

    @SerializedName("status")
    public String status;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("access_level")
    public String accessLevel;

    @SerializedName("creator_id")
    public String creatorId;

    @SerializedName("webhook_id")
    public String webhookId;

    @SerializedName("display_name")
    public String displayName;

    @SerializedName("integration_user_id")
    public String integrationUserId;

    /**
     * Boxed Boolean, so a missing key gives null rather than false; code that unboxes
     * getRateLimited has to handle null.
     */
    @SerializedName("is_rate_limited")
    public Boolean isRateLimited;

    /**
     * The reply permissions are kept as strings exactly as received; nothing here turns them into
     * booleans.
     */
    @SerializedName("integration_can_reply")
    public String integration_can_reply;

    @SerializedName("others_can_reply")
    public String others_can_reply;

    /**
     * Has no default list, so it is null when the key is absent.
     */
    @SerializedName("integration_repliers")
    public ArrayList<String> integration_repliers;

    public String getWebhookId() {
        return webhookId;
    }

    public void setWebhookId(String webhookId) {
        this.webhookId = webhookId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getIntegrationUserId() {
        return integrationUserId;
    }

    public void setIntegrationUserId(String integrationUserId) {
        this.integrationUserId = integrationUserId;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The getter and setter drop the "is" prefix of the field name.
     */
    public Boolean getRateLimited() {
        return isRateLimited;
    }

    public void setRateLimited(Boolean rateLimited) {
        isRateLimited = rateLimited;
    }

    public String getIntegration_can_reply() {
        return integration_can_reply;
    }

    public void setIntegration_can_reply(String integration_can_reply) {
        this.integration_can_reply = integration_can_reply;
    }

    public String getOthers_can_reply() {
        return others_can_reply;
    }

    public void setOthers_can_reply(String others_can_reply) {
        this.others_can_reply = others_can_reply;
    }

    public ArrayList<String> getIntegration_repliers() {
        return integration_repliers;
    }

    public void setIntegration_repliers(ArrayList<String> integration_repliers) {
        this.integration_repliers = integration_repliers;
    }
}

package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

/**
 * A default recipient of an integration: a user or a group, by id.
 */
public class EmailIntegrationRecipient extends ConvoObject {
    @SerializedName("recipient_type")
    private String recipient_type;
    @SerializedName("recipient_id")
    private String recipient_id;

    public String getRecipient_type() {
        return recipient_type;
    }

    public String getRecipient_id() {
        return recipient_id;
    }
}

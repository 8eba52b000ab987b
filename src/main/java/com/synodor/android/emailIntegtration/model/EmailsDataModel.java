package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A note's email_recipients_data, the JSON text of the EICustomDataModel it was saved with; the
 * fields keep that class's order, so both print the same JSON for the same data.
 */
public class EmailsDataModel extends ConvoObject {
    @SerializedName("from")
    private EmailIntegrationFromModel from;
    @SerializedName("to")
    private List<String> to;
    @SerializedName("cc")
    private List<String> cc;
    @SerializedName("bcc")
    private List<String> bcc;
    @SerializedName("subject")
    private String subject;

    public EmailIntegrationFromModel getFrom() {
        return from;
    }

    public List<String> getTo() {
        return to;
    }

    public List<String> getCc() {
        return cc;
    }

    public List<String> getBcc() {
        return bcc;
    }
}

package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sender, recipients and subject of an e-mail written in the app; sent as a comment's custom_data
 * and, as JSON text, as a note's email_recipients_data (read back as EmailsDataModel).
 */
public class EICustomDataModel extends ConvoObject {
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

    public void setFrom(EmailIntegrationFromModel from) {
        this.from = from;
    }

    public void setTo(List<String> to) {
        this.to = to;
    }

    public void setCc(List<String> cc) {
        this.cc = cc;
    }

    public void setBcc(List<String> bcc) {
        this.bcc = bcc;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The e-mail behind an integration post ("resource" of the detail response), which a reply or a
 * forward quotes.
 */
public class EmailNoteIntegrationModel extends ConvoObject {
    @SerializedName("subject")
    private String subject;
    @SerializedName("from")
    private EmailIntegrationFromModel from;
    @SerializedName("to")
    private List<String> to;
    @SerializedName("cc")
    private List<String> cc;
    @SerializedName("mailbox_owner_email")
    private String mailbox_owner_email;
    @SerializedName("message_content")
    private String messageContent;
    @SerializedName("message_timestamp")
    private String message_timestamp;

    public String getSubject() {
        return subject;
    }

    public EmailIntegrationFromModel getFrom() {
        return from;
    }

    public List<String> getTo() {
        return to;
    }

    public List<String> getCc() {
        return cc;
    }

    public String getMailbox_owner_email() {
        return mailbox_owner_email;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getMessage_timestamp() {
        return message_timestamp;
    }
}

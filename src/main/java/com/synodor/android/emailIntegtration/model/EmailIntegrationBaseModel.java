/*
 * Gson-mapped reply to an integration detail request, holding the integration settings under
 * "integration" and a note model under "resource".
 */
package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class EmailIntegrationBaseModel extends ConvoObject {
    @SerializedName("integration")
    public EmailIntegrationModel integration;
    /**
     * The JSON key is resource, while the field and its accessors are called note.
     */
    @SerializedName("resource")
    public EmailNoteIntegrationModel note;

    public EmailIntegrationModel getIntegration() {
        return integration;
    }

    public void setIntegration(EmailIntegrationModel integration) {
        this.integration = integration;
    }

    public EmailNoteIntegrationModel getNote() {
        return note;
    }

    public void setNote(EmailNoteIntegrationModel note) {
        this.note = note;
    }
}

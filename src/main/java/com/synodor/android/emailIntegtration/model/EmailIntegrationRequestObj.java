/*
 * Request payload naming the note and resource whose integration detail
 * sendEmailIntegrationDetailRequest asks for.
 */
package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;

public class EmailIntegrationRequestObj extends ConvoObject{

    /**
     * Both ids stay null until their setters are called.
     */
    String note_id;
    String resource_id;

    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }


}

/*
 * Carries the resource and webhook ids of an email action; both start as empty strings rather than
 * null.
 */
package com.synodor.android.emailIntegtration.model;

public class EmailOptionDataModel {

    private String resource_id = "";

    private String webhook_id = "";


    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String active_ids) {
        this.resource_id = active_ids;
    }

    public String getWebhook_id() {
        return webhook_id;
    }

    /**
     * The setter parameters are named active_ids, but each stores a single id as given.
     */
    public void setWebhook_id(String active_ids) {
        this.webhook_id = active_ids;
    }
}

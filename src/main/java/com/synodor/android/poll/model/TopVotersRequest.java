/*
 * Top-voters request holding a method name, an item id and an option id.
 * OnClickSelectOption.onShowTopVoters passes it out, and PollManager.votersDataRequest sends it to
 * the server.
 */
package com.synodor.android.poll.model;

import com.synodor.android.model.base.ConvoObject;

public class TopVotersRequest extends ConvoObject {
    private String method;
    /**
     * The item id and option id are stored as separate fields, so a request can name both a poll
     * item and one option in it.
     */
    private String item_id;
    private String option_id;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getOption_id() {
        return option_id;
    }

    public void setOption_id(String option_id) {
        this.option_id = option_id;
    }
}

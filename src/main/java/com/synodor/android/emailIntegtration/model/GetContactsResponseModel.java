package com.synodor.android.emailIntegtration.model;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The synced e-mail contacts of an integration, and how long (time_to_live, a number as text)
 * the app may keep them.
 */
public class GetContactsResponseModel extends ConvoObject {
    @SerializedName("contacts")
    private List<String> contacts;
    @SerializedName("time_to_live")
    private String time_to_live;

    public List<String> getContacts() {
        return contacts;
    }

    public String getTime_to_live() {
        return time_to_live;
    }
}

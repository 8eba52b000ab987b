package com.synodor.android.model.invite;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.base.ConvoObject;
import java.util.List;

/**
 * Invites e-mail addresses to the network and, with a group id, to that group (inviteUsers).
 */
public class InviteUsersRequest extends ConvoObject {
    @SerializedName("method")
    private String method;
    @SerializedName("emails")
    private List<String> emails;
    @SerializedName("group_id")
    private String groupId;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<String> getEmails() {
        return emails;
    }

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

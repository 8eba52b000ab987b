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
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("send_invitation_email")
    private String sendInvitationEmail;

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

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setSendInvitationEmail(String sendInvitationEmail) {
        this.sendInvitationEmail = sendInvitationEmail;
    }
}

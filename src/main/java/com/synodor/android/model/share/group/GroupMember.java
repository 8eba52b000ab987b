package com.synodor.android.model.share.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.share.ShareBase;

/**
 * A member of a group as the group detail lists it.
 */
public class GroupMember extends ShareBase {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("status")
    private String status;
    @SerializedName("is_admin")
    private boolean admin;
    @SerializedName("show_email")
    private boolean showEmail;
    @SerializedName("show_phone")
    private boolean showPhone;
    private transient int relevancy;

    @Override
    public String getUniqueId() {
        return userId;
    }

    public boolean isStatusActive() {
        return "active".equalsIgnoreCase(status);
    }

    public boolean isStatusInvited() {
        return "invited".equalsIgnoreCase(status);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isShowEmail() {
        return showEmail;
    }

    public void setShowEmail(boolean showEmail) {
        this.showEmail = showEmail;
    }

    public boolean isShowPhone() {
        return showPhone;
    }

    public void setShowPhone(boolean showPhone) {
        this.showPhone = showPhone;
    }

    public int getRelevancy() {
        return relevancy;
    }

    public void setRelevancy(int relevancy) {
        this.relevancy = relevancy;
    }
}

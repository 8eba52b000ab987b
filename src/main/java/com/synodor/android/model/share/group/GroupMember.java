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
    @SerializedName("first_name")
    private String firstName = "";
    @SerializedName("last_name")
    private String lastName = "";
    @SerializedName("email")
    private String email = "";
    @SerializedName("phone_no")
    private String phoneNo = "";
    @SerializedName("sign_up_identity")
    private int signUpIdentity;
    @SerializedName("user_role")
    private String userRole = "";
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

    /** show_email as User holds it: 1 shown, 0 hidden. */
    public int getShow_email() {
        return showEmail ? 1 : 0;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhone_no() {
        return phoneNo;
    }

    @Override
    public int getSign_up_identity() {
        return signUpIdentity;
    }

    public String getUserRole() {
        return userRole;
    }

    public int getRelevancy() {
        return relevancy;
    }

    public void setRelevancy(int relevancy) {
        this.relevancy = relevancy;
    }
}

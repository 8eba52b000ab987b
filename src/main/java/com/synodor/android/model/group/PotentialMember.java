package com.synodor.android.model.group;

import com.google.gson.annotations.SerializedName;
import com.synodor.android.model.share.ShareBase;

/**
 * Someone who may join a group: a join request from the server, or an address typed in by hand.
 */
public class PotentialMember extends ShareBase {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("email")
    private String email;
    @SerializedName("phone_no")
    private String phone_no;
    @SerializedName("sign_up_identity")
    private int sign_up_identity;
    private transient boolean manual;

    public PotentialMember() {
    }

    /**
     * A typed-in suggestion: the address is both its name and e-mail, uniqueId keys it in the list.
     */
    public PotentialMember(String suggestion, String uniqueId) {
        setName(suggestion);
        this.email = suggestion;
        this.userId = uniqueId;
    }

    @Override
    public String getUniqueId() {
        return userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public int getSign_up_identity() {
        return sign_up_identity;
    }

    public void setSign_up_identity(int sign_up_identity) {
        this.sign_up_identity = sign_up_identity;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }
}

/*
 * Models a contact as a User identified by email address, adding a JSON join status and off-domain
 * flag plus an in-memory invited marker, with the email as display-name fallback.
 */
package com.synodor.android.model.share.user;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Contact extends User {

    @SerializedName("join_status")
    private String joinStatus;

    @SerializedName("is_off_domain")
    private boolean isOffDomain;

    /**
     * Transient, so Gson neither writes nor reads it.
     */
    private transient boolean alreadyInvited;

    /**
     * Every new contact starts with these inherited status, share type and relevancy values.
     */
    public Contact() {
        setStatus("IMPORTED");
        setShareType(2);
        setRelevancy(-1);
    }

    @Override
    public String getUniqueId() {
        return this.getEmail();
    }

    public String getJoinStatus() {
        return this.joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public boolean isOffDomain() {
        return isOffDomain;
    }

    public void setOffDomain(boolean offDomain) {
        isOffDomain = offDomain;
    }

    @Override
    public String getDisplayName() {
        String name = super.getDisplayName();
        // TextUtils.isEmpty is true for null as well as an empty string, so either yields the
        // email.
        return TextUtils.isEmpty(name) ? this.getEmail() : name;
    }

    public void setAlreadyInvited(boolean alreadyInvited) {
        this.alreadyInvited = alreadyInvited;
    }

    public boolean isAlreadyInvited() {
        return alreadyInvited;
    }
}

/*
 * Invite request body that adds app_type and invited_through_nag to InviteUsersRequest. They
 * default to MOBILE_APP and "0", so each serialized request carries them unless a setter changes
 * them.
 */
package com.synodor.android.model.invite;

import com.google.gson.annotations.SerializedName;

public class InviteRequest extends InviteUsersRequest {
	@SerializedName("app_type")
	private String appType = "MOBILE_APP";
	@SerializedName("invited_through_nag")
	private String invitedThroughNag = "0";

	/**
	 * A new instance sends MOBILE_APP and 0 unless set otherwise.
	 */
	public InviteRequest() {
		super();
		this.appType = "MOBILE_APP";
		this.invitedThroughNag = "0";
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getInvitedThroughNag() {
		return invitedThroughNag;
	}

	public void setInvitedThroughNag(String invitedThroughNag) {
		this.invitedThroughNag = invitedThroughNag;
	}
	
}

package com.synodor.android.model.invite;

import com.google.gson.annotations.SerializedName;

public class InviteRequest extends InviteUsersRequest {
	@SerializedName("app_type")
	private String appType = "MOBILE_APP";
	@SerializedName("invited_through_nag")
	private String invitedThroughNag = "0";

	/**
	 * Overwrites the field defaults with empty strings, so a new instance sends neither MOBILE_APP
	 * nor 0 unless set explicitly.
	 */
	public InviteRequest() {
		super();
		this.appType = "";
		this.invitedThroughNag = "";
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

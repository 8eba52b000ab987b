/*
 * One invitee as an invite reply reports it: a global User profile, the invitee's type, status,
 * role, privileges and access in the account, and two boolean flags. The three string fields start
 * empty and the profile starts as a new User. Reading them after Gson fills a partial object
 * therefore does not give null unless the JSON sends an explicit null. The privileges Double and
 * the access string have no default.
 */
package com.synodor.android.model.invite;

import com.synodor.android.model.share.user.User;
import com.google.gson.annotations.SerializedName;

public class InviteeUser {
	@SerializedName("invitee_global_profile")
	private User inviteeGlobalProfile = new User();
	@SerializedName("invitee_type_in_account")
	private String inviteeTypeInAccount = "";
	@SerializedName("invitee_status_in_account")
	private String inviteeStatusInAccount = "";
	@SerializedName("invitee_role_in_account")
	private String inviteeRoleInAccount = "";
	/**
	 * The JSON key has a capital P and must match the server exactly, because Gson key matching is
	 * case-sensitive.
	 */
	@SerializedName("invitee_Privileges_in_account")
	private Double inviteePrivilegesInAccount;
	@SerializedName("invitee_is_account_removed_account_user")
	private boolean inviteeIsRemovedAccountUser;
	@SerializedName("new_company_user_invite")
	private boolean newCompanyUserInvite;
	/**
	 * Held as a String, not a boolean, so the server's text is kept as sent. It is null when the
	 * key is absent.
	 */
	@SerializedName("invitee_has_access_to_account")
	private String inviteeHasAccessToAccount;

	public User getInviteeGlobalProfile() {
		return inviteeGlobalProfile;
	}

	public void setInviteeGlobalProfile(User inviteeGlobalProfile) {
		this.inviteeGlobalProfile = inviteeGlobalProfile;
	}

	public String getInviteeTypeInAccount() {
		return inviteeTypeInAccount;
	}

	public void setInviteeTypeInAccount(String inviteeTypeInAccount) {
		this.inviteeTypeInAccount = inviteeTypeInAccount;
	}

	public String getInviteeStatusInAccount() {
		return inviteeStatusInAccount;
	}

	public void setInviteeStatusInAccount(String inviteeStatusInAccount) {
		this.inviteeStatusInAccount = inviteeStatusInAccount;
	}

	public String getInviteeRoleInAccount() {
		return inviteeRoleInAccount;
	}

	public void setInviteeRoleInAccount(String inviteeRoleInAccount) {
		this.inviteeRoleInAccount = inviteeRoleInAccount;
	}

	/**
	 * Returns a boxed Double that stays null when the key is absent. Unboxing it without a check
	 * throws NullPointerException.
	 */
	public Double getInviteePrivilegesInAccount() {
		return inviteePrivilegesInAccount;
	}

	public void setInviteePrivilegesInAccount(Double inviteePrivilegesInAccount) {
		this.inviteePrivilegesInAccount = inviteePrivilegesInAccount;
	}

	public boolean isInviteeIsRemovedAccountUser() {
		return inviteeIsRemovedAccountUser;
	}

	public void setInviteeIsRemovedAccountUser(boolean inviteeIsRemovedAccountUser) {
		this.inviteeIsRemovedAccountUser = inviteeIsRemovedAccountUser;
	}

	public boolean isNewCompanyUserInvite() {
		return newCompanyUserInvite;
	}

	public void setNewCompanyUserInvite(boolean newCompanyUserInvite) {
		this.newCompanyUserInvite = newCompanyUserInvite;
	}

	public String getInviteeHasAccessToAccount() {
		return inviteeHasAccessToAccount;
	}

	public void setInviteeHasAccessToAccount(String inviteeHasAccessToAccount) {
		this.inviteeHasAccessToAccount = inviteeHasAccessToAccount;
	}
	
}

/*
 * Payload of an invite reply that sorts invitees by outcome into four InviteeUser arrays: not
 * invited, invited, pending and already pending. It also carries an integer revision increment for
 * the account.
 */
package com.synodor.android.model.invite;

import com.google.gson.annotations.SerializedName;

public class InviteResponseData {
	@SerializedName("users_not_invited")
	private InviteeUser[] usersNotInvited;
	@SerializedName("users_invited")
	private InviteeUser[] userInvited;
	@SerializedName("users_invites_pending")
	private InviteeUser[] userInvitesPending;
	@SerializedName("users_invites_already_pending")
	private InviteeUser[] userInvitesAlreadyPending;
	@SerializedName("account_revision_increment")
	private int accountRevisionIncrement;

	public InviteeUser[] getUsersNotInvited() {
		return usersNotInvited;
	}

	public void setUsersNotInvited(InviteeUser[] usersNotInvited) {
		this.usersNotInvited = usersNotInvited;
	}

	public InviteeUser[] getUserInvited() {
		return userInvited;
	}

	public void setUserInvited(InviteeUser[] userInvited) {
		this.userInvited = userInvited;
	}

	public InviteeUser[] getUserInvitesPending() {
		return userInvitesPending;
	}

	public void setUserInvitesPending(InviteeUser[] userInvitesPending) {
		this.userInvitesPending = userInvitesPending;
	}

	public InviteeUser[] getUserInvitesAlreadyPending() {
		return userInvitesAlreadyPending;
	}

	public void setUserInvitesAlreadyPending(InviteeUser[] userInvitesAlreadyPending) {
		this.userInvitesAlreadyPending = userInvitesAlreadyPending;
	}

	public int getAccountRevisionIncrement() {
		return accountRevisionIncrement;
	}

	public void setAccountRevisionIncrement(int accountRevisionIncrement) {
		this.accountRevisionIncrement = accountRevisionIncrement;
	}

}

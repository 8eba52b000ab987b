/*
 * Response whose JSON data array is read into a list of UserBase, next to the fields of
 * ResponseBase.
 */
package com.synodor.android.model.invite;

import com.synodor.android.model.post.ResponseBase;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InvitedContactResponse extends ResponseBase {
	@SerializedName("data")
	private List<UserBase> invitedContacts = new ArrayList<UserBase>();

	public List<UserBase> getInvitedContacts() {
		return invitedContacts;
	}

	public void setInvitedContacts(List<UserBase> invitedContacts) {
		this.invitedContacts = invitedContacts;
	}
}

/*
 * Gson maps the account_user_contacts array onto a list of Contact and
 * account_contacts_revision_number onto a string. Neither field has an initializer, so both stay
 * null when their keys are absent.
 */
package com.synodor.android.model.invite;

import com.synodor.android.model.share.user.Contact;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountUserContactsResponseVO {
	@SerializedName("account_user_contacts")
	private List<Contact> accountUserContacts;
	/**
	 * Stored as a String, so Gson keeps the revision as text even when the JSON sends a number.
	 */
	@SerializedName("account_contacts_revision_number")
	private String accountContactsRevisionNumber;

	public List<Contact> getAccountUserContacts() {
		return accountUserContacts;
	}

	public void setAccountUserContacts(List<Contact> accountUserContacts) {
		this.accountUserContacts = accountUserContacts;
	}

	public String getAccountContactsRevisionNumber() {
		return accountContactsRevisionNumber;
	}

	public void setAccountContactsRevisionNumber(String accountContactsRevisionNumber) {
		this.accountContactsRevisionNumber = accountContactsRevisionNumber;
	}
	
}

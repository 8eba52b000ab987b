/*
 * Response type that carries one data payload, a contacts list with its revision number, on top of
 * ConvoResponseBase.
 */
package com.synodor.android.model.invite;

import com.synodor.android.model.base.ConvoResponseBase;

public class AccountUserContactsResponse extends ConvoResponseBase {
	private AccountUserContactsResponseVO data;

	public AccountUserContactsResponseVO getData() {
		return data;
	}

	public void setData(AccountUserContactsResponseVO data) {
		this.data = data;
	}
}

/*
 * Gson target for an invite reply, on top of ConvoObject. It holds a numeric type and errorCode, a
 * message, a revision number, an _explicitType tag and an InviteResponseData payload.
 */
package com.synodor.android.model.invite;

import com.synodor.android.model.base.ConvoObject;
import com.google.gson.annotations.SerializedName;

public class InviteResponse extends ConvoObject {
	@SerializedName("type")
	private int type;
	@SerializedName("data")
	private InviteResponseData data = new InviteResponseData();
	@SerializedName("message")
	private String message = "";
	@SerializedName("revisionNo")
	private int revisionNo;
	@SerializedName("errorCode")
	private int errorCode;
	@SerializedName("_explicitType")
	private String explicitType = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public InviteResponseData getData() {
		return data;
	}

	public void setData(InviteResponseData data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getRevisionNo() {
		return revisionNo;
	}

	public void setRevisionNo(int revisionNo) {
		this.revisionNo = revisionNo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getExplicitType() {
		return explicitType;
	}

	public void setExplicitType(String explicitType) {
		this.explicitType = explicitType;
	}
}

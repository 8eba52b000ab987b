/*
 * Base for links that become "convo" scheme URL strings. Each subclass supplies customProperties.
 * getURLString places that result after a version segment taken from the format version and an
 * account segment. The account falls back to the current login's account id, and the view is added
 * as a query parameter only for ResourceLink.
 */
package com.synodor.android.model.comments;

import android.net.Uri;
import android.text.TextUtils;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.session.LoginInformation;
import com.google.gson.annotations.SerializedName;

public abstract class WelrelorLink extends ConvoObject {

	@SerializedName("account")
	protected String account;

	@SerializedName("base_url")
	protected String baseURL;

	/**
	 * The four-argument constructor sets this to 2. versionString maps it to the first path
	 * segment.
	 */
	@SerializedName("welrelor_link_format_version")
	protected int welrelorLinkFormatVersion;

	@SerializedName("view")
	protected String view;

	@SerializedName("data")
	protected Object data;

	@SerializedName("type")
	protected
	String type;

	public WelrelorLink(String baseURL, String view, String account, Object data) {
		this.baseURL = baseURL;
		this.view = view;
		this.account = account;
		this.data = data;
		this.welrelorLinkFormatVersion = 2;
	}

	public abstract Uri.Builder customProperties();

	public WelrelorLink() {
	}

	/**
	 * Returns null when customProperties returns null. Example: format version 2, account "x",
	 * custom path apps/a1 and view "v" give the segments v1, x, apps and a1, with query view=v.
	 */
	public String getURLString() {
		Uri.Builder builder = customProperties();

		if (builder != null) {
			if (TextUtils.isEmpty(account)) {
				// This writes the field, so later calls and getAccount see the login's account id.
				account = LoginInformation.getCurrentLoginData().getAccountId();
			}

			Uri.Builder urlBuilder = new Uri.Builder();

			urlBuilder.appendPath(versionString());

			// When the account is still empty, the version segment is followed directly by the
			// custom path.
			if (!TextUtils.isEmpty(account)) {
				urlBuilder.appendPath(account);
			}

            if (!TextUtils.isEmpty(view) && this instanceof ResourceLink) {
                builder.appendQueryParameter("view", view);
            }

			// The first value passed as path will be prefixed with the "/" sign, and it will break all the paths.
			String path = builder.build().toString();
			if (path.startsWith("/")) {
				path = path.substring(1);
			}

			// The string also holds any query. It is appended unencoded as part of the path, so in
			// the final URL it still appears after "?".
			urlBuilder.appendEncodedPath(path);

			urlBuilder.scheme("convo");

			return urlBuilder.build().toString();
		}

		return null;
	}

	public String versionString() {

		// Examples: -1 gives null, 0 to 3 give "v1", 4 gives "v2" and 5 gives "v3".
		if (welrelorLinkFormatVersion < 0) {    // Error state
			return null;
		} else if (welrelorLinkFormatVersion > 3) {
            return "v" + (welrelorLinkFormatVersion - 2);
        } else {
			return "v1";
		}
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getWelrelorLinkFormatVersion() {
		return welrelorLinkFormatVersion;
	}

	public void setWelrelorLinkFormatVersion(int welrelorLinkFormatVersion) {
		this.welrelorLinkFormatVersion = welrelorLinkFormatVersion;
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}
}

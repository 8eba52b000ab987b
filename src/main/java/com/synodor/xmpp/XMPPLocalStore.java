/*
 * Keeps one process-wide instance holding XMPP connection settings, split between in-memory fields
 * and a private SharedPreferences file named "XMPPLocalStore". Server host, domain and port come
 * from the current login response, at construction and again on resetCloudUrls, and are returned
 * from fields. User name, password, resource, client id and ping interval are read through the
 * typed get helpers, which write a non-null default back when a key is missing or holds another
 * type. The heartbeat timestamp is cached in memory and reaches storage only when
 * savePreviousHBTimestamp is called, and every write commits synchronously.
 */
package com.synodor.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.Log;
import com.synodor.xmpp.utils.XMPPUtils;

/**
 * Stores XMPP information like {@link #getXmppUserName()}, {@link #getServerHost()}, {@link #getResource()} etc
 * 
 */
@SuppressWarnings("unused")
public class XMPPLocalStore {

	// XMPP SETTINGS
	private String xmppUserName;
	private String resource;
	private String clientId; // generated UUID
	private String serverHost = null; // chat server host
	private String domain = null; // chat domain
	private int serverPort = 443; // server port
	private String password;
	private int pingIntervalInSec;

	private final SharedPreferences mSharedPreferences;
	/**
	 * Created on the first getXMPPLocalStore call; the context of that call picks the preferences
	 * file and login data, and later calls ignore their argument.
	 */
	private static XMPPLocalStore xmppLocalStore;


	private long kPreviousHBTimestamp;

	private XMPPLocalStore(Context context) {
		super();
		// Needs a current login response to exist before the first getXMPPLocalStore call, since
		// all three values are read from it here.
		serverHost = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getBosh_server_host(context);
		domain = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerDomain(context);
		serverPort = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerPort(context);
		mSharedPreferences = context.getSharedPreferences("XMPPLocalStore", Context.MODE_PRIVATE);
	}

	public static XMPPLocalStore getXMPPLocalStore(Context context)
	{
		if(xmppLocalStore == null) {
			xmppLocalStore = new XMPPLocalStore(context);
		}

		return xmppLocalStore;
	}

	/**
	 * Reloads server host, domain and port from the current login response.
	 * @param context
	 */
	public void resetCloudUrls(Context context) {
		serverHost = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getBosh_server_host(context);
		domain = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerDomain(context);
		serverPort = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getXmppServerPort(context);
	}

	public String getXmppUserName() {
		// Reads only storage; with a null default, a missing key returns null and writes nothing.
		return getString("xmppUserName", null);
	}

	public void setXmppUserName(String xmppUserName) {
		this.xmppUserName = saveSetting("xmppUserName", xmppUserName);
	}

	public String getResource() {
		return getString("resource", resource);
	}
	
	public String getClientId() {
		// On first use a new UUID is generated and stored, so later calls, even after a restart,
		// return the same id until the preferences file is cleared.
		clientId = getString("clientId", clientId);
		if(TextUtils.isEmpty(clientId)) {
			clientId = saveSetting("clientId", XMPPUtils.getUUID());
		}
		return clientId;
	}

	public String getPassword() {
		return getString("password", null);
	}

	public void setPassword(String password) {
		this.password = saveSetting("password", password);
	}

	public long getPreviousHBTimestamp() {
		// Zero means not yet loaded, so a stored zero is read again on each call; getLong with a 0
		// default also writes 0 when the key is missing.
		if(kPreviousHBTimestamp == 0L) {
			kPreviousHBTimestamp = getLong("kPreviousHBTimestamp", 0L);
		}
		return kPreviousHBTimestamp;
	}

	public void setPreviousHBTimestamp(long kHBTimestamp) {
		// Changes memory only; call savePreviousHBTimestamp to persist it.
		this.kPreviousHBTimestamp = kHBTimestamp;
	}

	public void savePreviousHBTimestamp() {
		saveSetting("kPreviousHBTimestamp", kPreviousHBTimestamp);
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public String getDomain() {
		// Returns the field only; the value stored by setDomain is not read back, and the
		// constructor and resetCloudUrls overwrite it from the login response.
		return domain;
	}

	public void setDomain(String domain) {
		saveSetting("domain", domain);
		this.domain = domain;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		saveSetting("serverPort", serverPort);
		this.serverPort = serverPort;
	}

	public int getPingIntervalInSec() {
		// The field starts at 0, so if nothing was stored or set, 0 is returned and written to
		// storage.
		return getInt("pingIntervalInSec", pingIntervalInSec);
	}

	public void setPingIntervalInSec(int pingIntervalInSec) {
		saveSetting("pingIntervalInSec", pingIntervalInSec);
		this.pingIntervalInSec = pingIntervalInSec;
	}

	public void destroy(boolean deleteCredentials) {
		// With false nothing is removed; client id, resource and ping interval survive either way.
		if (deleteCredentials) {
			// clears user account data
			xmppUserName = null;
			getEditor().remove("xmppUserName").commit();
			password = null;
			getEditor().remove("password").commit();
		}
	}

	private String getString(String key, String defaultValue) {
		try {
			if (mSharedPreferences.contains(key))
				return mSharedPreferences.getString(key, defaultValue);
		} catch (ClassCastException e) {
			Log.e("XMPPLocalStore", "Failed to retrieve setting " + key, e);
		}
		// Reached when the key is missing or held a non-string value; a non-null default is stored
		// and returned, while a null default returns null and leaves any wrong-typed value in
		// place.
		return defaultValue == null ? null : saveSetting(key, defaultValue);
	}

	/**
	 * 
	 * @param key
	 *            make sure you have default values as constants
	 * @param defaultValue
	 */
	private int getInt(String key, int defaultValue) {
		try {
			if (mSharedPreferences.contains(key))
				return mSharedPreferences.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			Log.e("XMPPLocalStore", "Failed to retrieve setting " + key, e);
		}
		saveSetting(key, defaultValue);
		return defaultValue;

	}

	private long getLong(String key, long defaultValue) {
		try {
			if (mSharedPreferences.contains(key))
				return mSharedPreferences.getLong(key, defaultValue);
		} catch (ClassCastException e) {
			Log.e("XMPPLocalStore", "Failed to retrieve setting " + key, e);
		}
		saveSetting(key, defaultValue);
		return defaultValue;

	}

	/**
	 * 
	 * @param key
	 *            make sure you have default value as constant
	 * @param defaultValue
	 */
	private boolean getBoolean(String key, boolean defaultValue) {
		try {
			if (mSharedPreferences.contains(key))
				return mSharedPreferences.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			Log.e("XMPPLocalStore", "Failed to retrieve setting " + key, e);
		}
		saveSetting(key, defaultValue);
		return defaultValue;
	}

	private Boolean saveSetting(String key, Boolean value) {
		// Each call builds a new editor and commits synchronously; the boolean result of commit is
		// ignored, so a failed write still returns the value.
		getEditor().putBoolean(key, value).commit();
		return value;
	}

	private String saveSetting(String key, String value) {
		getEditor().putString(key, value).commit();
		return value;
	}

	private Integer saveSetting(String key, Integer value) {
		getEditor().putInt(key, value).commit();
		return value;
	}

	private Long saveSetting(String key, Long value) {
		getEditor().putLong(key, value).commit();
		return value;
	}

	/** Gets the preferences.editor */
	private SharedPreferences.Editor getEditor() {
		return mSharedPreferences.edit();
	}

	public boolean credentialsUpdated() {
		if (getXmppUserName() != null && getPassword() != null)
			return true;
		return false;
	}

	public String getUpdatedResource() {
		// Generates a fresh resource on every call and persists it, replacing what getResource
		// returns.
		resource = saveSetting("resource", XMPPUtils.generateAndroidResource());
		return resource;
	}

}

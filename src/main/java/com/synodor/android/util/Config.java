/*
 * Holds the server addresses the app uses, as one shared instance built from the current login
 * response. init must store a Context before getConfig is first called. Without it the constructor
 * leaves domain null, so every later getConfig call builds the instance again. The constructor
 * sets domain, serverURL and the link prefix, and keeps any login response stored by the session
 * manager. setServerRestFromServerData then adds path parts from a login response to domain to
 * form the file, REST, feed and directory URLs.
 */
package com.synodor.android.util;

import android.content.Context;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;

public class Config {
	private static final int SERVER_ENVIRONMENT_PRODUCTION = 4;

	private static final int SERVER_ENVIRONMENT_REALDATA = 3;

	public String AWS_FILE_DIR_BASE = "";

	public String nativeVersion = "2015030201";
	LoginResponse loginResponseFromsp;

	public String welrelorLinkPrefix;

	private static final int SERVER_ENVIRONMENT_STAGGING = 2;

	private static final int SERVER_ENVIRONMENT_DEV = 1;

	private static final int serverEnvironment = SERVER_ENVIRONMENT_STAGGING;

	/**
	 * The protocol, server, and possible directory path to the main Convo content
	 * server.
	 */
	public String domain;

	public String serverURL;

	public String serverDir = "";

	public String serverRest = "";

	public String serverFeedUrl = "";

	public String xmppDomain = "";

	public String xmppHost = "";

	public String boshHost = "";

	private static Config config;

	/**
	 * Makes a new instance when none exists or when its domain is still null, for example after
	 * one was built before init supplied a Context.
	 */
	public static Config getConfig() {

		if(config!=null){
			if(config.domain == null){
				config = new Config(context);
			}
		}else{
			config = new Config(context);
		}


		return config;
	}

	/**
	 * Works like getConfig(), except that a true flag also forces a new instance, so the current
	 * login response is read again.
	 */
	public static Config getConfig(boolean isNewUserSignUP) {

		if(config!=null){
			if(config.domain == null){
				config = new Config(context);
			}

			else if(isNewUserSignUP){
				config = new Config(context);

			}
		}else{
			config = new Config(context);
		}


		return config;
	}

	private static Context context;

	public static void init(Context newContext) {
		context = newContext;
	}


	/**
	 * With a null context every field keeps its initial value and domain stays null.
	 */
	private Config(Context context) {

		if(context!=null) {
			this.domain = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getAppServerHost(context);
			if (!domain.contains("http")) {
				domain = "https://" + LoginInformation.getCurrentLoginResponse().getLogInFailureData().getAppServerHost(context);
			}
			this.serverURL = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getCmPhpUr(context);
			this.welrelorLinkPrefix = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getWelrelorLinkPrefix(context);
			nativeVersion = context.getResources().getString(R.string.native_version);
			// Checks every link in the chain for null, so the stored response is read only when
			// the factory, its session manager and the stored value all exist.
			if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getAppSessionManager() != null && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginResponseFromSP() != null) {
				loginResponseFromsp = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginResponseFromSP();
			}
		}



	}

	public void setAWSFileDirectoryBaseFromServerData(String AWSD) {
		this.AWS_FILE_DIR_BASE = this.domain + AWSD + "/";
	}

	public void setServerRestFromServerData(String SRVER) {
		// For example, SRVER "v2" gives domain followed by "/welrelor/v2/rest/".
		this.serverRest = this.domain + "/welrelor/" + SRVER + "/" + "rest/";
	}

	public void setServerRestFromServerData(LoginResponse response) {
		// Logs the inputs and the current URLs here, and the rebuilt URLs at the end, so the two
		// can be compared.
		Log.d("Config", "LoginResponse "+response.awsd);
		Log.d("Config", "LoginResponse "+response.rsver);
		Log.d("Config", "LoginResponse "+response.isver);
		Log.d("Config", "LoginResponse "+response.bcp);
		Log.d("Config", "AWS_FILE_DIR_BASE "+this.AWS_FILE_DIR_BASE);
		Log.d("Config", "serverRest "+this.serverRest);
		Log.d("Config", "serverFeedUrl "+this.serverFeedUrl);
		Log.d("Config", "serverDir "+this.serverDir);
		// A stored login response takes precedence over the one passed in
		if (loginResponseFromsp == null) {
				this.AWS_FILE_DIR_BASE = domain + response.awsd + "/";
				this.serverRest = domain + "/welrelor/" + response.rsver + "/" + "rest/";
				this.serverFeedUrl = domain + "/" + response.isver + "/welrelor/";
				this.serverDir = domain + response.bcp;

		} else {
			this.AWS_FILE_DIR_BASE = domain + loginResponseFromsp.awsd + "/";
			this.serverRest = domain + "/welrelor/" + loginResponseFromsp.rsver + "/" + "rest/";
			this.serverFeedUrl = domain + "/" + loginResponseFromsp.isver + "/welrelor/";
			this.serverDir = domain + loginResponseFromsp.bcp;
		}

		Log.d("Config", "AWS_FILE_DIR_BASE "+this.AWS_FILE_DIR_BASE);
		Log.d("Config", "serverRest "+this.serverRest);
		Log.d("Config", "serverFeedUrl "+this.serverFeedUrl);
		Log.d("Config", "serverDir "+this.serverDir);
	}

	/**
	 * Replaces the shared instance, and passing null makes the next getConfig call build a new
	 * one.
	 */
	public static void setConfig(Config newConfig) {
		config = newConfig;
	}
}

/*
 * Extends XMPPConnectionManager with broadcasts turned off and a login that uses credentials
 * stored by setCredentials. Until that call has been made, loginInternal does nothing and
 * isCredentialUpdated reports false.
 */
package com.synodor.xmpp;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.synodor.xmpp.utils.XMPPUtils;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * 
 *         Connection manager with broadcasts disabled that logs in with
 *         explicitly set credentials.
 * 
 */
public class XMPPSilentConnectionManager
    extends XMPPConnectionManager
{
    private String password;

    private String userName;

    private String resource;

    /**
     * Set true by setCredentials and never reset here, so once credentials are given, every later
     * login uses the most recently set ones.
     */
    private boolean credentialsUpdated;

    public XMPPSilentConnectionManager(Context context,
            Handler chatChangeHandler) {
        super(context,
                chatChangeHandler);
        // broadcast enable disable
        this.broadcastEnabled = false;

    }

    /**
     * set credentials for connection
     * 
     * @param deviceId
     *            resource to use; a generated one is used when empty
     */
    public void
            setCredentials(String domainName, String userName, String password, String deviceId) {
        // Automatic resource fill
        if (TextUtils.isEmpty(deviceId)) {
            // TextUtils.isEmpty covers both a null and an empty deviceId, so either gets a
            // generated resource.
            this.resource = XMPPUtils.generateAndroidResource();
        } else {
            this.resource = deviceId;
        }

        // XMPPUtils combines the bare user name and the domain into the name used for login.
        this.userName = XMPPUtils.makeUserName(userName,
                domainName);
        this.password = password;
        this.credentialsUpdated = true;
    }

    /**
     * @see com.synodor.xmpp.XMPPConnectionManager#loginInternal()
     */
    @Override
    protected void
            loginInternal()
                throws XMPPException,
                    SmackException,
                    IOException {
        // Without credentials the method returns without logging in and without throwing.
        if (this.credentialsUpdated) {
            this.mConnection.login(this.userName,
                    this.password, this.resource);
        }
    }

    /**
     * @see com.synodor.xmpp.XMPPConnectionManager#isCredentialUpdated()
     */
    @Override
    protected boolean
            isCredentialUpdated() {
        return this.credentialsUpdated;
    }
}

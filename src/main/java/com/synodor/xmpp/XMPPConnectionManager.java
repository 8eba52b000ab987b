/*
 * Keeps a single Smack XMPP connection to the server described by XMPPLocalStore. Each time an
 * attempt fails it switches between TCP and BOSH and retries after a growing delay. Requests
 * arrive through xmppRequestStateChange: a connect request builds a TCP connection through
 * initTCPConnection and setNextAvailableTransport, then connectAndAuthenticate connects, logs in
 * and hands off to authenticated, which moves the status to CONNECTED. Failures go through
 * failOverAndRretry, which swaps the transport and lets maybeStartReconnect post reconnectCallback
 * on the xmppHandler thread, and that callback asks for RECONNECTED. The status changes only
 * through updateStatus, which broadcasts old and new values, while registered
 * XMPPConnectionChangeListener objects get connecting, connected and disconnected events.
 */
package com.synodor.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;
import com.synodor.xmpp.listeners.XMPPConnectionChangeListener;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.bosh.BOSHConfiguration;
import org.jivesoftware.smack.bosh.CnvXMPPBOSHConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Work runs on the caller's thread, on the xmppHandler looper for scheduled reconnects, on a
 * short-lived worker thread in authenticated() and in the Smack listener callbacks; mConnection,
 * mStatus, connectionLock and reconnectionInProgress are shared between them.
 */
public class XMPPConnectionManager {
    private static final String TAG = XMPPConnectionManager.class.getSimpleName();

    /**
     * Status codes 1 to 8 are broadcast as old_state and new_state and named by statusAsString;
     * mStatus is never set to RECONNECTED here, which serves only as a request to
     * xmppRequestStateChange.
     */
    public static final int DISCONNECTED = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    /**
     * Used as the TCP connect timeout, in milliseconds, in createNewTCPConnection.
     */
    private static final int DNSSRV_TIMEOUT = 60000;
    /**
     * Applied through SmackConfiguration, so it becomes the default for every Smack connection in
     * the process, not just this one.
     */
    private static final int PACKET_REPLY_TIMEOUT = 60000; // ms
    public static final int DISCONNECTING = 4;
    public static final int WAITING_TO_LOGIN = 5;
    public static final int WAITING_FOR_NETWORK = 6;
    public static final int RECONNECTED = 7;
    public static final int WAITING_TO_RECONNECT = 8;

    /**
     * Replaced with a fresh instance whenever a TCP or BOSH connection is created; the same
     * instance goes to that connection's constructor, to listeners on CONNECTING and into the
     * connecting local broadcast.
     */
    private ConvoBatchElement convoBatchElement;

    private static final String XMPPCONNECTION_THREAD_NAME = "ConvoAndroidChat.ServiceHandler";
    /**
     * Cap for the backoff: 300000 ms, five minutes.
     */
    private static final long MAX_RECONNECTION_DELAY = 5 * 60 * 1000;
    /**
     * Doubled by maybeStartReconnect before each scheduled retry, so starting from 1000 the waits
     * are 2 s, 4 s, ... 256 s; the next doubling gives 512000, which passes the cap and resets to
     * 1000.
     */
    private long reconnectAfterMillis = DEFAULT_RECONNECTION_DELAY;
    private static final long DEFAULT_RECONNECTION_DELAY = 1000;

    /**
     * Written only inside updateStatus, so every real change of this value is also broadcast when
     * broadcasting is enabled.
     */
    private int mStatus = DISCONNECTED;
    /**
     * Static, so each constructed manager replaces the store used by all instances.
     */
    private static XMPPLocalStore xmppLocalStore;

    private ConnectionListener mConnectionListener = null;
    /**
     * Set when a connect or reconnect attempt starts. While it is true, CONNECTED and RECONNECTED
     * requests are ignored and cleanupConnectionAndConnect returns at once. Being volatile lets
     * the handler thread and the listener callbacks see changes without taking connectionLock.
     */
    private volatile boolean reconnectionInProgress = false;
    private final Object reconnectionGuard = new Object();

    /**
     * Holds "TCP" or "BOSH" after the first transport is chosen; it is handed to listeners and
     * used as the current_action extra in status broadcasts.
     */
    private String connectionTransport = "";
    protected final boolean isBoshConnectionSupported = true;
    protected final boolean isTCPConnectionSupported = true;
    protected AbstractXMPPConnection mConnection = null;
    private final Context mContext;
    /**
     * When false, maybeStartReconnect schedules nothing, so failures leave the status where it is.
     */
    protected boolean reconnectAllowed = true;
    /**
     * Gates both the status broadcast in updateStatus and the connecting broadcast in
     * sendLocalBroadcast.
     */
    protected boolean broadcastEnabled = true;
    /**
     * Set by connectionClosedOnError while a connect is under way and cleared only by the
     * listener's connected callback; while it is set, every connectAndAuthenticate ends in a
     * failover.
     */
    private boolean hasExcpInLastAttempt = false;

    /**
     * Posted on xmppHandler by maybeStartReconnect; it asks for RECONNECTED, which acts only while
     * the status is WAITING_TO_RECONNECT.
     */
    private Runnable reconnectCallback = new Runnable() {
        @Override
        public void run() {
            try {
                xmppRequestStateChange(RECONNECTED);
            } catch (Exception e) {
                Log.w("ConvoChat:XMPPConnectionManager:Runnable:run", "Exception while trying to reconnect", e);
                // retry again with little delay
                try {
                    // One retry after 500 ms; a second failure is logged and no further attempt is
                    // scheduled from here.
                    Thread.sleep(500);
                    // The failed attempt may have left the flag set, which would make the
                    // RECONNECTED guard ignore the retry.
                    reconnectionInProgress = false;
                    xmppRequestStateChange(RECONNECTED);
                } catch (Exception e2) {
                    reconnectionInProgress = false;
                    Log.w("ConvoChat:XMPPConnectionManager:Runnable:run", "Exception again while trying to reconnect, ignoring reconnect attempt now", e2);
                }
            }
        }
    };

    /**
     * Runs on the HandlerThread created in the constructor; cleanupConnection and
     * maybeStartReconnect clear everything posted to it.
     */
    private Handler xmppHandler;

    public Context getContext() {
        return mContext;
    }

    public int getConnectionStatus() {
        return mStatus;
    }

    /**
     * Iteration works on a snapshot of this copy-on-write set, so listeners can register while
     * events are being dispatched.
     */
    private final Set<XMPPConnectionChangeListener> mConnectionChangeListeners;

    /**
     * Reentrant, and several methods take it only when not already held but release it in finally;
     * one method can therefore drop a hold its caller took, which is why callers check
     * isHeldByCurrentThread before unlocking.
     */
    private final ReentrantLock connectionLock = new ReentrantLock();

    /**
     * Only DISCONNECTED, CONNECTING, CONNECTED and RECONNECTED reach listeners; any other status
     * is only logged. The try wraps the whole loop, so an exception from one listener skips the
     * listeners after it.
     */
    private void informListeners(XMPPConnection connection, int connectionStatus) {
        Log.i("ConvoChat:XMPPConnectionManager:informListeners", "informing Listeners connection state updated " + statusAsString(connectionStatus));
        try {

            switch (connectionStatus) {
                case DISCONNECTED:
                    for (XMPPConnectionChangeListener cListener : mConnectionChangeListeners) {
                        cListener.disconnected(connection, connectionTransport);
                    }
                    break;
                case CONNECTING:
                    for (XMPPConnectionChangeListener cListener : mConnectionChangeListeners) {
                        cListener.connecting(connection, connectionTransport, convoBatchElement);
                    }
                    break;
                case CONNECTED:
                    for (XMPPConnectionChangeListener cListener : mConnectionChangeListeners) {
                        cListener.connected(connection, connectionTransport);
                    }
                    break;
                case RECONNECTED:
                    for (XMPPConnectionChangeListener cListener : mConnectionChangeListeners) {
                        cListener.reconnected(connection, connectionTransport);
                    }
                    break;
            }


        } catch (Exception e) {
            Log.e("ConvoChat:XMPPConnectionManager:informListeners", "Error in informListeners, connection status:" + statusAsString(connectionStatus), e);
        }
        Log.i("ConvoChat:XMPPConnectionManager:informListeners", "inform Listeners complete connection state updated " + statusAsString(connectionStatus));
    }

    public void registerConnectionChangeListener(XMPPConnectionChangeListener listener) {
        // Backed by a set, so registering an equal listener twice delivers each event to it
        // once.
        mConnectionChangeListeners.add(listener);
    }

    /**
     * Returns at once when a connection already exists, so it only builds a connection after
     * cleanupConnection has cleared mConnection. With mConnection null, setNextAvailableTransport
     * always picks TCP. Being synchronized on this, it shares its monitor with the wait in
     * authenticated().
     */
    private synchronized void initTCPConnection() {
        if (mConnection != null)
            return;
        boolean isExceptionOccur = false;
        // connectAndAuthenticate sees this hold, does not lock again, and then unlocks it in its
        // own finally.
        connectionLock.lock();
        try {
            // Turn on Smack debug tracing
            if (Log.logLevel <= android.util.Log.DEBUG) {
                // Global Smack setting, turned on only when the app log level is DEBUG or lower.
                SmackConfiguration.DEBUG = true;
            }

            // Set Smack packet reply timeout
            SmackConfiguration.setDefaultPacketReplyTimeout(PACKET_REPLY_TIMEOUT);

            //Create new connection(TCP or BOSH), initialize the convoBatchElement
            setNextAvailableTransport();

            //connect to the server and authenticate with identity
            connectAndAuthenticate();

        } catch (Exception e) {
            Log.e("XMPPConnectionManager", "Exception creating new XMPP XMPPConnection", e);
            isExceptionOccur = true;
        } finally {
            // By this point connectAndAuthenticate has usually released the lock already, and
            // unlocking an unheld ReentrantLock would throw IllegalMonitorStateException.
            if (connectionLock.isHeldByCurrentThread()) connectionLock.unlock();
        }
        // connectAndAuthenticate handles its own connect and login errors, so this path mostly
        // covers failures while setting up the transport.
        if (isExceptionOccur) {
            // fallback to the other protocol if exception happen, then retry
            failOverAndRretry();
        }
    }

    /**
     * Alternates transports: none gives TCP, TCP gives BOSH, BOSH gives TCP. Each switch first
     * tears down the old connection through cleanupConnection, which also clears every pending
     * handler task. Another connection type falls through, keeps the current connection and only
     * registers a new listener on it.
     */
    private void setNextAvailableTransport() {
        if (mConnection == null) {
            //Creating new tcp connection, initializing convoBatchElement and specifying connection transport;
            mConnection = createNewTCPConnection();
            connectionTransport = "TCP";
            Log.d("ConvoChat:XMPPConnectionManager:setNextAvailableTransport", "Connecting on Smack-" + "TCP");
        } else if (mConnection instanceof CnvXMPPTCPConnection) {
            //If current connection is TCP then Cleaning connection, Creating New Bosh Connection and Initialize convoBatchElement
            cleanupConnection();
            mConnection = createNewBoshConnection();
            connectionTransport = "BOSH";
            Log.d("ConvoChat:XMPPConnectionManager:setNextAvailableTransport", "Connecting on Smack-" + connectionTransport);
        } else if (mConnection instanceof CnvXMPPBOSHConnection) {
            //If current connection is BOSH then Cleaning connection, Creating New TCP Connection and Initialize convoBatchElement
            cleanupConnection();
            mConnection = createNewTCPConnection();
            connectionTransport = "TCP";
            Log.d("ConvoChat:XMPPConnectionManager:setNextAvailableTransport", "Connecting on Smack-" + connectionTransport);
        }
        Log.i("ConvoChat:XMPPConnectionManager:setNextAvailableTransport", "AvailableTransport:" + connectionTransport);
        // Registers a fresh listener on the new, not yet connected, connection so its close and
        // error events reach this manager.
        onConnectionEstablished(mConnection);
    }


    /**
     * Called after a failed attempt, so the retry uses the other transport: a TCP failure is
     * retried over BOSH and the reverse.
     */
    public void failOverAndRretry() {
        setNextAvailableTransport();
        maybeStartReconnect();
    }

    //connect to the server and authenticate with identity
    private void connectAndAuthenticate() {
        // When a connect or login call throws, the error is caught here, the status moves to
        // WAITING_TO_RECONNECT and the failover path schedules another attempt after the finally
        // block.
        boolean isExceptionOccur = false;
        try {
            Log.v("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "Locking");
            // Taken only when not held, yet the finally always unlocks, so a hold taken by
            // initTCPConnection is released here.
            if (!connectionLock.isHeldByCurrentThread()) connectionLock.lock();

            if (mConnection != null) {

                long connectionTime = 0, startConnectionTime = 0;
                long authenticationTime = 0;
                // A connection left in WAITING_TO_LOGIN is connected again here only once
                // credentials are updated. Without updated credentials the status becomes
                // WAITING_TO_LOGIN and no login is attempted.
                if (!mConnection.isConnected() && (mStatus != WAITING_TO_LOGIN || isCredentialUpdated())) // connect to server only if not connected, and in Waiting to login state only once credentials are updated.
                {
                    //requests mConnection to the server
                    if (isCredentialUpdated()) updateStatus(CONNECTING, connectionTransport);
                    else updateStatus(WAITING_TO_LOGIN, connectionTransport);
                    // Both times stay 0 when the connection was already open, so the logged
                    // connect time is then 0 ms.
                    startConnectionTime = System.currentTimeMillis();
                    mConnection.connect();
                    connectionTime = System.currentTimeMillis();
                }

                // A connection that is open but not logged in is only logged in when the
                // credentials are updated; otherwise it stays connected and unauthenticated.
                if (mConnection.isConnected() && !mConnection.isAuthenticated()) {
                    Log.i("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "Connected to XMPP server");
                    if (isCredentialUpdated()) //authenticate only if credential updated
                    {
                        Log.d("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "Authenticating now. \r\nusername:" + xmppLocalStore.getXmppUserName() + "\r\nResource: " + xmppLocalStore.getResource());
                        // Listeners get CONNECTING, then the synchronous local broadcast runs, and
                        // only after both does the login start, so receivers see the new batch
                        // element before any login traffic.
                        informListeners(mConnection, CONNECTING);
                        sendLocalBroadcast();
                        loginInternal();

                        authenticationTime = System.currentTimeMillis();
                    }
                }
                // Also true for a connection that was already logged in on entry, which takes it
                // straight to authenticated().
                if (mConnection.isAuthenticated()) {
                    Log.i("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "Connected in " + (connectionTime - startConnectionTime) + " ms and Authenticated to XMPP server in " + (authenticationTime - startConnectionTime) + " ms");
                    authenticated();
                } else {
                    Log.w("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "Authentication failed.");
                }
                // Reached only when nothing threw, so the flag is cleared whether or not the login
                // happened.
                reconnectionInProgress = false;
            }
        } catch (XMPPException e) {
            Log.w("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", null, e);
            isExceptionOccur = true;
        } catch (SmackException e) {
            Log.w("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", null, e);
            isExceptionOccur = true;
        } catch (IOException e) {
            Log.w("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", null, e);
            isExceptionOccur = true;
        } catch (Exception e) {
            Log.e("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", null, e);
            isExceptionOccur = true;
        } finally {
            connectionLock.unlock();
            Log.v("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "unLocked");
        }
        // retry if an exception occurred in this or the last attempt
        if (isExceptionOccur || hasExcpInLastAttempt) {
            // The empty string becomes the current_action extra of this broadcast.
            updateStatus(WAITING_TO_RECONNECT, "");
            failOverAndRretry();

        } else if (!mConnection.isAuthenticated()) {
            Log.i("ConvoChat:XMPPConnectionManager:connectAndAuthenticate", "Exiting with status:" + statusAsString(mStatus));
        }
    }

    /**
     * No login is attempted and maybeStartReconnect schedules no retry while this is false.
     */
    protected boolean isCredentialUpdated() {
        return xmppLocalStore.credentialsUpdated();
    }

    //authenticate
    protected void loginInternal() throws XMPPException, SmackException, IOException {
        // Logs in with the user name and password from the store and with getUpdatedResource, not
        // the getResource value shown in the debug log; subclasses can override this step.
        mConnection.login(xmppLocalStore.getXmppUserName(), xmppLocalStore.getPassword(), xmppLocalStore.getUpdatedResource());
    }

    /**
     * A Message from the shared pool carries the batch element, when there is one, as a Parcelable
     * extra named message.
     */
    private void sendLocalBroadcast() {
        if (!broadcastEnabled) {
            return;
        }
        Message msg = Message.obtain();
        if (convoBatchElement != null) {
            msg.obj = convoBatchElement;
        }
        Intent intent = new Intent("com.synodor.android.action.ACTION_CONNECTING");
        intent.putExtra("message", msg);
        // Synchronous, so every local receiver has run before loginInternal starts.
        LocalBroadcastManager.getInstance(mContext).sendBroadcastSync(intent);
    }

    //adding connection change listener for authentication,connection closed,reconnection etc
    private void onConnectionEstablished(XMPPConnection connection) {
        // A new listener object per connection; the field keeps it so cleanupConnection can remove
        // exactly this one later.
        mConnectionListener = new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                // Do Nothing
            }

            @Override
            public void connected(XMPPConnection connection) {

                // A successful socket connect resets the backoff to 1000 ms and clears the error
                // flag, so a failure during a connect no longer forces a failover.
                reconnectionInProgress = false;
                hasExcpInLastAttempt = false;
                reconnectAfterMillis = DEFAULT_RECONNECTION_DELAY;

            }

            //means the server disconnected, or we chose to disconnect...probably
            //so mark connection as dead in our status
            @Override
            public void connectionClosed() {
                Log.i("ConvoChat:ConnectionListener:connectionClosed", "ConnectionListener: connectionClosed() called - connection was shutdown by foreign host or by us");
                // Also runs when the server closes the stream; cleanupConnection removes this
                // listener before it disconnects, so the manager's own teardown does not come
                // here.
                updateStatus(DISCONNECTED, connectionTransport);
                informListeners(mConnection, DISCONNECTED);
            }

            //called when there is an error.  probably disconnect/reconnect
            @Override
            public void connectionClosedOnError(Exception e) {
                Log.i("ConvoChat:ConnectionListener:connectionClosedOnError", "xmpp disconnected due to error, Connection Transport:" + connectionTransport, e);
                // While connectAndAuthenticate is still running, it handles the retry itself
                // through hasExcpInLastAttempt, which avoids a second, parallel failover.
                if (mStatus == CONNECTING) {
                    hasExcpInLastAttempt = true;
                    Log.i("ConvoChat:ConnectionListener:connectionClosedOnError", "Already in connecting state, Ignore error, Reconnection will be handled in connectAndAuthenticate");
                    return;
                }
                updateStatus(WAITING_TO_RECONNECT, connectionTransport);
                informListeners(mConnection, DISCONNECTED);
                // The delay is reset to 1000 ms and maybeStartReconnect doubles it before posting,
                // so the first retry comes after 2 s.
                reconnectAfterMillis = DEFAULT_RECONNECTION_DELAY;
                cleanupConnectionAndConnect();
            }

            @Override
            public void reconnectingIn(int seconds) {
                Log.d("ConvoChat:ConnectionListener:reconnectingIn", "Try to reconnect in : " + seconds + " secs.");
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.w("ConvoChat:ConnectionListener:reconnectionFailed", e.getMessage(), e);
            }

            @Override
            public void reconnectionSuccessful()
            {
                Log.d("ConvoChat:ConnectionListener:reconnectingIn", "Reconnection Successful");
                // Drops any scheduled reconnect, since Smack has already restored the connection.
                xmppHandler.removeCallbacks(reconnectCallback);
                // Listeners are told on the handler thread, so this callback does not wait for
                // them.
                xmppHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        informListeners(mConnection, CONNECTED);
                    }
                });
                updateStatus(CONNECTED, connectionTransport);
                reconnectionInProgress = false;
                // Removed again after the status change, in case a reconnect was posted in
                // between.
                xmppHandler.removeCallbacks(reconnectCallback);
            }
        };

        // Register the listener on the current connection
        Log.v("ConvoChat:XMPPConnectionManager:onConnectionEstablished", "Locking");
        connectionLock.lock();
        try {
            // mConnection may have been cleared by another thread since the listener was built, so
            // the null check runs under the lock.
            if (mConnection != null) mConnection.addConnectionListener(mConnectionListener);
        } finally {
            connectionLock.unlock();
            Log.v("ConvoChat:XMPPConnectionManager:onConnectionEstablished", "unLocked");
        }

    }

    /**
     * Does nothing when the status is already CONNECTED. Otherwise it cancels any pending
     * reconnect, lets a worker thread tell listeners and set CONNECTED, then waits up to 500 ms
     * for it. The worker acts only from CONNECTING or WAITING_TO_LOGIN; from any other status it
     * just logs a warning.
     */
    private void authenticated() {
        if (mStatus != CONNECTED) {
            xmppHandler.removeCallbacks(reconnectCallback);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (mStatus != CONNECTING && mStatus != WAITING_TO_LOGIN) {
                        Log.w("ConvoChat:XMPPConnectionManager:authenticated", "XMPP status is " + statusAsString(mStatus) + " while expecting " + statusAsString(CONNECTING));
                    } else {
                        // inform our listener first
                        informListeners(mConnection, CONNECTED);
                        synchronized (XMPPConnectionManager.this) {
                            XMPPConnectionManager.this.notify();
                        }
                        // update the status, login part worked
                        updateStatus(CONNECTED, connectionTransport);
                    }
                }
            };
            // The worker needs this object's monitor to call notify, so it can only do so once the
            // wait below has released it.
            new Thread(r).start();
            synchronized (XMPPConnectionManager.this) {
                try {
                    // wait releases every hold on this monitor, including the one from the
                    // synchronized initTCPConnection further up the call, so the worker can enter.
                    // The worker notifies before it sets CONNECTED, so the check after waking can
                    // still log a warning.
                    XMPPConnectionManager.this.wait(500);
                    // test if our runnable has done its work
                    if (mStatus != CONNECTED) {
                        Log.w("ConvoChat:XMPPConnectionManager:authenticated", "XMPP status is " + statusAsString(mStatus) + " while expecting " + statusAsString(CONNECTED));
                    }
                } catch (InterruptedException e) {
                }
            }
            // Cleared whether or not the worker finished in time, so new requests are no longer
            // blocked and the next backoff starts from 1000 ms.
            reconnectionInProgress = false;
            reconnectAfterMillis = DEFAULT_RECONNECTION_DELAY;
        }
    }

    private AbstractXMPPConnection createNewTCPConnection() {
        // Host and service name both come from the store's domain. Presence is not sent on login,
        // Smack's own TLS negotiation is turned off, sockets come from SmackSSLSocketFactory, and
        // connecting times out after 60 s.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setHost(xmppLocalStore.getDomain()).setServiceName(xmppLocalStore.getDomain()).setPort(xmppLocalStore.getServerPort()).setSendPresence(false).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setSocketFactory(new SmackSSLSocketFactory()).setConnectTimeout(DNSSRV_TIMEOUT).build();
        // init convoBatchElement
        convoBatchElement = new ConvoBatchElement();
        // The connection gets the batch element created just above, the same one later passed to
        // listeners.
        return new CnvXMPPTCPConnection(config, convoBatchElement);
    }

    private CnvXMPPBOSHConnection createNewBoshConnection() {
        Log.d("ConvoChat:XMPPConnectionManager:createNewBoshConnection", "Host: " + xmppLocalStore.getServerHost() + ":" + xmppLocalStore.getServerPort() + "\n Domain: " + xmppLocalStore.getDomain());
        // Unlike TCP, the host here is the store's server host, reached over HTTPS at /http-bind/
        // on the store's port with the platform's default SSL socket factory; the domain is used
        // only as the service name.
        BOSHConfiguration config = BOSHConfiguration.builder().useHttps().setHost(xmppLocalStore.getServerHost()).setPort(xmppLocalStore.getServerPort()).setFile("/http-bind/").setServiceName(xmppLocalStore.getDomain()).setSendPresence(false).setSocketFactory(SSLSocketFactory.getDefault()).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build();

        // SASLAuthentication keeps a static registry, so this adds the PLAIN mechanism for all
        // connections, not just this one.
        SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());
        // init ConvoBatchElement
        convoBatchElement = new ConvoBatchElement();
        return new CnvXMPPBOSHConnection(config, convoBatchElement);
    }

    /**
     * Entry point for requested transitions. CONNECTED and RECONNECTED go ahead only in certain
     * states and when no attempt is running, and otherwise just log. DISCONNECTED,
     * WAITING_FOR_NETWORK and WAITING_TO_LOGIN always tear down the connection. Any other value is
     * logged as invalid.
     */
    public void xmppRequestStateChange(int newState) throws Exception {
        int connectionState = getConnectionStatus();
        String stateChange = statusAsString(connectionState) + " => " + statusAsString(newState);
        String prefix = "xmppRequestStateChange ";
        Log.i(TAG, prefix + stateChange);
        switch (newState) {
            case CONNECTED:
                // Accepted only from DISCONNECTED or WAITING_TO_LOGIN; WAITING_TO_RECONNECT is
                // left to the scheduled reconnect.
                if (!isXmppConnectedAndAuthenticated() && !reconnectionInProgress && (mStatus == DISCONNECTED || mStatus == WAITING_TO_LOGIN)) {
                    // check if the connection is initialized already. If not, totally reinit.
                    if (!isXmppConnected()) {
                        reconnectionInProgress = true;
                        // Clears mConnection so initTCPConnection does not return early and builds
                        // a new TCP connection.
                        cleanupConnection();
                        start(CONNECTED);
                    } else if (!isXmppConnectedAndAuthenticated()) {
                        reconnectionInProgress = true;
                        // The socket is still open, so only a login is needed and no new transport
                        // is built.
                        connectAndAuthenticate();
                    }
                } else {
                    // Ignoring the request in the current state
                    Log.i(TAG, prefix + stateChange + "ignored because, isXmppConnectedAndAuthenticated:" + isXmppConnectedAndAuthenticated() + ", reconnectionInProgress:" + reconnectionInProgress + ", currentState:" + statusAsString(connectionState));
                }


                break;
            case DISCONNECTED:
                // Cancels the scheduled reconnect first so it cannot reconnect after the stop.
                if (connectionState == WAITING_TO_RECONNECT)
                {
                    xmppHandler.removeCallbacks(reconnectCallback);
                }
                stop();
                break;
            case WAITING_FOR_NETWORK:
                // The connection is torn down before the status is set; no reconnect is scheduled
                // from here.
                cleanupConnection();
                start(WAITING_FOR_NETWORK);
                break;
            case RECONNECTED:
                // Only from WAITING_TO_RECONNECT, which failOverAndRretry and
                // cleanupConnectionAndConnect set before they post reconnectCallback.
                if (mStatus == WAITING_TO_RECONNECT && !isXmppConnected() && !reconnectionInProgress) {
                    reconnectionInProgress = true;
                    // check if the connection is initialized already. If not, totally re-init.
                    if (mConnection == null) {
                        // Happens when the connection was cleared, for example by
                        // cleanupConnection, after the reconnect was scheduled; the new connection
                        // is TCP.
                        setNextAvailableTransport();
                    }
                    // re-login, re-connect.
                    connectAndAuthenticate();
                }
                break;
            case WAITING_TO_LOGIN:
                cleanupConnection();
                start(WAITING_TO_LOGIN);
                break;
            default:
                Log.w(TAG, "xmppRequestStateChange() invalid state to switch to: " + statusAsString(newState));
        }
    }

    /**
     * Handles only CONNECTED, WAITING_FOR_NETWORK and WAITING_TO_LOGIN, and xmppRequestStateChange
     * calls it with only those; any other value throws IllegalStateException.
     */
    private void start(int newState) {
        switch (newState) {
            case CONNECTED:
                initTCPConnection();
                break;
            case WAITING_FOR_NETWORK:
                updateStatus(newState, "Waiting for network");
                break;
            case WAITING_TO_LOGIN:
                updateStatus(newState, "Waiting to connect");
                break;
            default:
                throw new IllegalStateException("xmppMgr start() Invalid State: " + newState);
        }
    }

    /**
     * Example with an open connection: the status goes to DISCONNECTING, cleanupConnection moves
     * it to DISCONNECTED, and the second updateStatus does nothing because the value is the same.
     * With no connection, that second call makes the change.
     */
    private void stop() {
        try {
            connectionLock.lock();
            updateStatus(DISCONNECTING, connectionTransport);
            // cleanupConnection does not lock again and releases this method's hold, hence the
            // isHeldByCurrentThread check in finally.
            cleanupConnection();
            updateStatus(DISCONNECTED, connectionTransport);
            reconnectionInProgress = false;

        } finally {
            if (connectionLock.isHeldByCurrentThread()) connectionLock.unlock();
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls produce no duplicate broadcasts;
     * the second argument becomes the broadcast's current_action text.
     */
    private void updateStatus(int newState, String currentState) {
        int oldState = mStatus;
        if (newState != oldState) {
            mStatus = newState;
            if (broadcastEnabled) {
                Log.i(TAG, "broadcasting state transition from " + statusAsString(oldState) + " to " + statusAsString(newState) + " via Intent " + "com.synodor.android.action.XMPP.CONNECTION_CHANGED");
                broadcastStatus(mContext, oldState, newState, currentState);
            }
        }
    }

    /**
     * Sent through Context.sendBroadcast, unlike the connecting event, which uses
     * LocalBroadcastManager.
     */
    public static void broadcastStatus(Context context, int oldState, int newState, String action) {
        Intent xmppChangedIntent = new Intent("com.synodor.android.action.XMPP.CONNECTION_CHANGED");
        xmppChangedIntent.putExtra("old_state", oldState);
        xmppChangedIntent.putExtra("new_state", newState);
        xmppChangedIntent.putExtra("current_action", action);
        context.sendBroadcast(xmppChangedIntent);
    }

    /**
     * Clears the in-progress flag before anything else, so every early return below leaves new
     * requests free to start.
     */
    private void maybeStartReconnect() {
        reconnectionInProgress = false;
        if (!reconnectAllowed) {
            return;
        }
        // Moves an attempt that was under way into WAITING_TO_RECONNECT, the only state in which
        // the RECONNECTED request acts.
        if (mStatus == CONNECTING || mStatus == CONNECTED) {
            updateStatus(WAITING_TO_RECONNECT, connectionTransport);
        }
        // check if it makes sense to do a reconnect
        if (!ConvoInstanceFactory.isNetworkConnected() && mStatus == WAITING_TO_RECONNECT) {
            // Without network nothing is scheduled, so connecting again depends on a later request
            // from outside this class.
            updateStatus(DISCONNECTED, connectionTransport);
            return;
        }

        if (!isCredentialUpdated()) {
            // Don't enter WAITING_TO_LOGIN state here
            updateStatus(DISCONNECTED, connectionTransport);
            return;
        }

        // reset if we're bigger than our max reconnection time
        if ((reconnectAfterMillis *= 2) >= MAX_RECONNECTION_DELAY) {
            // Doubling happens before the check, so from 1000 the posted delays run 2000, 4000,
            // ... 256000; the next step, 512000, reaches the cap and 1000 is posted instead.
            reconnectAfterMillis = DEFAULT_RECONNECTION_DELAY;
        }
        Log.i("ConvoChat:XMPPConnectionManager:maybeStartReconnect", "Will try to reconnect after " + reconnectAfterMillis / 1000 + " secs");
        // Clearing everything first leaves at most one pending reconnect, and it also drops any
        // listener notification still queued on this handler.
        xmppHandler.removeCallbacksAndMessages(null);
        xmppHandler.postDelayed(reconnectCallback, reconnectAfterMillis);
    }

    /**
     * Public teardown: removes the listener, disconnects, and clears the connection, the listener
     * field and every pending handler task. The exception path also clears both fields, so
     * setNextAvailableTransport and initTCPConnection always see a null connection afterwards.
     */
    public void cleanupConnection() {
        try {
            Log.v("ConvoChat:XMPPConnectionManager:cleanupConnection", "Locking");
            // Taken only when the caller does not already hold it; the finally still releases one
            // hold either way.
            if (!connectionLock.isHeldByCurrentThread()) connectionLock.lock();
            if (mConnection != null) {
                // Removed before disconnect so the listener's connectionClosed does not run for
                // this teardown.
                if (mConnectionListener != null)
                    mConnection.removeConnectionListener(mConnectionListener);
                mConnection.disconnect();
                // WAITING_TO_RECONNECT is kept so the scheduled RECONNECTED request still passes
                // its status check.
                if (mStatus != WAITING_TO_RECONNECT && mStatus != DISCONNECTED) {
                    updateStatus(DISCONNECTED, connectionTransport);
                }
            }
            mConnection = null; //Need to be reset, so that a new connection gets created.
            mConnectionListener = null;
            xmppHandler.removeCallbacksAndMessages(null);

            Log.i("ConvoChat:XMPPConnectionManager:cleanupConnection", "Connection Transport:" + connectionTransport + "Connection cleaned up");
        } catch (Exception e) {
            Log.w("ConvoChat:XMPPConnectionManager:cleanupConnection", "Exception while cleaning connection", e);
            mConnection = null;
            mConnectionListener = null;
        } finally {
            if (connectionLock.isHeldByCurrentThread()) connectionLock.unlock();
            Log.v("ConvoChat:XMPPConnectionManager:cleanupConnection", "unLocked");
        }
    }

    public String statusString() {
        return statusAsString(mStatus);
    }

    /**
     * Reads mConnection under the same lock cleanupConnection holds while it disconnects and
     * clears it; false when there is no connection.
     */
    public boolean isXmppConnected() {
        Log.v("ConvoChat:XMPPConnectionManager:isXmppConnected", "Locking");
        connectionLock.lock();
        try {
            if (mConnection != null && mConnection.isConnected()) {
                return true;
            }
            return false;
        } finally {
            connectionLock.unlock();
            Log.v("ConvoChat:XMPPConnectionManager:isXmppConnected", "unLocked");
        }

    }

    public boolean isXmppConnectedAndAuthenticated() {
        connectionLock.lock();
        try {
            if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
                return true;
            }
            return false;
        } finally {
            connectionLock.unlock();
        }

    }

    /**
     * Unknown codes give "??"; WAITING_TO_LOGIN is shown as "Waiting to connect".
     */
    public static String statusAsString(int connectionStatus) {
        String status = "??";
        switch (connectionStatus) {

            case CONNECTING:
                status = "Connecting";
                break;
            case WAITING_FOR_NETWORK:
                status = "Waiting for network";
                break;
            case CONNECTED:
                status = "Connected";
                break;
            case DISCONNECTED:
                status = "Disconnected";
                break;
            case DISCONNECTING:
                status = "Disconnecting";
                break;
            case RECONNECTED:
                status = "Reconnected";
                break;
            case WAITING_TO_RECONNECT:
                status = "Waiting to reconnect";
                break;
            case WAITING_TO_LOGIN:
                status = "Waiting to connect";
                break;

        }
        return status;
    }

    /**
     * Starts a background-priority HandlerThread for xmppHandler; the handler argument is not
     * stored.
     */
    public XMPPConnectionManager(final Context context, Handler handler) {
        // Reconnect callbacks run on this looper, separate from the caller's thread.
        HandlerThread th = new HandlerThread(XMPPCONNECTION_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        th.start();
        xmppHandler = new Handler(th.getLooper());
        xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
        mConnectionChangeListeners = new CopyOnWriteArraySet<XMPPConnectionChangeListener>();
        mContext = context;
        mConnection = null;
    }

    /**
     * Clears the listener set and hands xmppHandler to OSUtils.quitHandler; the XMPP connection
     * itself is left as it is.
     */
    public void destroy() {
        mConnectionChangeListeners.clear();
        OSUtils.quitHandler(xmppHandler);

    }

    /**
     * Sends only while connected and logged in; otherwise the stanza is dropped without an error.
     * Only NotConnectedException starts a reconnect, and any other exception is just logged. A
     * failed stanza is not sent again.
     */
    public void sendPacket(Stanza packet) {
        boolean reconnectionRequired = false;
        if (!isXmppConnectedAndAuthenticated())
            return;

        try {
            if (mConnection != null) {
                // Sending Packets, throws NotConnectedException at the first call to sendStanza() after the connection has been closed.
                mConnection.sendStanza(packet);
            }
            reconnectionRequired = false;
        } catch (SmackException.NotConnectedException e) {
            // NotConnectedException means the connection closed underneath us, so the stanza is
            // lost and the transport is switched.
            reconnectionRequired = true;
        } catch (Exception e) {
            Log.w("ConvoChat:XMPPConnectionManager:sendPacket", "", e);
        } finally {
            if (reconnectionRequired) {
                cleanupConnectionAndConnect();
            }
        }
    }

    /**
     * Atomically checks and sets reconnectionInProgress under reconnectionGuard, so when several
     * threads call this at once only one failover starts. The flag is cleared again inside
     * maybeStartReconnect once the retry is scheduled.
     */
    public void cleanupConnectionAndConnect() {
        synchronized (reconnectionGuard) {
            if (reconnectionInProgress) {
                return;
            }
            reconnectionInProgress = true;
        }
        updateStatus(WAITING_TO_RECONNECT, connectionTransport);
        try {
            failOverAndRretry();
        } catch (Exception e1) {
            // A failure while switching transports must release the flag, or all later reconnect
            // requests would be ignored.
            reconnectionInProgress = false;
            Log.e("ConvoChat:XMPPConnectionManager:cleanupConnectionAndConnect", "Exception while switching transport", e1);
        }
    }

    /**
     * Acts only when there is no connection or it is closed. With the delay reset to 1000 ms,
     * maybeStartReconnect doubles it and the first retry runs after 2 s.
     */
    public void reConnect(){
        if (mConnection == null || !mConnection.isConnected()) {
            updateStatus(WAITING_TO_RECONNECT, connectionTransport);
            informListeners(mConnection, DISCONNECTED);
            reconnectAfterMillis = DEFAULT_RECONNECTION_DELAY;
            cleanupConnectionAndConnect();
        }
    }
}

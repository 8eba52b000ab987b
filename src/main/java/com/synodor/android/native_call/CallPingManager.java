/*
 * Keeps an XMPP call connection alive by sending ping IQs through a Handler and restarting the
 * connection when two pings in a row go unanswered. startPing schedules the first ping 20 seconds
 * ahead, and each ping that is sent arms a 10-second timeout. iqResultReceived clears both
 * in-progress flags, cancels the timeout and schedules the next ping 20 seconds later. If the
 * timeout fires while only the first ping is pending, it sends the second and rearms; if both are
 * pending, it calls restartConnection.
 */
package com.synodor.android.native_call;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.smack.packet.Ping;

/**
 *
 * CallManager for pings.
 *
 */
public class CallPingManager {
    private CallXMPPConnection callsManager;
    private Handler pingHandler;
    /**
     * Timeout in milliseconds for a ping reply; the gap between pings is the literal 20000 in
     * startPing and iqResultReceived.
     */
    private static final int KDispatchIntervalTenSecs = 10000;
    private Context context;

    private Ping pingOne;
    private Ping pingTwo;

    /**
     * Set by startPing and cleared by stopPing; iqResultReceived schedules another ping only while
     * it is true.
     */
    private boolean isTimerRunning;

    public CallPingManager(Handler pingHandler, CallXMPPConnection manager, Context context) {
        this.callsManager = manager;
        this.context = context;
        this.isTimerRunning = false;
        this.pingHandler = pingHandler;
        // Both pings are built for the same current domain; pingTwo is the retry sent when pingOne
        // times out.
        pingOne = new Ping(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        pingTwo = new Ping(XMPPLocalStore.getXMPPLocalStore(context).getDomain());

    }

    /**
     * Starts pinging service.
     *
     */

    public void startPing() {
        Log.v("ConvoChat:PingManager:startPing",
                "----------starting Ping Manager-----------");
        // The destination is refreshed on every start, so a domain that changed after construction
        // is used.
        pingOne.setTo(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        pingTwo.setTo(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        // Stopping first removes pending callbacks and clears the flags, so calling startPing
        // twice does not leave two ping chains scheduled.
        if (isTimerRunning) {
            stopPing();
        }
        Log.v("ConvoChat:PingManager:startPing", "----------Ping Manager started-----------");
        pingHandler.postDelayed(sendPing, 20000);
        isTimerRunning = true;
    }

    /**
     * Stops pinging service.
     *
     */
    public void stopPing() {
        if (isTimerRunning) {
            pingHandler.removeCallbacks(sendPing);
            pingOne.setPingInProgress(false);
            pingTwo.setPingInProgress(false);
            // The timeout is removed as well; otherwise a pending timeout could still send pingTwo
            // or restart the connection after stopping.
            pingHandler.removeCallbacks(pingTimeout);
            isTimerRunning = false;
            Log.v("ConvoChat:PingManager:stopPing",
                    "----------Ping Manager Stopped-----------");
        }
    }

    /**
     * Handles a result iq to stop the ping timeout and schedule the next ping.
     *
     */
    public void iqResultReceived(String id) {
        // A reply to either ping counts, and IQs with any other id are ignored.
        if (pingOne.getPacketID().equals(id) || pingTwo.getPacketID().equals(id)) {
            pingOne.setPingInProgress(false);
            pingTwo.setPingInProgress(false);
            pingHandler.removeCallbacks(pingTimeout);
            Log.v("ConvoChat:PingManager:iqResultReceived", "----------Ping response OK-----------");
            // Only this line schedules the next ping, because sendPing does not repeat itself;
            // without a reply, activity continues only through pingTimeout.
            if (isTimerRunning) {
                pingHandler.postDelayed(sendPing, 20000);
            }
        }
    }

    private void pingTimerTick() {


    }

    private Runnable sendPing = new Runnable() {
        @Override
        public void run() {
            Log.v("ConvoChat:PingManager:iqResultReceived",
                    "----------Sending Ping now-----------");
            callsManager.sendIq(pingOne, pingOne.getPacketID(), false);

            pingOne.setPingInProgress(true);
            pingHandler.postDelayed(pingTimeout, KDispatchIntervalTenSecs);
        }
    };

    private Runnable pingTimeout = new Runnable() {
        @Override
        public void run() {
            // Does nothing if pingOne is no longer pending, which covers a reply that was handled
            // before this ran.
            if (pingOne.isPingInProgress()) {
                if (pingTwo.isPingInProgress()) {
                    Log.v("ConvoChat:CallPingManager:iqResultReceived",
                            "----------Ping two failed, trying to restart connection-----------");
                    // This branch schedules nothing further, so pinging resumes only if a matching
                    // reply arrives or startPing is called again.
                    callsManager.restartConnection();
                } else {
                    Log.v("ConvoChat:PingManager:iqResultReceived",
                            "----------Ping one failed, trying to ping again-----------");

                    // When the connection is down, the retry is not sent but pingTwo is still
                    // marked pending. The next timeout 10 seconds later therefore finds both flags
                    // set and restarts the connection.
                    if (callsManager.isConnectedAndAuthenticated()) {
                        callsManager.sendIq(pingTwo, pingTwo.getPacketID(), false);
                    }
                    pingTwo.setPingInProgress(true);
                    pingHandler.postDelayed(this, KDispatchIntervalTenSecs);

                }
            }
        }
    };

}

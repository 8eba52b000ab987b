/*
 * Checks that the connection is alive by pinging the server domain through a Handler. Twenty
 * seconds after startPing, or after each answered ping, sendPing sends the first ping and arms a
 * ten-second timeout. If the timeout finds that ping unanswered, it sends the second ping and
 * rearms itself. If both are still pending at the next timeout, it asks the calls manager to
 * restart the connection.
 */
package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.os.Handler;

import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.smack.packet.Ping;

public class PingManager {

    private static final int KDispatchIntervalTenSecs = 10000;  

    private Handler pingHandler;
    private boolean isTimerRunning;
    private Context context;
    private XMPPCallsManager callsManager;
    /**
     * Both packets are reused every round; their in-progress flags are the only state that
     * pingTimeout reads.
     */
    private Ping pingOne, pingTwo;

    public PingManager(Handler pingHandler, XMPPCallsManager callsManager, Context context) {
        this.callsManager = callsManager;
        this.context = context;
        isTimerRunning = false;
        this.pingHandler = pingHandler;
        this.pingOne = new Ping(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        this.pingTwo = new Ping(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
    }

    public void startPing() {
        Log.v("ConvoChat:PingManager:startPing", "----------starting Ping Manager-----------");
        // Re-targeted on every start, because the stored domain may have changed since
        // construction.
        pingOne.setTo(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        pingTwo.setTo(XMPPLocalStore.getXMPPLocalStore(context).getDomain());
        // Stopping first removes any pending callbacks, so a restart never leaves two sendPing
        // runs queued.
        if (isTimerRunning) {
            stopPing();
        }
        Log.v("ConvoChat:PingManager:startPing", "----------Ping Manager started-----------");

        // 2 × 10000 = 20000 ms until the first ping.
        pingHandler.postDelayed(sendPing, KDispatchIntervalTenSecs * 2);
        isTimerRunning = true;
    }

    public void stopPing() {
        if (isTimerRunning) {
            pingHandler.removeCallbacks(sendPing);
            pingOne.setPingInProgress(false);
            pingTwo.setPingInProgress(false);
            pingHandler.removeCallbacks(pingTimeout);
            isTimerRunning = false;
            Log.v("ConvoChat:PingManager:stopPing", "----------Ping Manager Stopped-----------");
        }
    }

    /**
     * Ids that match neither ping are ignored.
     */
    public void iqResultReceived(String iqId) {
        // A result for either ping clears both. The pending sendPing is removed before reposting,
        // so only one is ever queued, and a stopped manager does not repost.
        if (pingOne.getPacketID().equals(iqId) || pingTwo.getPacketID().equals(iqId)) {
            pingOne.setPingInProgress(false);
            pingTwo.setPingInProgress(false);
            pingHandler.removeCallbacks(pingTimeout);
            Log.v("ConvoChat:PingManager:iqResultReceived", "----------Ping response OK-----------");
            pingHandler.removeCallbacks(sendPing);
            if (isTimerRunning) {
                pingHandler.postDelayed(sendPing, KDispatchIntervalTenSecs * 2);
            }
        }
    }

    private void pingTimerTick() {

    }

    private Runnable sendPing = new Runnable() {
        @Override
        public void run() {
            Log.v("ConvoChat:PingManager:iqResultReceived", "----------Sending Ping now-----------");
            callsManager.sendIq(pingOne, pingOne.getPacketID(), false);
            pingOne.setPingInProgress(true);
            pingHandler.postDelayed(pingTimeout, KDispatchIntervalTenSecs);
        }
    };

    private Runnable pingTimeout = new Runnable() {
        @Override
        public void run() {
            // If the first ping was answered in the meantime, its flag is false and the timeout
            // does nothing. With no answers, the second ping goes out at 10 s and the restart is
            // requested at 20 s.
            if (pingOne.isPingInProgress()) {
                if (pingTwo.isPingInProgress()) {
                    Log.v("ConvoChat:PingManager:iqResultReceived", "----------Ping two failed, trying to restart connection-----------");
                    callsManager.restartConnection();
                } else {
                    Log.v("ConvoChat:PingManager:iqResultReceived", "----------Ping one failed, trying to ping again-----------");
                    callsManager.sendIq(pingTwo, pingTwo.getPacketID(), false);
                    pingTwo.setPingInProgress(true);
                    pingHandler.postDelayed(this, KDispatchIntervalTenSecs);
                }
            }
        }
    };
}

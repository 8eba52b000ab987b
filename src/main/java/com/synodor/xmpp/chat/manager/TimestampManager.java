/*
 * Estimates server time by syncing once against a server timestamp and then adding elapsed local
 * time. Call startCountingFetchTime right before the request and
 * setTimestampAccordingToServerTimestamp on the reply. Until then, UTCTimestamp returns the device
 * clock.
 */
package com.synodor.xmpp.chat.manager;

public class TimestampManager {

    long serverTimestamp = 0;
    long serverTimestampFetchTime = 0;

    public long UTCTimestamp() {
        long utcTimestamp = 0;

        if(serverTimestamp == 0) {
            utcTimestamp = System.currentTimeMillis();
        } else {
            long offset = System.currentTimeMillis() - serverTimestampFetchTime;
            utcTimestamp = serverTimestamp + offset;
        }
        return utcTimestamp;
    }

    public void startCountingFetchTime() {
        if(serverTimestamp > 0) return;
        serverTimestampFetchTime =   System.currentTimeMillis();
    }

    /**
     * Example: counting starts at 1000 and the reply arrives at 1400 carrying 5000. Half the round
     * trip is 200, so serverTimestamp becomes 5200 and the base becomes 1400. At 2400,
     * UTCTimestamp returns 6200. Both methods return early after the first sync.
     */
    public void setTimestampAccordingToServerTimestamp(long referenceTimestamp){
        if(serverTimestamp > 0) return;
        serverTimestampFetchTime = (System.currentTimeMillis() - serverTimestampFetchTime) / 2;
        serverTimestamp = referenceTimestamp;
        serverTimestamp += serverTimestampFetchTime;
        serverTimestampFetchTime = System.currentTimeMillis();
    }
}

/*
 * Declares the presence events a PresenceManager reports: a synchronization start, its results, a
 * single presence update and a disconnect. Presence is keyed by String ids mapped to UserPresence
 * values.
 */
package com.synodor.xmpp.listeners;

import com.synodor.android.managers.PresenceManager;
import com.synodor.xmpp.chat.model.UserPresence;

import java.util.HashMap;
import java.util.Map;

public interface PresenceManagerCallback {
    void willSynchronizePresence(PresenceManager presenceManager);

    /**
     * The result arrives as two maps: a HashMap named partialResult and a Map named
     * completeResult.
     */
    void didSynchronizePresence(PresenceManager presenceManager, HashMap<String, UserPresence> partialResult, Map<String, UserPresence> completeResult);

    /**
     * A single update gives a jabberId, a UserPresence.Device and an int oldIndex, not a whole
     * UserPresence.
     */
    void didReceivePresence(PresenceManager presenceManager, String jabberId, UserPresence.Device device, int oldIndex);

    void didDisconnect(PresenceManager presenceManager);
}

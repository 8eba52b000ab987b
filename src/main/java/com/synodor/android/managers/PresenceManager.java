/*
 * Caches one presence status per user id from server presence and roster events and passes changes
 * on to registered callbacks. A roster event rebuilds the whole cache and marks the manager
 * connected, while a presence event overwrites single entries. Both turn an item's type and mode
 * into an integer status by the same rule. A listener added later is sent the current cache at
 * once, and writes and lookups lock on the map.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.model.UserPresence;
import com.synodor.xmpp.chat.receivers.PresenceReceiver;
import com.synodor.xmpp.listeners.PresenceManagerCallback;
import com.synodor.xmpp.smack.extension.PresenceItemExtension;
import com.synodor.xmpp.smack.packet.ConvoRoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PresenceManager {

    /**
     * Set true by a roster event or connected() and false by disconnected(); refreshPresence does
     * nothing while it is false.
     */
    private boolean isConnected;
    private Context context;
    private PresenceReceiver presenceReceiver;
    /**
     * A set, so adding the same callback twice keeps one entry, and notification order is not
     * defined.
     */
    private Set<PresenceManagerCallback> presenceListeners = new HashSet<PresenceManagerCallback>();
    /**
     * Keyed by user id; also the lock object for writes and lookups.
     */
    private final HashMap<String, UserPresence> userIdToPresenceMap = new HashMap<>();


    public PresenceManager(Context context) {

        this.context = context;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Get presence info for given userID.
     * This information are cached and updated by listening server events.
     * <p>
     * Returns -1 if no info is available.
     */
    public int getPresenceInfoOfUserId(String userId) {

        UserPresence presence;
        synchronized (userIdToPresenceMap) {
            presence = userIdToPresenceMap.get(userId);
        }
        // An id never seen in an event, or left out of the last roster, gets -1 here along with a
        // warning log.
        if (presence != null) {
            return presence.status;
        } else {
            Log.w("ConvoChat:PresenceManager:getPresenceInfoOfUserId", "Presence info not found for userID:" + userId);
        }

        return -1;
    }

    public void initBroadcastReceiver() {

        presenceReceiver = new PresenceReceiver(this);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        broadcastManager.registerReceiver(presenceReceiver, new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_PRESENCE"));
        broadcastManager.registerReceiver(presenceReceiver, new IntentFilter("com.synodor.android.action.XMPP.PROCESS_RECEIVED_ROSTER"));
    }

    public int presenceModeToPreseneStatus(String presenceMode) {
        // Maps a mode to a status: null or "available" gives 4, "away" 2, "dnd" 3, and any other
        // string, such as "xa", 0. It is only reached for items whose type is not "unavailable".
        if (presenceMode == null || presenceMode.equals("available")) {
            return 4;
        } else if (presenceMode.equals("away")) {
            return 2;
        } else if (presenceMode.equals("dnd")) {
            return 3;
        } else return 0;
    }

    /**
     * Registering a presence listener will receive presence callbacks
     */
    public void registerListener(PresenceManagerCallback listener) {

        presenceListeners.add(listener);

        // update with available information
        if (userIdToPresenceMap.size() > 0) {
            // Sent only when something is cached, with the live cache as the current map and an
            // empty map as the previous one.
            listener.didSynchronizePresence(this, userIdToPresenceMap, Collections.<String,UserPresence>emptyMap());
        }
    }

    public void unregisterListener(PresenceManagerCallback presenceListener) {
        presenceListeners.remove(presenceListener);
    }

    /**
     * Notify sdk user presence changed
     */
    private void presenceChanged() {

        for (PresenceManagerCallback presenceListener : presenceListeners) {
            presenceListener.didSynchronizePresence(this, userIdToPresenceMap, Collections.<String,UserPresence>emptyMap());
        }
    }

    /**
     * Marks the manager as disconnected and notifies listeners.
     */
    public void disconnected() {
        // Only didDisconnect is fired; cached presences are kept.
        isConnected = false;
        // notify listeners we're disconnected
        for (PresenceManagerCallback presenceListener : presenceListeners) {
            presenceListener.didDisconnect(PresenceManager.this);
        }
    }

    /**
     * Marks the manager as connected.
     */
    public void connected() {
        isConnected = true;
    }

    /**
     * Refresh presence
     */
    public void refreshPresence() {
        if (!isConnected) return;

        presenceChanged();

    }

    /**
     * Does nothing.
     */
    public void sendOnlinePresence() {
    }

    /**
     * Process automatic updates from the server.
     */
    public void processPresenceReceived(PresenceItemExtension pi) {
        for (PresenceItemExtension.Item person : pi.getPresenceItems()) {
            int presence;
            // Example: type "unavailable" stores 1 whatever the mode; another type with value
            // "dnd" stores 3.
            if("unavailable".equals(person.getType())) presence = 1;
            else presence = presenceModeToPreseneStatus(person.getValue());

            synchronized (userIdToPresenceMap) {
                // Overwrites any earlier entry for that user id, device included.
                userIdToPresenceMap.put(person.getUserId(), new UserPresence(presence,person.getDevice()));
            }

            // notify listeners
            for (PresenceManagerCallback presenceListener : presenceListeners) {
                // Called once per item, outside the lock, with the status just stored.
                presenceListener.didReceivePresence(this, person.getUserId(), person.getDevice(), presence);
            }
        }
    }

    public void processRosterReceived(ConvoRoster rosterItems) {
        List<PresenceItemExtension.Item> itemList = rosterItems.getItemList();

        Map<String, UserPresence> prevPresenceMap;
        synchronized (userIdToPresenceMap) {
            // A copy is taken before clearing so listeners can compare old and new state.
            prevPresenceMap = new HashMap<>(userIdToPresenceMap);
            userIdToPresenceMap.clear();

            for (PresenceItemExtension.Item item : itemList) {

                String userID = item.getUserId();

                // identify the presence mode
                int presence;
                if("unavailable".equals(item.getType())) presence = 1;
                else presence = presenceModeToPreseneStatus(item.getValue());

                // If a user id appears more than once, the last item wins; users absent from the
                // roster drop out of the cache.
                userIdToPresenceMap.put(userID,new UserPresence(presence,item.getDevice()));
            }
        }

        // From now we're connected
        connected();

        // notify listeners about change
        for (PresenceManagerCallback listener : presenceListeners) {
            // Listeners get the live cache and the snapshot taken before it was cleared.
            listener.didSynchronizePresence(this, userIdToPresenceMap, prevPresenceMap);
        }
    }

    public void destroy() {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this.context);
        // Undoes initBroadcastReceiver; LocalBroadcastManager drops every filter registered for
        // this receiver, so one call stops both actions.
        broadcastManager.unregisterReceiver(presenceReceiver);
    }

    public List<User> getOnlineUsersList(Map<String, User> allUsers) {

        List<User> online = new ArrayList<User>(userIdToPresenceMap.size());
        synchronized (userIdToPresenceMap) {
            for (Map.Entry<String, UserPresence> entry : userIdToPresenceMap.entrySet()) {
                int presence = entry.getValue().status;
                // Only 2, 3 and 4 count as online, the values the mode mapping gives for "away",
                // "dnd" and "available" or a missing mode; 0 and 1 are left out.
                if (presence == 2 ||
                        presence == 3 ||
                        presence == 4) {

                    User user = allUsers.get(entry.getKey());
                    // Cached ids with no match in allUsers are skipped, and the order follows the
                    // map's iteration, which is not defined.
                    if(user != null) online.add(user);
                }
            }
        }

        return online;
    }

}

package com.synodor.android.managers.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.OSUtils;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class should be used to interact with the persistent data (SharedPreferences) that
 * we use to cache the notifications feed.
 * The SharedPreferences instance is obtained here using Account Id and userId.
 * <p>
 * User note: This class caches recent notifications from the notification feed on disk which will
 * be presented if the notifications feed is not available offline.
 * </p>
 */
public class NotificationCenterDiskManager {

    /**
     * Logging tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * NotificationCenterDiskManagerCallback interface holds the reference for any presenter which needs
     * the cached data back
     */
    public interface NotificationCenterDiskManagerCallback {
        /**
         * Runs on the background load thread, not the main thread. Every callback receives the
         * same list instance.
         */
        void notificationCacheLoaded(List<NotificationObjectPresentable> objects);
    }

    // Gson mapper
    private Gson gson = new Gson();

    private Context context = null;
    private SharedPreferences mSharedPreferences = null;;
    private List<NotificationObjectPresentable> notifications = new ArrayList<>();
    private Set<NotificationCenterDiskManagerCallback> callbacks;
    private final Type type = new TypeToken<List<NotificationObjectPresentable>>(){}.getType();
    private final String NOTIFICATIONS_KEY        = "notifications";
    private final String NOTIFICATIONS_COUNT_KEY = "notifications_count";

    public NotificationCenterDiskManager(Context context) {
        this.context = context;
        callbacks = new HashSet<>();
    }

    /**
     * Initialize the SharedPreferences instance uing userId and account Id
     */
    private void init() {
        Log.v(TAG, "init");
        String userId = null;
        String accountId = null;
        // Preferences are resolved once and then reused. With no login data or a missing id, the
        // field stays null, every public method does nothing, and a later call tries again.
        if (mSharedPreferences == null) {
            LoginData loginData = LoginInformation.getCurrentLoginData();
            if (loginData != null && loginData.getUser() != null) {
                accountId = loginData.getAccountId();
                userId = loginData.getUser().getUserId();
            }
            if (userId != null && accountId != null) {
                // The preferences file is named from the account and user ids, so each
                // account/user pair keeps its own cache and unread count.
                String name = XMPPUtils.makeUserName(accountId, userId);
                mSharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        }
    }

    public void loadNotificationsFromCache() {
        init();
        // Each load starts a new background thread. The read and the callbacks run there, never on
        // the caller's thread.
        HandlerThread handlerThread = new HandlerThread(TAG + ".Handler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Handler mainHandler = new Handler(handlerThread.getLooper());
        mainHandler.post(() -> {
            // Callbacks fire only when a cached list exists; with no preferences or no stored key,
            // no callback is made.
            if (mSharedPreferences != null && mSharedPreferences.contains(NOTIFICATIONS_KEY)) {
                String json = mSharedPreferences.getString(NOTIFICATIONS_KEY, null);
                List<NotificationObjectPresentable> localList = JSONParserUtils.getSpecialGsonParser()
                        .fromJson(json, type);
                // Replaces the field rather than reusing it, and a null parse result leaves an
                // empty list.
                notifications = new ArrayList<>();
                if (localList != null) {
                    notifications.addAll(localList);
                }
                //Notify the callbacks
                if (callbacks != null) {
                    for (NotificationCenterDiskManagerCallback callback : callbacks) {
                        callback.notificationCacheLoaded(notifications);
                    }
                }
                // Reached only after every callback has returned.
                OSUtils.quitHandler(mainHandler);
            }
        });
    }

    /**
     * Clear all recent notifications
     */
    public void clearRecentNotificationCache() {
        Log.v(TAG, "clearRecentNotificationCache");
        init();
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Removes only the list; the unread count stays stored.
            editor.remove(NOTIFICATIONS_KEY);
            editor.apply();
        }
    }

    /**
     * Save the list of notifications and commit to the SharedPreferences object
     *
     * @param list The notifications of which needs to be saved
     */
    public void saveNotifications(List<NotificationObjectPresentable> list) {
        Log.v(TAG, "saveNotifications");
        // Copied so later changes to the caller's list do not alter what is written.
        notifications = new ArrayList<>(list);
        commitAll();
    }

    public void saveNotificationsUnReadCount(int unReadCount){
        init();
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(NOTIFICATIONS_COUNT_KEY, unReadCount);
            editor.apply();
        }
    }

    public int getUnReadCount(){
        init();
        if (mSharedPreferences != null) {
            // Gives 0 when nothing was saved for this user.
            return mSharedPreferences.getInt(NOTIFICATIONS_COUNT_KEY, 0);
        }

        return 0;
    }

    /**
     * Commits the changes that have been made for the current object of NotificationCenterDiskManager
     */
    private void commitAll(){
        // An empty list is never written, so saving an empty list leaves the previous cache on
        // disk; clearRecentNotificationCache is what removes it.
        if (!notifications.isEmpty()) {
            init();
            if (mSharedPreferences != null) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString(NOTIFICATIONS_KEY, gson.toJson(notifications));
                editor.apply();
            }
        }
    }

    public void registerListener(NotificationCenterDiskManagerCallback callback) {
        callbacks.add(callback);
    }

    public void unRegisterListener(NotificationCenterDiskManagerCallback callback) {
        callbacks.remove(callback);
    }
}

/*
 * Stand-in for the Intercom support-chat service (a hosted service with its own SDK and keys,
 * not part of this build): the app's calls run, keep the signed-in user and log; no message is
 * sent anywhere.
 */
package com.synodor.android.util;

import android.app.Application;

import com.synodor.android.model.share.user.UserLoggedIn;

public class IntercomUtils {

    private static final String TAG = "IntercomUtils";
    private static String registeredUserId;

    public static void initialize(Application application) {
        Log.d(TAG, "initialize");
    }

    public static void registerUser(UserLoggedIn user) {
        registeredUserId = user == null ? null : user.getUserId();
        Log.d(TAG, "registerUser " + registeredUserId);
    }

    public static void logout() {
        registeredUserId = null;
    }

    public static void displayMessageComposer() {
        Log.d(TAG, "displayMessageComposer for " + registeredUserId);
    }

    public static void handlePushMessage() {
    }
}

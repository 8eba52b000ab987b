// Stand-in for Firebase Crashlytics (a hosted crash-reporting service that needs a Firebase project):
// keeps the user id and custom keys the app sets, in memory, for the reports it would send.
package com.google.firebase.crashlytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new ConcurrentHashMap<>();
    private volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value == null ? "" : value);
    }
}

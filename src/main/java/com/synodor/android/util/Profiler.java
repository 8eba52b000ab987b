/*
 * Measures wall-clock time between start and stop calls that share a location key and logs the
 * difference in milliseconds.
 */
package com.synodor.android.util;

import java.util.HashMap;
import java.util.Map;

public class Profiler {

    private final static Map<String, Long> track = new HashMap<>();
    private static final String TAG = Profiler.class.getSimpleName();

    public static void start(String location) {
        track.put(location, System.currentTimeMillis());
    }

    /**
     * A stop with no earlier start logs nothing. The start time is never removed, so each later
     * stop measures from that same start.
     */
    public static void stop(String location) {
        if (track.containsKey(location)) {
            long currentTime = System.currentTimeMillis();
            long executionStart = track.get(location);
            Log.d(TAG, location + " took " + (currentTime - executionStart) + "ms to execute");
            android.util.Log
                    .d(TAG, location + " took " + (currentTime - executionStart) + "ms to execute");
        }
    }
}

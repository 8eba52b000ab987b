/*
 * Saves and reads the notification filter mode in the "MyPrefsFile" preferences file, writing
 * synchronously with commit.
 */
package com.synodor.android.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPreference {
    /**
     * Shared editor reused by the static setters. Each setter replaces it with a fresh editor
     * before use.
     */
    static SharedPreferences.Editor editor;

    public final static String MY_PREFS_NAME = "MyPrefsFile";

    public static void addFilterMode(Context context, String data) {
        editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("filterMode", data);
        editor.commit();
    }

    public static String getFilterMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("filterMode", "all");
    }

    public static void clearFilter(Context context) {
        editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Wipes the whole file, so getFilterMode then falls back to "all".
        editor.clear();
        editor.commit();
    }
}

/*
 * Keeps biometric login settings in three preference files. One holds the login toggle and login
 * status, one holds the saved email and password, and one holds the unlock toggle with the unlock
 * and background timestamps. Setters write only when BiometricAuthenticationManager reports
 * supported hardware. On other devices writes are dropped, and getters return their defaults of
 * false, an empty string or 0. Every write goes through commit, which saves synchronously before
 * returning.
 */
package com.synodor.android.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.touch_id.BiometricAuthenticationManager;

public class TouchIDPreferences {
    private static final String MY_PREFS_NAME = "touchIDPref";
    private static final String USER_PREFS_NAME = "userTouchIDPref";
    private static final String TOUCH_ID_TIME_PREFS_NAME = "timeTouchIDPref";

    /**
     * Shared editor that the setters overwrite on each call. clearAll uses its own local editors
     * instead.
     */
    static SharedPreferences.Editor editor;

    /**
     * Set the toggle 0n login programatically in the shared prefernces.
     */
    public static void setTouchIDEnableOnLogin(Context context, Boolean data) {
        // On unsupported hardware the call returns without writing, so isTouchIDEnableOnLogin
        // keeps reporting false or the previous value.
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {
            editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
            // The same "isEnable" key also exists in the time file for the unlock toggle. The two
            // values stay separate because they live in different files.
            editor.putBoolean("isEnable", data);
            editor.commit();
        }
    }

    /**
     * To get the touchid status on load of the application and specifies whether it should prompt or not
     */
    public static boolean isTouchIDEnableOnLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        return prefs.getBoolean("isEnable", false);
    }

    /**
     * Set the status of toogle.
     */
    public static void setTouchIDEnableOnUnlock(Context context, Boolean data) {
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {

            // The unlock toggle lives in the time file, so clearTouchIDTimeSettings resets it
            // along with both timestamps.
            editor = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean("isEnable", data);
            editor.commit();
        }
    }

    /**
     * To get the touchid status on un-lock the application..
     */
    public static boolean isTouchIDEnableOnUnlock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("isEnable", false);
    }

    public static void setUserEmail(Context context, String data) {
        // Email and password are written by separate calls and commits, so each can be set or
        // replaced on its own.
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {
            editor = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("email", data);
            editor.commit();
        }
    }

    public static String getEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("email", "");
    }

    public static void setUserPassword(Context context, String data) {
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {
            editor = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString("password", data);
            editor.commit();
        }
    }

    public static String getPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString("password", "");
    }

    /**
     * Removes both email and password, since they share the user file.
     */
    public static void clearUserCredentials(Context context) {
        editor = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Method to set the un-lock time of the application.
     */
    public static void setUnlockTime(Context context, long time) {
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {
            editor = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE).edit();
            // The time is stored exactly as given, so the caller chooses its unit.
            editor.putLong("time", time);
            editor.commit();
        }
    }

    /**
     * to get the saved un-lock time
     */
    public static long getUnlockTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no unlock time has been saved.
        return prefs.getLong("time", 0);
    }


    /**
     * Saves the time the application went to the background, only for a logged in user
     * with touch id enabled on login.
     */
    public static void setAppTimeWentToBackground(Context context, long time) {
        // Three gates apply in order: a logged-in user, supported hardware, and the login toggle.
        // Failing any of them leaves the previous background time in place.
        if (LoginInformation.getCurrentLoginData() == null) // user not logged in
        {
            return;
        }
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {
            if (isTouchIDEnableOnLogin(context)) {
                editor = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE).edit();
                editor.putLong("timeInbg", time);
                editor.commit();
            }
        }
    }

    /**
     * to get the saved time when the application went to the background.
     */
    public static long getAppTimeWentToBackground(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no background time is stored, including for users who never passed the
        // gates of setAppTimeWentToBackground.
        return prefs.getLong("timeInbg", 0);
    }


    /**
     * clear all saved touch id time settings
     */
    public static void clearTouchIDTimeSettings(Context context) {
        editor = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Clears all three files without the hardware check, so it also empties them on devices where
     * the setters never wrote. The time file is cleared through two editors, editor and editor2.
     */
    public static void clearAll(Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor editor1 = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor editor2 = context.getSharedPreferences(TOUCH_ID_TIME_PREFS_NAME, Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor editor3 = context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE).edit();


        editor.clear();
        editor.commit();

        editor1.clear();
        editor1.commit();

        editor2.clear();
        editor2.commit();

        editor3.clear();
        editor3.commit();

    }

    /**
     * Saves the login status in the shared prefernces.
     */
    public static void setLoginStatus(Context context, Boolean data) {
        // Stored in the login file beside the login toggle, so clearAll resets both and
        // clearTouchIDTimeSettings resets neither.
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(context)) {
            editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean("loginStatus", data);
            editor.commit();
        }
    }

    /**
     * To get the saved login status.
     */
    public static boolean getLoginStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("loginStatus", false);
    }
}

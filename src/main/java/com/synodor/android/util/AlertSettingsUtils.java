/*
 * Stores on/off flags for notification sound, vibration and related alerts in one private
 * preferences file, and plays a sound or vibrates according to those flags and the device's ringer
 * mode. Every getter defaults to true for a key that was never written, and setters save with
 * apply, which writes asynchronously. The preferences object is cached in a static field on first
 * use, and reset drops it so the next call opens it again. alertTheUser reads either the general
 * sound and vibrate flags or the network ones, depending on its general argument.
 */
package com.synodor.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

/**
 * This class handles the alerts of the convo
 */

public class AlertSettingsUtils {
    private static final String ALERT_SHARED_PREFS = "ALERT_";
    private static final String ALERT_SOUND = "ALERT_SOUND";
    private static final String ALERT_VIBRATE = "ALERT_VIBRATE";
    private static final String ALERT_NEW_IMAGE_CAMERA = "ALERT_NEW_IMAGE_CAMERA";
    private static final String ALERT_NEW_COPY_LINK = "ALERT_NEW_COPY_LINK";
    private static final String ALERT_NETWORK_NOTIFICATIONS = "ALERT_NETWORK_NOTIFICATIONS";
    private static final String ALERT_NETWORK_SOUND = "ALERT_NETWORK_SOUND";
    private static final String ALERT_NETWORK_VIBRATE = "ALERT_NETWORK_VIBRATE";
    /**
     * Shared by all callers once created; whichever Context first reaches getSharePrefs is the one
     * used to open it.
     */
    private static SharedPreferences sharedPreferences;


    /**
     * Maps the two general flags onto the builder's defaults: both off gives 0, sound only gives
     * DEFAULT_SOUND, vibrate only gives DEFAULT_VIBRATE. With both on, no branch matches and the
     * builder's defaults stay as they were.
     */
    public static void setNotificationPreferences(Context context, NotificationCompat.Builder builder) {

        boolean soundEnabled = AlertSettingsUtils.isSoundEnabled(context);
        boolean vibrateEnabled = AlertSettingsUtils.isVibrateEnabled(context);

        if (!soundEnabled && !vibrateEnabled) {
            builder.setDefaults(0);
            return;
        }

        if (soundEnabled && !vibrateEnabled) {
            builder.setDefaults(android.app.Notification.DEFAULT_SOUND);
            return;
        }

        // Reached only when vibrate is on, so this is the vibrate-only case.
        if (!soundEnabled) {
            builder.setDefaults(android.app.Notification.DEFAULT_VIBRATE);
        }
    }

    /**
     * Opens the file on first use and returns the cached object after that.
     */
    private static SharedPreferences getSharePrefs(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(ALERT_SHARED_PREFS, Context.MODE_PRIVATE);
        
        }
        return sharedPreferences;
    }


    public static boolean isSoundEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_SOUND, true);
    }

    public static boolean isVibrateEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_VIBRATE, true);
    }

    public static void setSoundEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_SOUND, value).apply();
    }

    public static void setVibrateEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_VIBRATE, value).apply();
    }


    public static boolean isNewImageReelEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_NEW_IMAGE_CAMERA, true);
    }

    public static void setNewImageReelEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_NEW_IMAGE_CAMERA, value).apply();
    }

    public static boolean isNewLinkReelEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_NEW_COPY_LINK, true);
    }

    public static void setNewLinkReelEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_NEW_COPY_LINK, value).apply();
    }


    public static boolean isNetworkNotificationEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_NETWORK_NOTIFICATIONS, true);
    }

    public static void setNetworkNotificationEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_NETWORK_NOTIFICATIONS, value).apply();
    }

    public static boolean isNetworkSoundEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_NETWORK_SOUND, true);
    }

    public static void setNetworkSoundEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_NETWORK_SOUND, value).apply();
    }

    public static boolean isNetworkVibrateEnabled(Context context) {
        return getSharePrefs(context).getBoolean(ALERT_NETWORK_VIBRATE, true);
    }

    public static void setNetworkVibrateEnabled(Context context, boolean value) {
        getSharePrefs(context).edit().putBoolean(ALERT_NETWORK_VIBRATE, value).apply();
    }

    /**
     * The ringer mode limits what the flags can allow: silent turns off both sound and vibration,
     * vibrate mode turns off only sound, and normal or any other value keeps both. Example: ringer
     * in vibrate mode, general true, vibrate true and the vibrate flag on gives a 500 ms vibration
     * and no sound.
     */
    public static void alertTheUser(Context context, boolean general, boolean vibrate) {
        boolean useApiToPlayRingtone = true;

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            int ringer = audioManager.getRingerMode();

            switch (ringer) {
                case AudioManager.RINGER_MODE_SILENT:
                    useApiToPlayRingtone = false;
                    vibrate = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    useApiToPlayRingtone = false;
                    break;
            }

            // true reads the general flags and false reads the network flags; the same ringer
            // rules apply to both.
            if (general) {
                if (useApiToPlayRingtone && isSoundEnabled(context)) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    // getRingtone can return null, and then no sound plays.
                    if (r != null) {
                        r.play();
                    }
                }
                if (vibrate && AlertSettingsUtils.isVibrateEnabled(context)) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                }
            } else {
                if (useApiToPlayRingtone && isNetworkSoundEnabled(context)) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                    if (r != null) {
                        r.play();
                    }
                }
                if (vibrate && AlertSettingsUtils.isNetworkVibrateEnabled(context)) {
                    ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so callers never see one from this method.
            e.printStackTrace();
        }

    }

    /**
     * Drops the cached preferences; the next access reopens them from whatever context it is
     * given.
     */
    public static void reset() {
        sharedPreferences = null;
    }
}

package com.synodor.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;

import androidx.core.app.ActivityCompat;

import com.synodor.android.GCMIntentService;
import com.synodor.android.R;

public class OSUtils {

    private static final String TAG = "OSUtils";

    public static boolean isAndroidNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Ends the handler's looper thread once its queued work is done. The main looper is never
     * quit.
     */
    public static void quitHandler(Handler handler) {
        if (handler != null && handler.getLooper() != android.os.Looper.getMainLooper()) {
            handler.getLooper().quitSafely();
        }
    }

    /**
     * Free bytes in the app's cache directory.
     */
    public static long getFreeDiskMemory(Context context) {
        StatFs statFs = new StatFs(context.getCacheDir().getAbsolutePath());
        return statFs.getAvailableBytes();
    }

    /**
     * Opens the store page of this app: the store app's URI first, the web page when no app
     * handles it.
     */
    public static Intent buildMarketLauncherIntent(Context context) {
        String packageName = context.getResources().getString(R.string.prod_package_name);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getResources().getString(R.string.play_app_uri_prefix) + packageName));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getResources().getString(R.string.play_web_uri_prefix) + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openAppUpdatePage(Context context) {
        try {
            context.startActivity(buildMarketLauncherIntent(context));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No app opens the store page");
        }
    }

    public static void openEmail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Places the call when CALL_PHONE is granted; otherwise asks for it under requestCode, and the
     * permission listener that checks that code calls again.
     */
    public static void call(Activity activity, String phoneNumber, int requestCode) {
        if (!PermissionUtils.hasPhonePermission(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Hands the intent to the push service, the same path a push message takes.
     */
    public static void sendToGCM(Context context, Intent intent) {
        intent.setClass(context, GCMIntentService.class);
        context.startService(intent);
    }
}

/*
 * Broadcast receiver that reacts only to the boot-completed action. On boot it clears all
 * status-bar notification data held by StatusBarNotification and persists that empty state, so
 * notifications recorded before the restart are dropped.
 */
package com.synodor.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synodor.android.util.Log;
import com.welrelor.notification.StatusBarNotification;

public class GeneralBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GeneralBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            onBootCompleted(context, intent);
        }
    }

    private void onBootCompleted(Context context, Intent intent) {
        try {
            StatusBarNotification mStatusBarNotification = StatusBarNotification.getInstance(context);
            // Clearing and persisting run under the instance's lock, so other code that
            // synchronizes on the same instance cannot change it between the two steps.
            synchronized (mStatusBarNotification) {
                mStatusBarNotification.clearAllNotifiacations(context);
                mStatusBarNotification.persist(context);
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so a bad stored state cannot crash the
            // receiver at boot.
            Log.e(TAG, "Exception while trying to clear notifications data, Exception Message:" + e.getMessage(), e);
        }
    }
}

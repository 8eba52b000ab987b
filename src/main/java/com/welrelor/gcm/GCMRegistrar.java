package com.welrelor.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Registers the device for push messages with Firebase Cloud Messaging. The token, or the error,
 * goes to the app's GCMIntentService (in the app's package), as a registration result.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    /**
     * FCM takes the sender from the app's Firebase configuration, so senderIds are not sent.
     */
    public static void register(Context context, String... senderIds) {
        final Context appContext = context.getApplicationContext();
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                Intent result = registrationResult(appContext);
                if (task.isSuccessful()) {
                    result.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, task.getResult());
                } else {
                    result.putExtra(GCMBaseIntentService.EXTRA_ERROR, String.valueOf(task.getException()));
                }
                appContext.startService(result);
            });
        } catch (IllegalStateException e) {
            // no Firebase app in this process: FCM can't be reached
            appContext.startService(registrationResult(appContext)
                    .putExtra(GCMBaseIntentService.EXTRA_ERROR, e.getMessage()));
        }
    }

    private static Intent registrationResult(Context context) {
        return new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService");
    }
}

package com.welrelor.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Base of the app's push service, on Firebase Cloud Messaging. FCM hands its messages and new
 * tokens to this service (it is declared for com.google.firebase.MESSAGING_EVENT); GCMRegistrar
 * hands it the result of a registration. The app starts it itself too, with the push receive
 * action and the extras of a push, to process a notification action as if it had been pushed.
 */
public abstract class GCMBaseIntentService extends FirebaseMessagingService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_ERROR = "error";

    /**
     * name is the service's name; FCM's service runs the work on its own thread, named by FCM.
     */
    protected GCMBaseIntentService(String name) {
    }

    protected abstract void onMessage(Context context, RemoteMessage remoteMessage);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    /**
     * FCM queues the intents it delivers; an intent the app started this service with is
     * processed as it is.
     */
    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        Intent queued = super.getStartCommandIntent(intent);
        return queued != null ? queued : intent;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                onError(this, error);
            } else {
                onRegistered(this, intent.getStringExtra(EXTRA_REGISTRATION_ID));
            }
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        onMessage(this, remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        onRegistered(this, token);
    }
}

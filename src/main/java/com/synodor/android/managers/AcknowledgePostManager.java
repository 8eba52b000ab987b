/*
 * Fetches reminder times from the server through ServerCommunicator and passes the outcome to the
 * OnReminderTimeListener given at construction, ignoring progress updates. The listener is called
 * from the response callback, so it must be non-null before getReminderTime runs.
 */
package com.synodor.android.managers;

import android.content.Context;

import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.model.GetReminderTimeModel;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

public class AcknowledgePostManager {
    Context context;
    OnReminderTimeListener onReminderTimeListener;

    public AcknowledgePostManager(Context context, OnReminderTimeListener onReminderTimeListener) {
        this.context = context;
        this.onReminderTimeListener = onReminderTimeListener;
    }

    public void getReminderTime() {
        ServerCommunicator.getReminderTime(new ServerResponseReceiver.Receiver<GetReminderTimeModel>() {
            @Override
            public void onReceiveResultProgress(int progress, int totalReceiveCount) {

            }

            @Override
            public void onReceiveResultSuccess(GetReminderTimeModel response, ConvoObject convoObject) {
                onReminderTimeListener.onReminderTimeSuccess(response.getData().getReminderTimes());
            }

            @Override
            public void onReceiveResultFailure(String appCode, String errorCode, ConvoObject requestObject, int httpCode) {
                // Failure codes and HTTP status are dropped; the listener only learns that the
                // request failed.
                onReminderTimeListener.onReminderTimeFailure();
            }
        }, context);
    }


}

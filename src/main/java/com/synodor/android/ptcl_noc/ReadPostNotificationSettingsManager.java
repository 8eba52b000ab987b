/*
 * Wraps two server calls for post notification settings: one reads them and one updates them. Each
 * method passes its request and the stored context to ServerCommunicator with an anonymous
 * receiver. That receiver sends success or failure to the matching listener given at construction.
 * Either listener may be null, and then its results are dropped. Progress callbacks are ignored by
 * both calls.
 */
package com.synodor.android.ptcl_noc;

import android.content.Context;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.ptcl_noc.listeners.OnNotificationSettingsReadListener;
import com.synodor.android.ptcl_noc.listeners.OnUpdatePostNotiSettingsListener;
import com.synodor.android.ptcl_noc.models.ReadNotificationSettingsRequest;
import com.synodor.android.ptcl_noc.models.ReadPostNotificationsModel;
import com.synodor.android.ptcl_noc.models.UpdatePostNotiRequest;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;

public class ReadPostNotificationSettingsManager {
    /**
     * Passed to every ServerCommunicator call made by this manager.
     */
    Context context;
    /**
     * Receives results of readPostNotificationSettings only; null is allowed.
     */
    OnNotificationSettingsReadListener onNotificationSettingsReadListener;
    /**
     * Receives results of updatePostNotificationSettings only; null is allowed.
     */
    OnUpdatePostNotiSettingsListener onUpdatePostNotiSettingsListener;

    public ReadPostNotificationSettingsManager(Context context, OnNotificationSettingsReadListener onNotificationSettingsReadListener, OnUpdatePostNotiSettingsListener onUpdatePostNotiSettingsListener) {
        this.context = context;
        this.onNotificationSettingsReadListener = onNotificationSettingsReadListener;
        this.onUpdatePostNotiSettingsListener = onUpdatePostNotiSettingsListener;
    }

    /**
     * The receiver is typed to ReadPostNotificationsModel, so success hands the listener just the
     * model's data payload, not the wrapper.
     */
    public void readPostNotificationSettings(ReadNotificationSettingsRequest readNotificationSettingsRequest) {
        ServerCommunicator.readPostNotificationSettings(readNotificationSettingsRequest, new ServerResponseReceiver.Receiver<ReadPostNotificationsModel>() {
            @Override
            public void onReceiveResultSuccess(ReadPostNotificationsModel result, ConvoObject convoObject) {
                if (onNotificationSettingsReadListener != null) {
                    onNotificationSettingsReadListener.onNotificationSettingsSuccess(result.getData());
                }
            }

            // The message, app message and HTTP code are discarded here; the listener only learns
            // that the read failed.
            @Override
            public void onReceiveResultFailure(String msg, String appMsg, ConvoObject convoObject, int httpResponseCode) {
                if (onNotificationSettingsReadListener != null) {
                    onNotificationSettingsReadListener.onNotificationSettingsFailed();
                }
            }

            @Override
            public void onReceiveResultProgress(int progressCode, int key) {

            }
        }, context);
    }

    /**
     * Uses a raw Receiver, so the success result arrives as a plain Object.
     */
    public void updatePostNotificationSettings(UpdatePostNotiRequest updatePostNotiRequest) {
        ServerCommunicator.updatePostNotificationSettings(updatePostNotiRequest, new ServerResponseReceiver.Receiver() {
            @Override
            public void onReceiveResultSuccess(Object result, ConvoObject convoObject) {
                if (onUpdatePostNotiSettingsListener != null) {
                    // The result is cast to ConvoResponseBase so that the server's message text
                    // can be forwarded to the listener.
                    onUpdatePostNotiSettingsListener.onUpdateSuccess(((ConvoResponseBase) result).getMessage());
                }
            }

            // As with reads, failure details are not forwarded to the listener.
            @Override
            public void onReceiveResultFailure(String msg, String appMsg, ConvoObject convoObject, int httpResponseCode) {
                if (onUpdatePostNotiSettingsListener != null) {
                    onUpdatePostNotiSettingsListener.onUpdateFailed();
                }
            }

            @Override
            public void onReceiveResultProgress(int progressCode, int key) {

            }
        }, context);
    }


}

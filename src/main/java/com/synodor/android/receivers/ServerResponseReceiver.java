/*
 * Bridges result codes sent to an Android ResultReceiver into typed callbacks on a Receiver.
 * Success unpacks the reply and the request from the Bundle, failure unpacks an error string, code
 * and request, and progress unpacks current and total counts. The callbacks run on the Handler
 * passed to the constructor. When no Receiver is set, results are dropped.
 */
package com.synodor.android.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.synodor.android.model.base.ConvoObject;

public class ServerResponseReceiver<T> extends ResultReceiver {

    private Receiver<T> mReceiver;


    /**
     * This form leaves the receiver unset, so setReceiver must be called before results arrive or
     * they are ignored.
     */
    public ServerResponseReceiver(Handler handler) {
        super(handler);

    }

    public ServerResponseReceiver(Handler handler, Receiver<T> receiver) {
        super(handler);
        mReceiver = receiver;
    }

    public void setReceiver(Receiver<T> receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // The null check means results that arrive before setReceiver, or while the receiver is
        // null, are silently discarded.
        if (mReceiver != null) {
            // 0 = success, 1 = failure, 2 = progress
            switch (resultCode) {

                case 0:
                    // The cast is unchecked; a reply of another type surfaces as a
                    // ClassCastException only where the Receiver uses it as T.
                    T response = (T) resultData.getSerializable(
                            "POST_REPLY"
                    );

                    ConvoObject data = (ConvoObject) resultData.getSerializable(
                            "POST_DATA"
                    );

                    mReceiver.onReceiveResultSuccess(response, data);
                    break;
                case 1:
                    String error = resultData.getString(
                            "error"
                    );

                    ConvoObject requestData = (ConvoObject) resultData.getSerializable(
                            "POST_DATA"
                    );

                    int errorCode = 0;
                    // getInt returns 0 when "errorCode" is absent, so a failure sent without a
                    // code reaches the Receiver as code 0.
                    errorCode =  resultData.getInt("errorCode");
                    // The description argument is always null on this path, since the Bundle
                    // carries only the "error" string.
                    mReceiver.onReceiveResultFailure(error, null, requestData,errorCode);
                    break;
                case 2:
                    int currentProgress = resultData.getInt("POST_STATUS_CURRENT");
                    int totalProgress = resultData.getInt("POST_STATUS_TOTAL");
                    mReceiver.onReceiveResultProgress(currentProgress, totalProgress);
                    break;
                default:
                    // An unexpected code is reported as a failure with that code as errorcode, for
                    // example 5 gives "Unknown Response '5' received from Service" and errorcode
                    // 5, with no request data.
                    mReceiver.onReceiveResultFailure(
                            "Unknown Response '" + Integer.toString(resultCode) + "' received from Service", null, null,resultCode);
            }
        }
    }

    public static interface Receiver<T> {

        public void onReceiveResultSuccess(T reply, ConvoObject data);

        public void onReceiveResultProgress(int currentProgress, int totalProgress);

        public void onReceiveResultFailure(String error, String description, ConvoObject data,int errorcode);

    }

    /**
     * No-op base implementation, so a subclass overrides only the callbacks it needs.
     */
    public static abstract class ReceiverAdapter<R> implements Receiver<R> {

        @Override
        public void onReceiveResultSuccess(R reply, ConvoObject data) {
        }

        @Override
        public void onReceiveResultProgress(int currentProgress, int totalProgress) {
        }

        @Override
        public void onReceiveResultFailure(String error, String description, ConvoObject data, int errorCode) {
        }

    }

}

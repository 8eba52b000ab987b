/*
 * Two no-argument callbacks for whether a poll delete succeeded or failed.
 */
package com.synodor.android.poll.listener;

public interface PollDeleteResponseListener {
    void onPollDeleteSuccess();
    void onPollDeleteFailed();
}

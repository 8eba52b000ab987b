/*
 * Gets the outcome of a poll-create request: the server response on success, or an error message
 * on failure.
 */
package com.synodor.android.poll.listener;

import com.synodor.android.model.base.ConvoResponseBase;

public interface PollCreateResponseListener {
    void onPollCreateSuccess(ConvoResponseBase contentHelper);
    void onPollCreateFailed(String errorMessage);
}

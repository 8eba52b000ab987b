/*
 * Gets the outcome of a vote read: the parsed response model on success, or a bare failure signal.
 */
package com.synodor.android.poll.listener;

import com.synodor.android.poll.model.votemodels.ReadVoteResponseModel;

public interface ReadVoteListener {
    void onVoteReadSuccess(ReadVoteResponseModel contentHelper);
    void onVoteReadFailed();
}

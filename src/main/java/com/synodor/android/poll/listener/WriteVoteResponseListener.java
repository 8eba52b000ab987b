/*
 * Gets the outcome of a vote write: success passes the Methods constant for create, update or
 * delete, and failure passes an error message.
 */
package com.synodor.android.poll.listener;

public interface WriteVoteResponseListener {
    void onVoteWriteSuccess(String method);
    void onVoteWriteFailed(String errorMessage);
}

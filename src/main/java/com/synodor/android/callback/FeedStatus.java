/*
 * Callback pair that a caller fires when a feed upload starts and when it ends.
 */
package com.synodor.android.callback;

public interface FeedStatus {
    void FeedUploadStarted();
    void FeedUploadEnded();
}

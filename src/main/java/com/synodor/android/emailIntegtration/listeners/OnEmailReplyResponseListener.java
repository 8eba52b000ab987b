/*
 * Signals success or failure of sending an email reply, carrying no data.
 */
package com.synodor.android.emailIntegtration.listeners;

public interface OnEmailReplyResponseListener {
    public void onEmailSendSuccess();
    public void onEmailSendFailed();
}

/*
 * Handles taps on the actions offered for one email: reply, reply all, spam, forward, delete, read
 * toggle and resend.
 */
package com.synodor.android.emailIntegtration.listeners;

public interface OnclickReplyOptionListener {

    public void onClickReply();
    public void onClickReplyAll();
    public void onClickSpam();
    public void onClickForward();
    public void onClickDelete();
    public void onclickReadOrUnread();
    public void onClickResend();
}

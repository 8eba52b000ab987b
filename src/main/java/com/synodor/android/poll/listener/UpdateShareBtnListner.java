/*
 * Two boolean callbacks: one to update a share button, one to update the UI.
 */
package com.synodor.android.poll.listener;

public interface UpdateShareBtnListner {
    void onUpdateShareBtn(boolean flag);
    void onUpdateUI(boolean flag);
}

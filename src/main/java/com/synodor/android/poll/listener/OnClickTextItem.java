/*
 * Callback that gets the list position of a text poll item to remove.
 */
package com.synodor.android.poll.listener;

public interface OnClickTextItem {
    void onRemoveTextPollItem(int position);
}

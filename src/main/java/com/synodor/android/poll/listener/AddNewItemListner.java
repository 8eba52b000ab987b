/*
 * Callback with one no-argument method, fired to ask for a new item to be added.
 */
package com.synodor.android.poll.listener;

public interface AddNewItemListner {
    void onAddItem();
}

/*
 * Lets a detail adapter toggle the not-shared view and disable scroll-to-bottom.
 */
package com.synodor.android.listeners;

public interface DetailAdapterStateListner
{
    public void showHidePostNotSharedView(boolean showHide);
    public void disableScrollToBottom();

}

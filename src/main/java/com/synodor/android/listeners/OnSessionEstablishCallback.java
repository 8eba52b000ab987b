/*
 * Single callback fired when a session has been established.
 */
package com.synodor.android.listeners;

public interface OnSessionEstablishCallback
{
    public void onSessionEstablish();
}

/*
 * Single no-argument callback fired when a custom event occurs.
 */
package com.synodor.android.listeners;

public interface OnCustomEventListener
{

    void onEvent();

}

/*
 * Signals that an adapter's selected data has changed, passing no details.
 */
package com.synodor.android.listeners;

public interface AdapterSelectedDataUpdateCallback
{
    public void onSelectedDataUpdated();
}

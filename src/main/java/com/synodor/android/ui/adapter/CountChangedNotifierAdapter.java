/*
 * Base adapter that reports row-count changes: subclasses pass their new count to updateCount, and
 * the optional listener hears old and new values only when they differ.
 */
package com.synodor.android.ui.adapter;

import android.widget.BaseAdapter;

import com.synodor.android.listeners.AdapterCountChangeListener;

public abstract class CountChangedNotifierAdapter extends BaseAdapter {
    private AdapterCountChangeListener adapterCountChangeListener;
    /**
     * Starts at -1, so the first reported count, even 0, counts as a change, e.g.
     * onCountChange(-1, 4).
     */
    private int oldCount = -1;

    protected void updateCount(int currentCount) {
        if (currentCount != oldCount) {
            if (adapterCountChangeListener != null) {
                adapterCountChangeListener.onCountChange(oldCount, currentCount);
            }
            oldCount = currentCount;
        }
    }

    public void setAdapterCountChangeListener(AdapterCountChangeListener adapterCountChangeListener) {
        this.adapterCountChangeListener = adapterCountChangeListener;
    }
}

/*
 * Reports an adapter's total item count and how many are selected.
 */
package com.synodor.android.listeners;

public interface AdapterCountChangeListener
{
    public void onCountChange(int totalCount, int selectedCount);
}

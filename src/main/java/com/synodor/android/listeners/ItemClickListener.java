/*
 * Generic click and long-click callback that passes the item and its position.
 */
package com.synodor.android.listeners;

public interface ItemClickListener<T>
{
	void onItemClick(T item, int position);

	void onItemLongClick(T item, int position);
}

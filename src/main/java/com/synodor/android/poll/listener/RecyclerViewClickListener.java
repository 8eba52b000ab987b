/*
 * Position-based callbacks for removing an image and for tapping a list item.
 */
package com.synodor.android.poll.listener;

public interface RecyclerViewClickListener {
    void onImageRemove(int position);
    void onClickRecyclerItem(int position);
}

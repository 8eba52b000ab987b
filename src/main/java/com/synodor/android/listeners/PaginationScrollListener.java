/*
 * Drives paging from RecyclerView scroll events: each event is first handed to onScroll, then,
 * unless the subclass reports a load in progress or the last page, reaching the top of the list
 * calls loadMoreItems.
 */
package com.synodor.android.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    LinearLayoutManager layoutManager;

    /**
     * Supporting only LinearLayoutManager for now.
     */
    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int  dy) {
        super.onScrolled(view, dx, dy);
        onScroll(view, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        // Because this runs for every scroll event, isLoading must report true from the moment
        // loadMoreItems starts, or later events while position 0 stays fully visible request the
        // same page again.
        if (!isLoading() && !isLastPage()) {
            // Load more once the first item is fully visible
            if (firstVisibleItemPosition == 0) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();

    public abstract boolean onScroll(RecyclerView view, int dx, int  dy);
}

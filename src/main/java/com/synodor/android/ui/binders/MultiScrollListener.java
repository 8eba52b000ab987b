/*
 * Fans out one scroll listener to many, for both ListView-style AbsListView and RecyclerView
 * scroll events, so a single instance can be attached to either kind of view. Each kind has its
 * own synchronized list. Adding and removing lock that list, and each event copies the list under
 * the same lock and calls every registered listener in the order it was added.
 */
package com.synodor.android.ui.binders;

import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MultiScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener  {

    /**
     * Collections.synchronizedList needs manual locking on the list while iterating; every method
     * here synchronizes on the list object itself for that reason.
     */
    List<AbsListView.OnScrollListener> mListeners= Collections.synchronizedList(new ArrayList<>()) ;
    List<RecyclerView.OnScrollListener> mRecyclerViewListeners= Collections.synchronizedList(new ArrayList<>());

    public void addScrollListener(AbsListView.OnScrollListener listener){
        synchronized (mListeners){
            // Duplicates are not checked, so a listener added twice is called twice per event.
            mListeners.add(listener);
        }
    }

    /**
     * Only the first entry equal to the listener is removed; a listener added twice needs two
     * calls.
     */
    public void removeListener(AbsListView.OnScrollListener listener){
        synchronized (mListeners){
            Iterator<AbsListView.OnScrollListener> itr= mListeners.iterator();
            while (itr.hasNext()){
                if (itr.next().equals(listener)){
                    itr.remove();
                    break;
                }
            }
        }
    }

    public void addScrollListener(RecyclerView.OnScrollListener listener){
        synchronized (mRecyclerViewListeners){
            mRecyclerViewListeners.add(listener);
        }
    }

    public void removeListener(RecyclerView.OnScrollListener listener){
        synchronized (mRecyclerViewListeners){
            Iterator<RecyclerView.OnScrollListener> itr= mRecyclerViewListeners.iterator();
            while (itr.hasNext()){
                if (itr.next().equals(listener)){
                    itr.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        synchronized (mListeners){
            // Iterate over a copy so listeners may add or remove themselves
            for (AbsListView.OnScrollListener listener : new ArrayList<>(mListeners)){
                listener.onScrollStateChanged(view,scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        synchronized (mListeners){
            for (AbsListView.OnScrollListener listener : new ArrayList<>(mListeners)){
                listener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
            }
        }
    }

    /**
     * Events reach only the RecyclerView listeners; AbsListView listeners never see RecyclerView
     * scrolls, and the reverse holds as well.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        synchronized (mRecyclerViewListeners){
            for (RecyclerView.OnScrollListener listener : new ArrayList<>(mRecyclerViewListeners)){
                listener.onScrollStateChanged(recyclerView,newState);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The lock is held while callbacks run; a callback on the same thread that adds or removes
        // listeners re-enters it, and the change takes effect from the next event.
        super.onScrolled(recyclerView, dx, dy);
        synchronized (mRecyclerViewListeners){
            for (RecyclerView.OnScrollListener listener : new ArrayList<>(mRecyclerViewListeners)){
                listener.onScrolled(recyclerView,dx,dy);
            }
        }
    }
}

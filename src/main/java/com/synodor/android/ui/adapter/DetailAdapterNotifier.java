package com.synodor.android.ui.adapter;

/**
 * A runnable that calls notifyDataSetChanged on demand.
 */
class DetailAdapterNotifier implements Runnable {
    final DetailAdapter adapter;

    DetailAdapterNotifier(DetailAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Posting this instance defers the refresh until the queue runs it.
     */
    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}

package com.pspdfkit.framework;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Item animator which always allows updated view holders to be reused.
 */
public final class ReusingItemAnimator extends DefaultItemAnimator {

    /**
     * Returning true makes RecyclerView rebind updated holders in place, even with empty payloads,
     * instead of animating a separate copy.
     */
    @Override
    public final boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

    @Override
    public final boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        return true;
    }
}

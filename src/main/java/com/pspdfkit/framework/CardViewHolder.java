package com.pspdfkit.framework;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base view holder for `Card` items.
 */
public abstract class CardViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Passes the card's view to RecyclerView's holder unchanged.
     */
    public CardViewHolder(View itemView) {
        super(itemView);
    }

}

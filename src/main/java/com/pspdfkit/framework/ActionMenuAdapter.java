/*
 * Backs a RecyclerView with a list of ActionMenuItems. It creates one ActionMenuItemView per row
 * and binds each row to the label, icon and enabled state of the item at that position. Clicks and
 * long clicks on a row look up the item at the row's current adapter position and pass it to the
 * optional listener. The icon background color and label text color are fixed at construction and
 * applied once to each created holder. setItems replaces the whole list and tells the RecyclerView
 * about the change.
 */
package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.DimensionUtils;
import com.pspdfkit.framework.views.utils.recyclerview.ActionMenuItemView;
import com.pspdfkit.ui.actionmenu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class ActionMenuAdapter extends RecyclerView.Adapter {

    private final ActionMenuItemListener listener;
    /**
     * Zero means no tinted circle background and no extra icon padding; any other color tints the
     * circle drawable.
     */
    private final int iconBackgroundColor;
    private final int labelTextColor;

    /**
     * The adapter keeps its own list, which setItems refills and the click handlers index into by
     * position.
     */
    private final List<ActionMenuItem> items = new ArrayList<>();

    /**
     * Click listener that will be notified when a {@link ActionMenuItem} is clicked or long-clicked.
     */
    public interface ActionMenuItemListener {

        /**
         * Invoked when the given {@link ActionMenuItem} is clicked.
         */
        void onItemClick(@NonNull ActionMenuItem item);

        /**
         * Invoked when the given {@link ActionMenuItem} is long-clicked.
         */
        boolean onItemLongClick(@NonNull ActionMenuItem item);
    }

    /**
     * ViewHolder that displays a single {@link ActionMenuItem}.
     */
    public final class ActionMenuItemViewHolder extends RecyclerView.ViewHolder {

        private final ActionMenuItemView itemView;

        ActionMenuItemViewHolder(View view) {
            super(view);

            this.itemView = (ActionMenuItemView) view;
            this.itemView.setLabelTextColor(labelTextColor);

            // The icon padding is added only together with the circle background, so holders built
            // with a zero color keep the view's default icon padding.
            if (iconBackgroundColor != 0) {
                this.itemView.setIconBackground(DimensionUtils.getTintedDrawable(itemView.getContext(), R.drawable.pspdf__circle_shape, iconBackgroundColor));
                this.itemView.setIconPadding(DimensionUtils.dpToPx(itemView.getContext(), 6));
            }

            // Listeners are installed once per holder and resolve the item only when clicked, so a
            // recycled holder reports the item it currently shows.
            view.setOnClickListener(this::onItemClicked);
            view.setOnLongClickListener(this::onItemLongClicked);
        }

        private void onItemClicked(View view) {
            if (listener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
                // detached or pending a data change, so the range check drops such clicks instead
                // of indexing out of bounds.
                if (position >= 0 && position < items.size()) {
                    listener.onItemClick(items.get(position));
                }
            }
        }

        private boolean onItemLongClicked(View view) {
            if (listener != null) {
                int position = getAdapterPosition();
                if (position >= 0 && position < items.size()) {
                    return listener.onItemLongClick(items.get(position));
                }
            }
            // False tells Android the long click was not consumed; this is the result when there
            // is no listener or no valid position.
            return false;
        }
    }

    public ActionMenuAdapter(@Nullable ActionMenuItemListener listener, int iconBackgroundColor, int labelTextColor) {
        this.listener = listener;
        this.iconBackgroundColor = iconBackgroundColor;
        this.labelTextColor = labelTextColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ActionMenuItemViewHolder(new ActionMenuItemView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActionMenuItemViewHolder viewHolder = (ActionMenuItemViewHolder) holder;
        ActionMenuItem item = items.get(position);

        viewHolder.itemView.setLabel(item.getLabel());
        viewHolder.itemView.setIcon(item.getIcon());
        viewHolder.itemView.setEnabled(item.isEnabled());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void setItems(List<ActionMenuItem> items) {
        // The old size is read before clearing so the removal notice covers the rows shown until
        // now; going from 3 to 5 items reports 3 removed at 0, then 5 inserted at 0.
        int itemCount = this.items.size();
        this.items.clear();
        // Only the elements are copied, so later changes to the caller's list do not reach the
        // adapter until setItems is called again.
        this.items.addAll(items);
        notifyItemRangeRemoved(0, itemCount);
        notifyItemRangeInserted(0, items.size());
    }
}

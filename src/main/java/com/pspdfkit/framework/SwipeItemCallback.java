/*
 * Lets RecyclerView rows be dragged up or down and swiped left, forwarding moves and swipes to a
 * SwipeListener as adapter positions. A single swipeEnabled flag turns dragging, swiping and the
 * movement flags on or off together. During a leftward swipe of a bookmark row it paints an
 * optional background colour and a right-aligned delete icon before the default drawing, and it
 * records the last action state it was drawn with.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.framework.utilities.DimensionUtils;

/**
 * This implementation of {@link ItemTouchHelper.Callback} makes it possible for
 * RecyclerView items to be swiped away, and dragged to a new position.
 */
public final class SwipeItemCallback extends ItemTouchHelper.Callback {

    /**
     * Listener to notify about {@link #onSwiped(RecyclerView.ViewHolder, int)} and
     * {@link #onMove(RecyclerView, RecyclerView.ViewHolder, RecyclerView.ViewHolder)} callback
     * invocations.
     */
    public interface SwipeListener {
        void onItemMoved(int fromIndex, int toIndex);
        void onItemSwiped(int index);
    }

    private final SwipeListener listener;
    private Drawable deleteIcon;
    private Paint backgroundPaint;
    /**
     * Off by default, so no row moves until setSwipeEnabled(true).
     */
    private boolean swipeEnabled = false;
    /**
     * Stays ACTION_STATE_IDLE until onChildDraw first runs.
     */
    private int actionState = ItemTouchHelper.ACTION_STATE_IDLE;

    public SwipeItemCallback(@NonNull final SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Zero flags when disabled leave every row fixed in place.
        return swipeEnabled ?
                makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) :
                makeMovementFlags(0, 0);
    }

    @Override
    public final boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the item now sits at the target position; the
        // listener must reorder its data to match.
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return swipeEnabled;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is not checked because LEFT is the only swipe direction granted.
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public final void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        this.actionState = actionState;
        // A negative dX means the row is moving left, the only swipe allowed; drags with other
        // view holder types fall straight through to the default drawing.
        if (dX < 0 && viewHolder instanceof BookmarkAdapter.BookmarkViewHolder) {
            BookmarkAdapter.BookmarkViewHolder bookmarkViewHolder = (BookmarkAdapter.BookmarkViewHolder) viewHolder;
            // First, draw background.
            if (backgroundPaint != null) {
                // The whole row rectangle is filled, and the displaced row is drawn over it, so
                // only the uncovered strip shows the colour.
                c.drawRect(
                        bookmarkViewHolder.itemView.getLeft(),
                        bookmarkViewHolder.itemView.getTop(),
                        bookmarkViewHolder.itemView.getRight(),
                        bookmarkViewHolder.itemView.getBottom(),
                        backgroundPaint);
            }

            // Then draw the delete icon on top of the background.
            if (deleteIcon != null) {
                // Example: row top 100 and height 60 give centre 130; a 24 by 24 icon with right
                // edge 1080 and an 8 dp margin of 16 px at density 2 gets bounds 1040, 118, 1064,
                // 142.
                final int verticalCenter = bookmarkViewHolder.itemView.getTop() + bookmarkViewHolder.itemView.getHeight() / 2;
                final int margin = DimensionUtils.dpToPx(recyclerView.getContext(), 8);
                deleteIcon.setBounds(
                        bookmarkViewHolder.itemView.getRight() - deleteIcon.getIntrinsicWidth() - margin,
                        verticalCenter - deleteIcon.getIntrinsicHeight() / 2,
                        bookmarkViewHolder.itemView.getRight() - margin,
                        verticalCenter + deleteIcon.getIntrinsicHeight() / 2);
                deleteIcon.draw(c);
            }
        }
        // The default drawing applies the dX and dY translation to the row itself.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Until this is called, no background or icon is drawn; a null icon keeps only the colour.
     */
    public final void setSwipeBackground(@ColorInt final int swipeBackgroundColor, @Nullable final Drawable deleteIcon) {
        this.deleteIcon = deleteIcon;
        this.backgroundPaint = new Paint();
        backgroundPaint.setColor(swipeBackgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Takes effect the next time ItemTouchHelper asks for movement flags or drag and swipe
     * permission.
     */
    public final void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Reports the state from the latest onChildDraw call, not a live query.
     */
    public final int getActionState() {
        return actionState;
    }
}

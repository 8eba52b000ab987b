package com.synodor.android.ui.notificationcenter;

import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper whose swiped row stays open (showing its buttons, which take taps) until it is
 * closed again with {@link #closeOpenedPreItem()}. The callback records the open row in {@link #mPreOpened}.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    /**
     * Callback of an {@link ItemTouchHelperExtension}; onSwiped with {@link #RIGHT} closes a row.
     */
    public abstract static class Callback extends ItemTouchHelper.Callback {
    }

    /** The row swiped open last, or null. */
    RecyclerView.ViewHolder mPreOpened;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        // Asked before the helper's own listener: a touch on the open row ends the helper's hold on
        // it, so the helper does not take the row up again and the touch reaches the row's buttons.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN && mPreOpened != null
                        && rv.findChildViewUnder(e.getX(), e.getY()) == mPreOpened.itemView) {
                    onChildViewDetachedFromWindow(mPreOpened.itemView);
                }
                return false;
            }
        });
        super.attachToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Closes the open row: the callback is told it was swiped back and draws it at
     * rest.
     */
    public void closeOpenedPreItem() {
        RecyclerView.ViewHolder holder = mPreOpened;
        mPreOpened = null;
        if (holder == null || mRecyclerView == null) {
            return;
        }
        mCallback.onSwiped(holder, RIGHT);
        mCallback.onChildDraw(new Canvas(), mRecyclerView, holder, 0, 0, ACTION_STATE_SWIPE, false);
        mCallback.clearView(mRecyclerView, holder);
        // Binding the row again ends the helper's hold on the swiped view.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyItemChanged(holder.getAdapterPosition());
        }
    }
}

/*
 * Drives swipes on notification rows in a RecyclerView. Rows never drag and swipe only toward
 * START, and each frame slides the notification view and the buttons container behind it together.
 * A swipe in any direction but RIGHT sets swiped, stores the holder as the helper's mPreOpened and
 * adds it to the fragment's swipedViewHolders. A RIGHT swipe collapses the buttons container and
 * clears that list. While swiped is true, frames with no horizontal offset are skipped, so an
 * opened row stays open.
 */
package com.synodor.android.ui.notificationcenter;

import android.graphics.Canvas;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * The Callback implementation for touch events on recycler view items.
 */

public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

    /**
     * Weak so that this callback does not keep the fragment alive; onSwiped calls get() on it
     * directly.
     */
    WeakReference<NotificationCenterFragment> notificationCenterFragment;
    /**
     * Set by a swipe in any direction but RIGHT and cleared by a RIGHT swipe; onChildDraw reads it
     * to skip frames with zero offset.
     */
    boolean swiped = false;

    public ItemTouchHelperCallback(NotificationCenterFragment notificationCenterFragment) {
        this.notificationCenterFragment = new WeakReference<>(notificationCenterFragment);
    }
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions and only START swipes, which is leftward in a left-to-right layout.
        return makeMovementFlags(0, ItemTouchHelper.START);
    }




    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      if(direction == ItemTouchHelper.RIGHT){
          NotificationCenterRecyclerAdapter.NotificationViewHolder notificationViewHolder = (NotificationCenterRecyclerAdapter.NotificationViewHolder)viewHolder;
          ViewGroup.LayoutParams params = notificationViewHolder.buttonsContainer.getLayoutParams();
          // Shrinks the buttons container to 10 pixels; onChildDraw sets it back to the row height
          // on the next frame where the two heights differ.
          params.height = 10;
          notificationViewHolder.buttonsContainer.setLayoutParams(params);
          notificationCenterFragment.get().swipedViewHolders.clear();
          swiped = false;
      }else{
          swiped = true;
          notificationCenterFragment.get().mItemTouchHelper.mPreOpened = viewHolder;
          notificationCenterFragment.get().swipedViewHolders.add(viewHolder);
      }


    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A row must move 30% of its width before it counts as swiped.
        return 0.3f;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Fixed at 100 whatever default is passed in, as is the velocity threshold below.
        return 100f;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        return 100f;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {


        // Once a row is open, a frame with zero offset is ignored, so the row is not drawn back as
        // closed.
        if(swiped && dX == 0f){
            return;
        }
        // Movement that is only vertical goes to the base class; the horizontal offset is always
        // applied by hand below.
        if(dY != 0 && dX == 0f){
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
              try {
                  NotificationCenterRecyclerAdapter.NotificationViewHolder holder = (NotificationCenterRecyclerAdapter.NotificationViewHolder) viewHolder;
                  // Keeps the buttons container as tall as the row; for example, a row that grew
                  // from 60 to 90 pixels gets a 90-pixel container.
                  if (holder.buttonsContainer.getHeight() != holder.notificationContainer.getHeight()) {
                      ViewGroup.LayoutParams params = holder.buttonsContainer.getLayoutParams();
                      params.height = holder.notificationContainer.getHeight();
                      holder.buttonsContainer.setLayoutParams(params);
                  }
                  holder.notificationContainer.setTranslationX(dX);
                  // The buttons sit one container width to the right of the offset, so they are
                  // fully in view when dX equals minus that width; for example, width 200 and dX
                  // -120 put them at 80.
                  holder.buttonsContainer.setTranslationX(dX + holder.buttonsContainer.getWidth());
              } catch (Exception e) {
                  e.printStackTrace();
              }

    }

}

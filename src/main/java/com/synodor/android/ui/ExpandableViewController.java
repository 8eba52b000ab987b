/*
 * Resizes a group of views by dragging while they sit at the top of a list, then animates them
 * back when the finger lifts. Touch events reach the inner listener through onIntercepted. It only
 * acts when viewContainer is the list's first child and the drag is mostly vertical. Dragging up
 * shrinks the views; dragging down grows them, but only when the list is scrolled to its top.
 * Heights stay between DEFAULT_MIN_HEIGHT and the first view's width. On up or cancel, every view
 * collapses to the minimum. The last touch point, inprogress and animationStart are shared between
 * gesture handling and the collapse animation.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.ui.interfaces.Interceptor;

import java.util.List;

public class ExpandableViewController implements Interceptor {

	private static final long ANIMATION_DURATION = 400L;
	/**
	 * Static, so each constructor overwrites it from the dimension resource for all instances.
	 */
	private static int DEFAULT_MIN_HEIGHT;

	private Context context;
	private View viewContainer;
	private List<View> viewsToExpand;
	private ListView listView;
	private boolean inprogress = false;
	private final ImageOneTouchListener touchListener;
	private float mLastTouchX;
	private float mLastTouchY;
	/**
	 * Wall-clock start that collapse uses to derive progress when the framework keeps reporting
	 * zero interpolation. It is reset to 0 when a collapse finishes.
	 */
	private long animationStart = 0L;

	public ExpandableViewController(Context context, View viewContainer, List<View> viewsToExpand, ListView listView) {
		this.context = context;
		this.viewContainer = viewContainer;
		this.viewsToExpand = viewsToExpand;
		this.listView = listView;
		this.touchListener = new ImageOneTouchListener();
		DEFAULT_MIN_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.profile_card_min_dp_height);
	}

	public void onIntercepted(MotionEvent event) {
		// Passes a null view, which the listener never reads. The consumed/not-consumed result is
		// discarded.
		touchListener.onTouch(null, event);
	}

	private void resetPoints() {
		mLastTouchX = 0;
		mLastTouchY = 0;
	}

	/**
	 * Animates from the current height down to DEFAULT_MIN_HEIGHT over 400 ms. For example, with
	 * height 900 and a minimum of 300 the range is 600, so halfway the height is 900 - 300 = 600.
	 */
	public void collapse(final View view) {

		final int targetHeight = view.getHeight();
		final int viewHeight = view.getHeight() - DEFAULT_MIN_HEIGHT;
		view.setVisibility(View.VISIBLE);
		Animation viewAnimation = new Animation() {

			private boolean ignoreOnce = true;     

			@Override
			protected void applyTransformation(float interpolate, Transformation transformation) {
				boolean clearAnimation = false;
				
				// The first zero is taken as is. Later zeros switch to wall-clock timing: the
				// first records animationStart and returns, and the ones after compute
				// elapsed/400, so 200 ms after the start gives 0.5.
				if (interpolate == 0.0f && !ignoreOnce) {
					long newTs = System.currentTimeMillis();
					if (animationStart == 0L) {
						animationStart = newTs;
						return;
					}
					interpolate = (newTs - animationStart)/(float)ANIMATION_DURATION;
				} else {
					ignoreOnce = false; 
				}
				
				// At full progress the height snaps to the minimum and the animation cancels
				// itself. onAnimationEnd applies the same final height again.
				if (interpolate >= 1) {
					view.getLayoutParams().height = DEFAULT_MIN_HEIGHT;
					clearAnimation = true; 
				} else {
					view.getLayoutParams().height = targetHeight - (int)(viewHeight * interpolate);
				}

				view.requestLayout();

				if (clearAnimation) {
					animationStart = 0L;
					cancel();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		
		viewAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				view.getLayoutParams().height = DEFAULT_MIN_HEIGHT;
				view.requestLayout();
				animationStart = 0L;
			}
		});

		viewAnimation.setDuration(ANIMATION_DURATION);
		view.startAnimation(viewAnimation);
	}

	private boolean listIsAtTop() {
		// An empty list, or a first child whose top edge is at 0, counts as scrolled to the top.
		return listView.getChildCount() == 0 || listView.getChildAt(0).getTop() == 0;
	}

	private class ImageOneTouchListener implements View.OnTouchListener {

		private float downX;
		private float downY;

		/**
		 * Vertical drags under 60 px that move further sideways than up or down are treated as
		 * horizontal and ignored.
		 */
		private float mTouchSlop = 60f;

		private float calculateDistanceX(MotionEvent event) {
			return Math.abs(downX - event.getX());
		}

		private float calculateDistanceY(MotionEvent event) {
			return Math.abs(downY - event.getY());
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// Does nothing unless viewContainer is the first visible child of the list.
				if (listView.getChildAt(0) != viewContainer) {
					break;
				}

				// Move it only if the drag is mainly vertical and the list isn't scrolling.
				final float distanceX = calculateDistanceX(event);
				final float distanceY = calculateDistanceY(event);
				if (distanceY < mTouchSlop && distanceX > distanceY || ConvoMain.context.getIsScrolling()) {
					break;
				}

				// An upward drag always applies; a downward drag only when the list is at its top.
				final float x = event.getX(), y = event.getY();
				// After a reset the last point is 0, so dy is 0. The move then only records its
				// point below and resizes nothing.
				float dy = mLastTouchY == 0 ? 0 : (y - mLastTouchY);
				if (dy <= 0)
					inprogress = true;
				else
					inprogress = listIsAtTop();

				if (!inprogress) {
					resetPoints();
					break;
				}

				final View view = viewsToExpand.get(0);
				final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

				if (dy == 0) {
					mLastTouchX = x;
					mLastTouchY = y;
					break;
				}

				// Shrinking is always allowed; growing only while the first view is narrower in
				// height than in width.
				if (dy < 0 || view.getHeight() < view.getWidth()) {
					if (dy > 0) {
						// Downward movement is scaled by width/height - 1, so growth slows as the
						// view nears square. At width 1000 and height 500, dy 10 stays 10; at
						// height 800 it becomes 2.5.
						float ratio = view.getWidth() / (float) view.getHeight();
						dy = ratio * dy - dy;
					}

					// Based on the first view's layout height; that one result is applied to every
					// view in the list.
					int newHeight = (int)(dy + layoutParams.height);

					newHeight = Math.max(newHeight, DEFAULT_MIN_HEIGHT);
					newHeight = Math.min(newHeight, view.getWidth());

					for (View viewToExpand : viewsToExpand) {
						viewToExpand.getLayoutParams().height = newHeight;
						viewToExpand.requestLayout();
					}

					mLastTouchX = x;
					mLastTouchY = y;

					// Finish animation at the end of expansion reverse
					if (dy < 0 && layoutParams.height == DEFAULT_MIN_HEIGHT) {
						inprogress = false;
						resetPoints();
					}

				} else if (dy > 0) {
					resetPoints();
					inprogress = false;
				}

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				downX = downY = 0;
				inprogress = false;
				resetPoints();
				// Expansion never lasts past the end of the gesture: every view animates back to
				// the minimum height.
				for (View viewToCollapse : viewsToExpand) {
					collapse(viewToCollapse);
				}
				break;

			default:
				inprogress = false;
			}

			// Reports whether a resize is still under way for this event.
			return inprogress;
		}
	}
}

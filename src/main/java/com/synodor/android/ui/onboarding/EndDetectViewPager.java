package com.synodor.android.ui.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class EndDetectViewPager extends ViewPager {

	OnSwipeOutListener mListener;
	private float mStartDragX, mStartDragY;
	private boolean mSwipedOut;
	private float MIN_MOVE = 50;

	public void setOnSwipeOutListener(OnSwipeOutListener listener) {
		mListener = listener;
	}

	public EndDetectViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EndDetectViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartDragX = x;
			mStartDragY = y;
			mSwipedOut = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(mStartDragX - x);
			float dy = Math.abs(mStartDragY - y);
			// Fires once the drag passes MIN_MOVE pixels and is more horizontal than vertical. For
			// example, dragging from x=100 to x=160 on page 0 triggers onSwipeOutAtStart. It
			// fires at most once per drag.
			if (mSwipedOut)
				break;
			if (mStartDragX < x - MIN_MOVE && dx > dy && getCurrentItem() == 0) {
				mSwipedOut = true;
				mListener.onSwipeOutAtStart();
			} else if (mStartDragX > x + MIN_MOVE && dx > dy
					&& getCurrentItem() == getAdapter().getCount() - 1) {
				mSwipedOut = true;
				mListener.onSwipeOutAtEnd();
			}
			break;
		default:
		}
		// The superclass still receives every event, so normal paging is unchanged.
		return super.onTouchEvent(ev);
	}

	public static interface OnSwipeOutListener {
		public void onSwipeOutAtStart();

		public void onSwipeOutAtEnd();
	}
}

/*
 * An Animation that moves a view by writing its top and bottom bounds on each frame instead of
 * applying a matrix. Each edge starts at its initial value and travels its remaining distance
 * scaled by the interpolated time: downward when entering and upward when exiting. The long
 * constructor also links a detail ListView and a top bar, which applyTransformation moves in step
 * with the view. When the animation is opened from a comment, the list's top follows the view's
 * height and a bottom padding that fades in or out.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

import com.synodor.android.util.UnitConversionUtils;

public class EnterExitAnimation extends Animation {
	private final View view;
	private final boolean isEnterAnimation;
	private final int intialStateTop;
	private final int initialStateBottom;
	
	private final int remainingStateTop;
	private final int remainingStateBottom;
	int commentsBottomPadding = 0;
	int count = 0;
	
	private boolean isOpenFromComment = false;
	private int currentTop;
	private int topBarHeight;
	private View topBar;
	private ListView detailListView;
	
	private Context context;
	
	/**
	 * With this constructor, detailListView, topBar and context stay null, so applyTransformation
	 * can only run for an enter animation whose top never goes below zero.
	 */
	public EnterExitAnimation(int intialStateTop, int remainingStateTop,
			int initialStateBottom, int remainingStateBottom,
			boolean isEnterAnimation, View view) {
		super();
		this.intialStateTop = intialStateTop;
		this.remainingStateTop = remainingStateTop;
		this.initialStateBottom = initialStateBottom;
		this.remainingStateBottom = remainingStateBottom;
		this.isEnterAnimation = isEnterAnimation;
		this.view = view;
	}
	
	public EnterExitAnimation(ListView detailListView, int intialStateTop, int remainingStateTop,
			int initialStateBottom, int remainingStateBottom,
			boolean isEnterAnimation, View view, boolean isOpenFromComment, 
			int commentsBottomPadding, int topBarHeight, View topBar, Context context) {
		super();
		this.intialStateTop = intialStateTop;
		this.remainingStateTop = remainingStateTop;
		this.initialStateBottom = initialStateBottom;
		this.remainingStateBottom = remainingStateBottom;
		this.isEnterAnimation = isEnterAnimation;
		this.isOpenFromComment = isOpenFromComment;
		this.commentsBottomPadding = commentsBottomPadding;
		this.view = view;
		this.topBarHeight = topBarHeight;
		this.topBar = topBar;
		this.detailListView = detailListView;
		this.context = context;
		this.currentTop = view.getTop();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		
		// For example, intialStateTop 100, remainingStateTop 50 and interpolatedTime 0.5 give 125
		// when entering and 75 when exiting.
		int finalStateTop = intialStateTop
				+ (isEnterAnimation ? (int) (remainingStateTop * interpolatedTime)
						: -(int) (remainingStateTop * interpolatedTime));
		int finalStateBottom = initialStateBottom
				+ (isEnterAnimation ? (int) (remainingStateBottom * interpolatedTime)
						: -(int) (remainingStateBottom * interpolatedTime));
		
		// A negative top is written to the detail list instead of the view, so the view's top
		// never goes below zero.
		if(finalStateTop < 0) {
			detailListView.setTop(finalStateTop);
		} else {
			this.view.setTop(finalStateTop);
		}
		this.view.setBottom(finalStateBottom);
		
		if(!isEnterAnimation) {
			if(finalStateTop < 0) {
				topBar.setVisibility(View.INVISIBLE);
			} else {
				//TODO: fix bad magic number
				int offsetY = (int) (topBarHeight * interpolatedTime + (int) UnitConversionUtils.dipToPixels(context, 7));
				topBar.setTop(offsetY + finalStateTop);
			}
		}
		
		if(isOpenFromComment) {
			int detailListPadding;
			if(isEnterAnimation) {				
				// The padding shrinks from commentsBottomPadding to 0 on enter and grows from 0 to
				// it on exit; for example, padding 40 at time 0.25 gives 30 and 10.
				detailListPadding = (int) (commentsBottomPadding - (commentsBottomPadding * interpolatedTime));
			} else {
				detailListPadding = (int) (commentsBottomPadding * interpolatedTime);
			}
			int offsetY = finalStateBottom - finalStateTop;
			//TODO: fix bad magic number
			detailListView.setTop(-(detailListView.getMeasuredHeight() + topBarHeight + 
					(int) UnitConversionUtils.dipToPixels(context, 7) - detailListPadding - offsetY));
		}
	}

	/**
	 * Returning true tells the framework that this animation changes the view's bounds.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}
	
	public int getCommentsBottomPadding() {
		return commentsBottomPadding;
	}

	public void setCommentsBottomPadding(int commentsBottomPadding) {
		this.commentsBottomPadding = commentsBottomPadding;
	}
}

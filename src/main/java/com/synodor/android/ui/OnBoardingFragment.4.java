package com.synodor.android.ui;
import android.animation.ObjectAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Calendar;

/**
 * Onboarding screen with panels 0 to 5. Each swipe start builds a fresh set of ObjectAnimators for
 * the current panel and stores them in fields, replacing the previous references. duringSwipe then
 * records the scroll fraction, the direction and a transition code.
 */
public class OnBoardingFragment extends ConvoBaseFragment {

	/**
	 * Only 0 to 5 are handled. Any other value starts no animators and leaves transition
	 * unchanged.
	 */
	private int currentPanel;
	private int scrollDirection;
	/**
	 * Code for the current panel and direction, set in duringSwipe from the table there.
	 */
	private int transition;
	/**
	 * Swipe progress as a fraction of screen width. It is set to 0.01 at swipe start, and
	 * duringSwipe never leaves it at exactly 0.
	 */
	private float scrollDistance;

	boolean startAnimEnded;
	int screenWidth;
	ObjectAnimator fadeAnimGreyPost1_12, fadeAnimGreyPost2_12, fadeAnimGreyPost3_12, fadeAnimGreyPost1_21, fadeAnimGreyPost2_21, fadeAnimGreyPost3_21, moveAnimPanel4Banner_43, moveAnimPanel4Grey_43, moveAnimPanel4Grey2_43, moveAnimBobComment_34, fadeAnimBobComment_34, fadeAnimCommentSpace_43, moveAnimSusanComment1_43, fadeAnimSusanComment1_43, moveYAnimSusanComment2_34, moveXAnimSusanComment2_34, moveAnimPanel4Banner_34, moveAnimPanel4Grey_34, moveAnimPanel4Grey2_34, moveXAnimPanel4Grey_45, moveXAnimPanel4Grey2_45, moveYAnimPanel4Grey_45, moveYAnimPanel4Grey2_45, fadeAnimPanel4Grey_45, fadeAnimPanel4Grey2_45, fadeAnimPhone_45, fadeAnimScreenClear_45, fadeAnimScreenBlur_45, fadeAnimMessage_45, moveXAnimPanel4Grey_54, moveXAnimPanel4Grey2_54, moveYAnimPanel4Grey_54, moveYAnimPanel4Grey2_54, fadeAnimPanel4Grey_54, fadeAnimPanel4Grey2_54, fadeAnimPhone_54, fadeAnimScreenClear_54, fadeAnimMessage_54, fadeAnimScreenBlur_54, fadeAnimArrow_43, fadeAnimArrow_34, fadeAnimArrow_12, fadeAnimArrow_21;

	ObjectAnimator moveAnimBluePostY_21, moveAnimPanel1Banner_21, fadeAnimSusanComment_21, fadeAnimPanel1BluePost_21, fadeAnimPanel2BluePost_21;

	ObjectAnimator fadeAnimSusanComment_12, fadeAnimPanel1BluePost_12, fadeAnimPanel2BluePost_12;
	ObjectAnimator moveAnimSusanComment1_34, fadeAnimSusanComment1_34, fadeAnimCommentSpace_34;
	ObjectAnimator moveXAnimPanel2BluePost_54, moveYAnimPanel2BluePost_54, fadeAnimPanel2BluePost_54, moveXAnimCommentSpace_54, moveYAnimCommentSpace_54, fadeAnimCommentSpace_54, moveXAnimSusanComment2_54, fadeAnimSusanComment2_54;
	ObjectAnimator moveXAnimSusanComment2_43, fadeAnimBobComment_43, moveAnimBobComment_43, moveXAnimPanel2BluePost_45, moveYAnimPanel2BluePost_45, fadeAnimPanel2BluePost_45, moveXAnimCommentSpace_45, moveYAnimCommentSpace_45, fadeAnimCommentSpace_45, fadeAnimSusanComment2_45;
	ObjectAnimator moveAnimBluePostX_12, moveAnimBluePostY_12, moveAnimPanel1Banner_12;
	ObjectAnimator moveAnimBluePostX_21;

	private RelativeLayout bobComment, commentSpace, message;
	private ImageView greyPost1, greyPost2, greyPost3, arrow;
	/**
	 * Set only in onSwipeStart and read by duringSwipe, so one decision covers the whole gesture.
	 */
	boolean earlySwipe;

	    // Starts the scroll-driven animations that leave the current panel.
	    public void onSwipeStart()
	    {
	    	// earlySwipe is only recomputed when this gate passes. Otherwise it keeps the value
	    	// from the previous swipe, which duringSwipe then reads.
	    	if (startAnimEnded) // This statement disallows user from swiping before start animation has ended
		    {
			    
			    // A swipe that begins less than 700 ms after lastSwipeEndTime counts as early and
			    // starts nothing. For example, an end at 10,000 ms and a start at 10,650 ms gives
			    // 650 and is skipped, while a start at 10,700 ms is allowed.
			    earlySwipe = (Calendar.getInstance().getTimeInMillis() - lastSwipeEndTime) < 700;
			    
			    if (!earlySwipe)
			    {
		    	
		    // Disallows null animations when user has not started swiping the viewpager.
			    scrollDistance = 0.01f;
			    
			    if (currentPanel == 0)
			    {
			    	// Recorded only while firstTouch_P0 is true, and always before the splash
			    	// animator below moves the view.
			    	if (firstTouch_P0)
			    	{
			    		originalSplashPosX = splashScreen.getX();
			    		firstTouch_P0 = false;
			    	}
			    	
			    	slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", -screenWidth);
			    	// With 500000 ms, elapsed time alone barely advances an animator: after one
			    	// second the linear fraction is 1/500000 = 0.000002. Any visible movement
			    	// therefore has to come from what the interpolator returns. Every animator in
			    	// this method uses the same duration.
			    	slideAnimSplash_S1.setDuration(500000);
			    	slideAnimSplash_S1.setInterpolator(new OnScrollInterpolatorSplash());
			    	slideAnimSplash_S1.start();
			    	
			    	// With two values, the banner is first placed at screenWidth, just off the
			    	// right edge, then brought to 0. It uses the same interpolator class as the
			    	// splash moving out to the left.
			    	slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", screenWidth, 0);
			    	slideAnimPanel1Banner_S1.setDuration(500000);
			    	slideAnimPanel1Banner_S1.setInterpolator(new OnScrollInterpolatorSplash());
			    	slideAnimPanel1Banner_S1.start();

			    }
			    else if (currentPanel == 1)
			    {
			    	// The 2-to-1 animators move panel1BluePost back to these values, so they are
			    	// recorded before any 1-to-2 animator below has moved it.
			    	if (firstTouch_P1)
			    	{
			    		originalPosBluePostX = panel1BluePost.getX();
			    		originalPosBluePostY = panel1BluePost.getY();
			    		firstTouch_P1 = false;
			    	}
			    	
			    	// 1 to 2
			    	fadeAnimGreyPost1_12 = ObjectAnimator.ofFloat(greyPost1,"alpha", 0);
			    	fadeAnimGreyPost2_12 = ObjectAnimator.ofFloat(greyPost2, "alpha", 0);
			    	fadeAnimGreyPost3_12 = ObjectAnimator.ofFloat(greyPost3, "alpha", 0);
			    	moveAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "X", 0);
			    	moveAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "Y", 56);
			    	// Scale runs from 1.0 to 1.19 with both ends fixed. The 2-to-1 scale runs from
			    	// 1.19 back to 1.0, so both pairs must change together.
			    	scaleAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", 1.0f, 1.19f);
			    	scaleAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", 1.0f, 1.19f);
			    	// This starts explicitly from 0. The 2-to-1 move back uses a single target of
			    	// 0, so it starts from wherever the banner is.
			    	moveAnimPanel1Banner_12 = ObjectAnimator.ofFloat(panel1Banner, "X", 0, -screenWidth);
			    	fadeAnimSusanComment_12 = ObjectAnimator.ofFloat(susanComment1, "alpha", 1);
			    	fadeAnimArrow_12 = ObjectAnimator.ofFloat(arrow, "alpha", 1);
			    	fadeAnimPanel1BluePost_12 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", 0); // re-fade bluePost out when focus shifted
			    	fadeAnimPanel2BluePost_12 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 1); // fade post stained in blue at P1 onwards.
			    	
			    	fadeAnimGreyPost1_12.setDuration(500000L);
				    	fadeAnimGreyPost1_12.setInterpolator(new OnScrollInterpolatorFadeAnimGreyPost1_12());
				    	fadeAnimGreyPost1_12.start();
				    fadeAnimGreyPost2_12.setDuration(500000L);
				    	fadeAnimGreyPost2_12.setInterpolator(new OnScrollInterpolatorFadeAnimGreyPost2_12());
				    	fadeAnimGreyPost2_12.start();
				    fadeAnimGreyPost3_12.setDuration(500000L);
				    	fadeAnimGreyPost3_12.setInterpolator(new OnScrollInterpolatorFadeAnimGreyPost2_12()); // same as grey post 2
				    	fadeAnimGreyPost3_12.start();
				    moveAnimBluePostX_12.setDuration(500000L);
				    	moveAnimBluePostX_12.setInterpolator(new OnScrollInterpolatorMoveAnimBluePostX_12());
				    	moveAnimBluePostX_12.start();
				    moveAnimBluePostY_12.setDuration(500000L);
				    	moveAnimBluePostY_12.setInterpolator(new OnScrollInterpolatorMoveAnimBluePostY_12());
				    	moveAnimBluePostY_12.start();
				    scaleAnimBluePostX_12.setDuration(500000L);
				    	scaleAnimBluePostX_12.setInterpolator(new OnScrollInterpolatorScaleAnimBluePostX_12());
				    	scaleAnimBluePostX_12.start();
				    scaleAnimBluePostY_12.setDuration(500000L);
				    	scaleAnimBluePostY_12.setInterpolator(new OnScrollInterpolatorScaleAnimBluePostY_12());
				    	scaleAnimBluePostY_12.start();
				    moveAnimPanel1Banner_12.setDuration(500000L);
				    	moveAnimPanel1Banner_12.setInterpolator(new OnScrollInterpolatorMoveAnimPanel1Banner_12());
				    	moveAnimPanel1Banner_12.start();
				    fadeAnimSusanComment_12.setDuration(500000L);
				    	fadeAnimSusanComment_12.setInterpolator(new OnScrollInterpolatorFadeAnimSusanComment_12());
				    	fadeAnimSusanComment_12.start();
				    fadeAnimArrow_12.setDuration(500000L);
				    	// The arrow uses the same interpolator class as susanComment1, so both
				    	// fade on one curve. The 2-to-1 arrow fade does the same.
				    	fadeAnimArrow_12.setInterpolator(new OnScrollInterpolatorFadeAnimSusanComment_12());
				    	fadeAnimArrow_12.start();
				    fadeAnimPanel1BluePost_12.setDuration(500000L);
				    	fadeAnimPanel1BluePost_12.setInterpolator(new OnScrollInterpolatorFadeAnimPanel1BluePost_12());
				    	fadeAnimPanel1BluePost_12.start();
				    fadeAnimPanel2BluePost_12.setDuration(500000L);
				    	fadeAnimPanel2BluePost_12.setInterpolator(new OnScrollInterpolatorFadeAnimPanel2BluePost_12());
				    	fadeAnimPanel2BluePost_12.start();
			   

			    	
			    }
			    
			    else if (currentPanel == 2)
			    {
			    	// 2 to 1
			    	fadeAnimGreyPost1_21 = ObjectAnimator.ofFloat(greyPost1,"alpha", 1);
			    	fadeAnimGreyPost2_21 = ObjectAnimator.ofFloat(greyPost2, "alpha", 1);
			    	fadeAnimGreyPost3_21 = ObjectAnimator.ofFloat(greyPost3, "alpha", 1);
			    	// Targets the position captured on the first swipe from panel 1.
			    	moveAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "X", originalPosBluePostX);
			    	moveAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "Y", originalPosBluePostY);
			    	scaleAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", 1.19f, 1.0f);
			    	scaleAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", 1.19f, 1.0f);
			    	moveAnimPanel1Banner_21 = ObjectAnimator.ofFloat(panel1Banner, "X", 0);
			    	fadeAnimSusanComment_21 = ObjectAnimator.ofFloat(susanComment1, "alpha", 0);
			    	fadeAnimArrow_21 = ObjectAnimator.ofFloat(arrow, "alpha", 0);
			    	fadeAnimPanel1BluePost_21 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", 1); // fade post stained in blue as focus shifts to P1
			    	fadeAnimPanel2BluePost_21 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 0); // re-fade post back out to no blue

			    	
			    	// Both the 2-to-1 and 2-to-3 sets start on every swipe from panel 2, because
			    	// this method is not told the direction. scrollDirection only becomes known in
			    	// duringSwipe.
			    	fadeAnimGreyPost1_21.setDuration(500000L);
				    	fadeAnimGreyPost1_21.setInterpolator(new OnScrollInterpolatorFadeAnimGreyPost1_21());
				    	fadeAnimGreyPost1_21.start();
				    fadeAnimGreyPost2_21.setDuration(500000L);
				    	fadeAnimGreyPost2_21.setInterpolator(new OnScrollInterpolatorFadeAnimGreyPost2_21());
				    	fadeAnimGreyPost2_21.start();
				    fadeAnimGreyPost3_21.setDuration(500000L);
				    	fadeAnimGreyPost3_21.setInterpolator(new OnScrollInterpolatorFadeAnimGreyPost2_21()); // same as grey post 2
				    	fadeAnimGreyPost3_21.start();
				    moveAnimBluePostX_21.setDuration(500000L);
				    	moveAnimBluePostX_21.setInterpolator(new OnScrollInterpolatorMoveAnimBluePostX_21());
				    	moveAnimBluePostX_21.start();
				    moveAnimBluePostY_21.setDuration(500000L);
				    	moveAnimBluePostY_21.setInterpolator(new OnScrollInterpolatorMoveAnimBluePostY_21());
				    	moveAnimBluePostY_21.start();
				    scaleAnimBluePostX_21.setDuration(500000L);
				    	scaleAnimBluePostX_21.setInterpolator(new OnScrollInterpolatorScaleAnimBluePostX_21());
				    	scaleAnimBluePostX_21.start();
				    scaleAnimBluePostY_21.setDuration(500000L);
				    	scaleAnimBluePostY_21.setInterpolator(new OnScrollInterpolatorScaleAnimBluePostY_21());
				    	scaleAnimBluePostY_21.start();
				    moveAnimPanel1Banner_21.setDuration(500000L);
				    	moveAnimPanel1Banner_21.setInterpolator(new OnScrollInterpolatorMoveAnimPanel1Banner_21());
				    	moveAnimPanel1Banner_21.start();
				    fadeAnimSusanComment_21.setDuration(500000L);
				    	fadeAnimSusanComment_21.setInterpolator(new OnScrollInterpolatorFadeAnimSusanComment_21());
				    	fadeAnimSusanComment_21.start();
				    fadeAnimArrow_21.setDuration(500000L);
				    	fadeAnimArrow_21.setInterpolator(new OnScrollInterpolatorFadeAnimSusanComment_21());
				    	fadeAnimArrow_21.start();
				    fadeAnimPanel1BluePost_21.setDuration(500000L);
				    	fadeAnimPanel1BluePost_21.setInterpolator(new OnScrollInterpolatorFadeAnimPanel1BluePost_21());
				    	fadeAnimPanel1BluePost_21.start();
				    fadeAnimPanel2BluePost_21.setDuration(500000L);
				    	fadeAnimPanel2BluePost_21.setInterpolator(new OnScrollInterpolatorFadeAnimPanel2BluePost_21());
				    	fadeAnimPanel2BluePost_21.start();
			    	
			   

				    // 2 to 3
			    	slideAnimPanel3BobComment_23 = ObjectAnimator.ofFloat(bobComment, "X", screenWidth, 0);
			    	// bobComment enters from the right, susanComment2 enters from the left, and
			    	// panel2Banner leaves to the left. With two values, each view snaps to its
			    	// start position when started.
			    	slideAnimPanel2Banner_23 = ObjectAnimator.ofFloat(panel2Banner, "X", 0, -screenWidth);
			    	slideAnimPanel3SusanComment2_23 = ObjectAnimator.ofFloat(susanComment2, "X", -screenWidth, 0);
				    
				    slideAnimPanel3BobComment_23.setDuration(500000L);
					    slideAnimPanel3BobComment_23.setInterpolator(new OnScrollInterpolatorSlideAnimBobComment_23());
					    slideAnimPanel3BobComment_23.start();
				    slideAnimPanel2Banner_23.setDuration(500000L);
					    slideAnimPanel2Banner_23.setInterpolator(new OnScrollInterpolatorSlideAnimPanel2Banner_23());
					    slideAnimPanel2Banner_23.start();
				    slideAnimPanel3SusanComment2_23.setDuration(500000L);
					    slideAnimPanel3SusanComment2_23.setInterpolator(new OnScrollInterpolatorSlideAnimSusanComment2_23());
					    slideAnimPanel3SusanComment2_23.start();
			    }
			    else if (currentPanel == 3)
			    {
			    	// Resting Y values that the 4-to-3 animators send bobComment and both Susan
			    	// comments back to. They are read only while firstTouch_P3 is true, and this
			    	// block clears it.
			    	if (firstTouch_P3)
			    	{
			    		originalBobCommentPosY = bobComment.getY();
			    		originalSusanComment1PosY = susanComment1.getY();
			    		originalSusanComment2PosY = susanComment2.getY();
			    		
			    		// X is set to 0 rather than read from the view. That matches where the
			    		// 2-to-3 slide leaves susanComment2, and the 4-to-3 move returns it there.
			    		originalSusanComment2PosX = 0;
			    		firstTouch_P3 = false;
			    	}
			    	
			    		// This runs on every swipe from panel 3 and must stay ahead of the
			    		// susanComment2 and panel4Grey targets below, because those read
			    		// commentSpace.getY() when their animators are built. It puts commentSpace
			    		// 93% of the post's height below the post's top. With Y 300 and measured
			    		// height 500, that is 300 + 500 - 35 = 765. Measured height ignores scaleX
			    		// and scaleY, so the result does not shrink while the post is scaled.
			    		commentSpace.setY(panel2BluePost.getY() + panel2BluePost.getMeasuredHeight() - (float)(panel2BluePost.getMeasuredHeight() * 0.07));
		    		
			    	// 3 to 2
			    	slideAnimPanel3BobComment_32 = ObjectAnimator.ofFloat(bobComment, "X", 0, screenWidth);
			    	// This is the exact reverse of the 2-to-3 slides. With two values, each view
			    	// is placed at its panel-3 position before it moves.
			    	slideAnimPanel2Banner_32 = ObjectAnimator.ofFloat(panel2Banner, "X", -screenWidth, 0);
			    	slideAnimPanel3SusanComment2_32 = ObjectAnimator.ofFloat(susanComment2, "X", 0, -screenWidth);
				    
				    slideAnimPanel3BobComment_32.setDuration(500000L);
				    	slideAnimPanel3BobComment_32.setInterpolator(new OnScrollInterpolatorSlideAnimBobComment_32());
				    	slideAnimPanel3BobComment_32.start();
				    slideAnimPanel2Banner_32.setDuration(500000L);
				    	slideAnimPanel2Banner_32.setInterpolator(new OnScrollInterpolatorSlideAnimPanel2Banner_32());
				    	slideAnimPanel2Banner_32.start();
				    slideAnimPanel3SusanComment2_32.setDuration(500000L);
				    	slideAnimPanel3SusanComment2_32.setInterpolator(new OnScrollInterpolatorSlideAnimSusanComment2_32());
				    	slideAnimPanel3SusanComment2_32.start();
				    	
				    // The 3-to-4 set starts alongside the 3-to-2 set above for the same reason:
				    // the direction is unknown here. These two-value scales first snap each
				    // comment to 1.0.
				    scaleXAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleX", 1.0f, 0.6f);
				    scaleYAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleY", 1.0f, 0.6f);
					// Both comments head to the same Y, 70% of the way down the post, while
					// shrinking to 0.6 and fading out. Y 300 and height 500 give 650.
					moveAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "Y", (panel2BluePost.getY() + (float)(panel2BluePost.getMeasuredHeight() * 0.7)));
					fadeAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "alpha", 0);
					
					scaleXAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleX", 1.0f, 0.6f);
				    scaleYAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleY", 1.0f, 0.6f);
					moveAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "Y", (panel2BluePost.getY() + (float)(panel2BluePost.getMeasuredHeight() * 0.7)));
					fadeAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "alpha", 0);
				    	
					fadeAnimArrow_34 = ObjectAnimator.ofFloat(arrow, "alpha", 0);
						
					// 0.834 is also the scale the 5-to-4 swipe restores. If the two differ, the
					// post jumps in size when returning to panel 4.
					scaleXAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", 0.834f);
					scaleYAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 0.834f);
					
					fadeAnimCommentSpace_34 = ObjectAnimator.ofFloat(commentSpace, "alpha", 1);
					
					// 0.7 is also the scale the 5-to-4 swipe restores, so the two values must stay
					// equal.
					scaleXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleX", 0.7f);
					scaleYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleY", 0.7f);
					// A single-value ofFloat animates from whatever the property holds at start()
					// to this target. With commentSpace at Y 765 and 100 tall, the comment ends at
					// 765 - 62 = 703, overlapping the top of commentSpace.
					moveYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "Y", (commentSpace.getY() - (float)(commentSpace.getMeasuredHeight() * 0.62)));			
					// getMeasuredHeight() returns an int, so the division by 7 happens in integers
					// before the cast. A height of 500 gives 71, not 71.43. The offset comes from
					// the post's height, not from commentSpace's width.
					moveXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "X", (commentSpace.getX() - (float)(panel2BluePost.getMeasuredHeight() / 7)));			
					
					// Stacks the grey panel under commentSpace with a gap of 20% of commentSpace's
					// height. Y 765 and height 100 give 765 + 100 + 20 = 885.
					moveAnimPanel4Grey_34 = ObjectAnimator.ofFloat(panel4Grey, "Y", (commentSpace.getY() + commentSpace.getMeasuredHeight() + (float)(commentSpace.getMeasuredHeight() * 0.2)));
					// The second grey panel sits under the first with the same gap. With
					// panel4Grey 150 tall, it lands at 885 + 150 + 20 = 1055. The gap factor
					// appears twice here and once in the line above, so all three must change
					// together to keep the spacing even.
					moveAnimPanel4Grey2_34 = ObjectAnimator.ofFloat(panel4Grey2, "Y", (commentSpace.getY() + commentSpace.getMeasuredHeight() + (float)(commentSpace.getMeasuredHeight() * 0.2) + panel4Grey.getMeasuredHeight() + (float)(commentSpace.getMeasuredHeight() * 0.2)));
					// Bottom-aligns the banner by putting its top at screenHeight minus its own
					// height. The 4-to-3 swipe sends it back to screenHeight.
					moveAnimPanel4Banner_34 = ObjectAnimator.ofFloat(panel4Banner, "Y", (screenHeight - panel4Banner.getMeasuredHeight()));
					
				    scaleXAnimSusanComment1_34.setDuration(500000L);
				    // The listener is attached to only one animator of the 3-to-4 group, so its
				    // callbacks arrive once per swipe rather than once per animator. A new
				    // animator object is built on every swipe, so listeners do not accumulate on
				    // one object.
				    scaleXAnimSusanComment1_34.addListener(panel4Start);
				    	scaleXAnimSusanComment1_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	scaleXAnimSusanComment1_34.start();
				    scaleYAnimSusanComment1_34.setDuration(500000L);
				    	scaleYAnimSusanComment1_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	scaleYAnimSusanComment1_34.start();
				    moveAnimSusanComment1_34.setDuration(500000L);
				    	moveAnimSusanComment1_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	moveAnimSusanComment1_34.start();
				    fadeAnimSusanComment1_34.setDuration(500000L);
				    	fadeAnimSusanComment1_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	fadeAnimSusanComment1_34.start();
				    	
				    scaleXAnimBobComment_34.setDuration(500000L);
				    	scaleXAnimBobComment_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	scaleXAnimBobComment_34.start();
				    scaleYAnimBobComment_34.setDuration(500000L);
				    	scaleYAnimBobComment_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	scaleYAnimBobComment_34.start();
				    moveAnimBobComment_34.setDuration(500000L);
				    	moveAnimBobComment_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	moveAnimBobComment_34.start();
				    fadeAnimBobComment_34.setDuration(500000L);
				    	fadeAnimBobComment_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	fadeAnimBobComment_34.start();
				    	
				    	
				    fadeAnimArrow_34.setDuration(500000L);
				    	fadeAnimArrow_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	fadeAnimArrow_34.start();
				    
				    scaleXAnimPanel2BluePost_34.setDuration(500000L);
				    	scaleXAnimPanel2BluePost_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	scaleXAnimPanel2BluePost_34.start();
				    scaleYAnimPanel2BluePost_34.setDuration(500000L);
				    	scaleYAnimPanel2BluePost_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	scaleYAnimPanel2BluePost_34.start();
				    
				    fadeAnimCommentSpace_34.setDuration(500000L);
				    	fadeAnimCommentSpace_34.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34());
				    	fadeAnimCommentSpace_34.start();
				    	
				    scaleXAnimSusanComment2_34.setDuration(500000L);
				    	scaleXAnimSusanComment2_34.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_34());
				    	scaleXAnimSusanComment2_34.start();
				    scaleYAnimSusanComment2_34.setDuration(500000L);
				    	scaleYAnimSusanComment2_34.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_34());
				    	scaleYAnimSusanComment2_34.start();
				    moveYAnimSusanComment2_34.setDuration(500000L);
				    	moveYAnimSusanComment2_34.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_34());
				    	moveYAnimSusanComment2_34.start();
				    moveXAnimSusanComment2_34.setDuration(500000L);
				    	moveXAnimSusanComment2_34.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_34());
				    	moveXAnimSusanComment2_34.start();
				    	
				    moveAnimPanel4Grey_34.setDuration(500000L);
				    	moveAnimPanel4Grey_34.setInterpolator(new OnScrollInterpolatorMoveBannerGrey_34());
				    	moveAnimPanel4Grey_34.start();
				    	
				    moveAnimPanel4Grey2_34.setDuration(500000L);
				    	moveAnimPanel4Grey2_34.setInterpolator(new OnScrollInterpolatorMoveBannerGrey_34());
				    	moveAnimPanel4Grey2_34.start();
				    	
				    moveAnimPanel4Banner_34.setDuration(500000L);
				    	moveAnimPanel4Banner_34.setInterpolator(new OnScrollInterpolatorMoveBannerGrey_34());
				    	moveAnimPanel4Banner_34.start();

			    	
			    }
			    else if (currentPanel == 4)
			    {
			    	// These are the resting positions left by the 3-to-4 swipe, and the 5-to-4
			    	// animators return each view to them. They are read only while firstTouch_P4
			    	// is true, and this block clears it, so a later swipe from panel 4 does not
			    	// replace them.
			    	if (firstTouch_P4)
			    	{
			    		originalBluePost2Panel4PosY = panel2BluePost.getY();
			    		originalPosCommentSpaceY = commentSpace.getY();
			    		originalSusanComment2PosY_P4 = susanComment2.getY();
			    		originalPosPanel4GreyY = panel4Grey.getY();
			    		originalPosPanel4Grey2Y = panel4Grey2.getY();
			    		
			    		originalSusanComment2PosX_P4 = susanComment2.getX();
			    		originalBluePost2Panel4PosX = panel2BluePost.getX();
			    		originalPosCommentSpaceX = commentSpace.getX();
			    		originalPosPanel4GreyX = panel4Grey.getX();
			    		originalPosPanel4Grey2X = panel4Grey2.getX();	    		
			    		
			    		// Fixed on the first swipe from panel 4 and reused by every later 4-to-5
			    		// swipe. With panel2Banner at Y 400 and 200 tall, the point is 400 - 140 =
			    		// 260. commentSpace then heads to 260 × 1.4 = 364 and susanComment2 to 260
			    		// × 1.3 = 338. Those targets multiply an absolute coordinate, so their
			    		// distance below the point grows with the point's distance from the top.
			    		panel5ConvergePoint = panel2Banner.getY() - (float)(panel2Banner.getMeasuredHeight() * 0.70);
			    		firstTouch_P4 = false;
			    	}

			    	// fade elements back in
			    	scaleXAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleX", 1.0f);
			    	scaleYAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleY", 1.0f);
					// Returns to the Y captured on the first swipe from panel 3.
					moveAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "Y", originalSusanComment1PosY);
					fadeAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "alpha", 1);
					
					scaleXAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "scaleX", 1.0f);
				    scaleYAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "scaleY", 1.0f);
					moveAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "Y", originalBobCommentPosY);
					fadeAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "alpha", 1);
				    	
					fadeAnimArrow_43 = ObjectAnimator.ofFloat(arrow, "alpha", 1);
						
					scaleXAnimPanel2BluePost_43 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", 1.0f); // revert to original scale = 1
					scaleYAnimPanel2BluePost_43 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 1.0f); // revert to original scale = 1
					
					fadeAnimCommentSpace_43 = ObjectAnimator.ofFloat(commentSpace, "alpha", 0); // revert to fade value = 0
					
					scaleXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "scaleX", 1.0f); // revert to original scale = 1
					scaleYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "scaleY", 1.0f); // revert to original scale = 1
					// Uses the X fixed at 0 on the first swipe from panel 3.
					moveXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "X", originalSusanComment2PosX);			
					moveYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "Y", originalSusanComment2PosY);			
					
					// A Y of screenHeight puts each view's top at the bottom edge, fully off
					// screen. The 3-to-4 move raises them again.
					moveAnimPanel4Grey_43 = ObjectAnimator.ofFloat(panel4Grey, "Y", screenHeight);
					moveAnimPanel4Grey2_43 = ObjectAnimator.ofFloat(panel4Grey2, "Y", screenHeight);
				    moveAnimPanel4Banner_43 = ObjectAnimator.ofFloat(panel4Banner, "Y", screenHeight);
				    
				    scaleXAnimSusanComment1_43.setDuration(500000L);
				    	scaleXAnimSusanComment1_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	scaleXAnimSusanComment1_43.start();
				    scaleYAnimSusanComment1_43.setDuration(500000L);
				    	scaleYAnimSusanComment1_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	scaleYAnimSusanComment1_43.start();
				    moveAnimSusanComment1_43.setDuration(500000L);
				    	moveAnimSusanComment1_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	moveAnimSusanComment1_43.start();
				    fadeAnimSusanComment1_43.setDuration(500000L);
				    	fadeAnimSusanComment1_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	fadeAnimSusanComment1_43.start();
				    	
				    scaleXAnimBobComment_43.setDuration(500000L);
				    	scaleXAnimBobComment_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	scaleXAnimBobComment_43.start();
				    scaleYAnimBobComment_43.setDuration(500000L);
				    	scaleYAnimBobComment_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	scaleYAnimBobComment_43.start();
				    moveAnimBobComment_43.setDuration(500000L);
				    	moveAnimBobComment_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	moveAnimBobComment_43.start();
				    fadeAnimBobComment_43.setDuration(500000L);
				    	fadeAnimBobComment_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	fadeAnimBobComment_43.start();
				    	
				    	
				    fadeAnimArrow_43.setDuration(500000L);
				    	fadeAnimArrow_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	fadeAnimArrow_43.start();
				    	
				    scaleXAnimPanel2BluePost_43.setDuration(500000L);
				    	scaleXAnimPanel2BluePost_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	scaleXAnimPanel2BluePost_43.start();
				    scaleYAnimPanel2BluePost_43.setDuration(500000L);
				    	scaleYAnimPanel2BluePost_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	scaleYAnimPanel2BluePost_43.start();
				    
				    fadeAnimCommentSpace_43.setDuration(500000L);
				    	fadeAnimCommentSpace_43.setInterpolator(new OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43());
				    	fadeAnimCommentSpace_43.start();
				    	
				    scaleXAnimSusanComment2_43.setDuration(500000L);
				    	scaleXAnimSusanComment2_43.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_43());
				    	scaleXAnimSusanComment2_43.start();
				    scaleYAnimSusanComment2_43.setDuration(500000L);
				    	scaleYAnimSusanComment2_43.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_43());
				    	scaleYAnimSusanComment2_43.start();
				    moveXAnimSusanComment2_43.setDuration(500000L);
				    	moveXAnimSusanComment2_43.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_43());
				    	moveXAnimSusanComment2_43.start();
				    moveYAnimSusanComment2_43.setDuration(500000L);
				    	moveYAnimSusanComment2_43.setInterpolator(new OnScrollInterpolatorScaleMoveSusanComment2_43());
				    	moveYAnimSusanComment2_43.start();
				    	
				    moveAnimPanel4Grey_43.setDuration(500000L);
				    	moveAnimPanel4Grey_43.setInterpolator(new OnScrollInterpolatorMoveBannerGrey_43());
				    	moveAnimPanel4Grey_43.start();
				    	
				    moveAnimPanel4Grey2_43.setDuration(500000L);
				    	moveAnimPanel4Grey2_43.setInterpolator(new OnScrollInterpolatorMoveBannerGrey_43());
				    	moveAnimPanel4Grey2_43.start();
				    	
				    moveAnimPanel4Banner_43.setDuration(500000L);
				    	moveAnimPanel4Banner_43.setInterpolator(new OnScrollInterpolatorMoveBannerGrey_43());
				    	moveAnimPanel4Banner_43.start();
				    	

			    	// animate 4-5
			    	scaleXAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", 0.0f);
	    		    scaleYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 0.0f);
	    		    // This is 10% of the screen width left of the edge; 1080 gives -108. The grey
	    		    // panels use the same target, and commentSpace goes to -2%, or -21.6.
	    		    moveXAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "X", (float)(screenWidth * -0.1));
	    		    moveYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "Y", panel5ConvergePoint);
	    		    fadeAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 0.0f);
	    		    
	    		    scaleXAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "scaleX", 0.0f);
				    scaleYAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "scaleY", 0.0f);
				    moveXAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "X", (float)(screenWidth * -0.02));
				    moveYAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "Y", (float)(panel5ConvergePoint * 1.4));
				    fadeAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "alpha", 0);
				    
				    scaleXAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "scaleX", 0.0f);
				    scaleYAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "scaleY", 0.0f);
				    moveYAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "Y", (float)(panel5ConvergePoint * 1.3));
				    fadeAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "alpha", 0);
				    
				    scaleXAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "scaleX", 0.0f);
				    scaleXAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "scaleX", 0.0f);
				    scaleYAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "scaleY", 0.0f);
				    scaleYAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "scaleY", 0.0f);
				    moveXAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "X", (float)(screenWidth * -0.1));
				    moveXAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "X", (float)(screenWidth * -0.1));
				    moveYAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel5ConvergePoint);
				    moveYAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel5ConvergePoint);
				    fadeAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "alpha", 0);
				    fadeAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "alpha", 0);
				    
				    fadeAnimPhone_45 = ObjectAnimator.ofFloat(phone, "alpha", 1);
				    fadeAnimScreenClear_45 = ObjectAnimator.ofFloat(screenClear, "alpha", 1);
				    fadeAnimScreenBlur_45 = ObjectAnimator.ofFloat(screenBlur, "alpha", 1);
				    fadeAnimMessage_45 = ObjectAnimator.ofFloat(message, "alpha", 1);
				    
				    // These are single-value slides: panel4Banner heads off to the left and
				    // panel5Banner to X 0, each starting from wherever it is now.
				    slideAnimPanel4Banner_45 = ObjectAnimator.ofFloat(panel4Banner, "X", -screenWidth);
				    slideAnimPanel5Banner_45 = ObjectAnimator.ofFloat(panel5Banner, "X", 0);
				    
				    // The 4-to-3 set above and this 4-to-5 set both run from the same swipe start,
				    // since the direction is not known yet.
				    scaleXAnimPanel2BluePost_45.setDuration(500000L);
				    	scaleXAnimPanel2BluePost_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleXAnimPanel2BluePost_45.start();
				    scaleYAnimPanel2BluePost_45.setDuration(500000L);
				    	scaleYAnimPanel2BluePost_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleYAnimPanel2BluePost_45.start();
				    moveXAnimPanel2BluePost_45.setDuration(500000L);
				    	moveXAnimPanel2BluePost_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveXAnimPanel2BluePost_45.start();
				    moveYAnimPanel2BluePost_45.setDuration(500000L);
				    	moveYAnimPanel2BluePost_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveYAnimPanel2BluePost_45.start();
				    fadeAnimPanel2BluePost_45.setDuration(500000L);
				    	fadeAnimPanel2BluePost_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	fadeAnimPanel2BluePost_45.start();
				    	
				    scaleXAnimCommentSpace_45.setDuration(500000L);
				    	scaleXAnimCommentSpace_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleXAnimCommentSpace_45.start();
				    scaleYAnimCommentSpace_45.setDuration(500000L);
				    	scaleYAnimCommentSpace_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleYAnimCommentSpace_45.start();
				    moveXAnimCommentSpace_45.setDuration(500000L);
				    	moveXAnimCommentSpace_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveXAnimCommentSpace_45.start();
				    moveYAnimCommentSpace_45.setDuration(500000L);
				    	moveYAnimCommentSpace_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveYAnimCommentSpace_45.start();
				    fadeAnimCommentSpace_45.setDuration(500000L);
				    	fadeAnimCommentSpace_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	fadeAnimCommentSpace_45.start();
				    scaleXAnimSusanComment2_45.setDuration(500000L);
				    	scaleXAnimSusanComment2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleXAnimSusanComment2_45.start();
				    scaleYAnimSusanComment2_45.setDuration(500000L);
				    	scaleYAnimSusanComment2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleYAnimSusanComment2_45.start();
				    moveYAnimSusanComment2_45.setDuration(500000L);
				    	moveYAnimSusanComment2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveYAnimSusanComment2_45.start();
				    fadeAnimSusanComment2_45.setDuration(500000L);
				    	fadeAnimSusanComment2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	fadeAnimSusanComment2_45.start();
				    	
				    scaleXAnimPanel4Grey_45.setDuration(500000L);
				    	scaleXAnimPanel4Grey_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleXAnimPanel4Grey_45.start();
				    scaleXAnimPanel4Grey2_45.setDuration(500000L);
				    	scaleXAnimPanel4Grey2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleXAnimPanel4Grey2_45.start();
				    scaleYAnimPanel4Grey_45.setDuration(500000L);
				    	scaleYAnimPanel4Grey_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleYAnimPanel4Grey_45.start();
				    scaleYAnimPanel4Grey2_45.setDuration(500000L);
				    	scaleYAnimPanel4Grey2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	scaleYAnimPanel4Grey2_45.start();
				    moveXAnimPanel4Grey_45.setDuration(500000L);
				    	moveXAnimPanel4Grey_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveXAnimPanel4Grey_45.start();
				    moveXAnimPanel4Grey2_45.setDuration(500000L);
				    	moveXAnimPanel4Grey2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveXAnimPanel4Grey2_45.start();
				    moveYAnimPanel4Grey_45.setDuration(500000L);
				    	moveYAnimPanel4Grey_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveYAnimPanel4Grey_45.start();
				    moveYAnimPanel4Grey2_45.setDuration(500000L);
				    	moveYAnimPanel4Grey2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	moveYAnimPanel4Grey2_45.start();
				    fadeAnimPanel4Grey_45.setDuration(500000L);
				    	fadeAnimPanel4Grey_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	fadeAnimPanel4Grey_45.start();
				    fadeAnimPanel4Grey2_45.setDuration(500000L);
				    	fadeAnimPanel4Grey2_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	fadeAnimPanel4Grey2_45.start();
				    	
				    fadeAnimPhone_45.setDuration(500000L);
				    	fadeAnimPhone_45.setInterpolator(new OnScrollInterpolatorFadePhoneScreen_45());
				    	fadeAnimPhone_45.start();
				    fadeAnimScreenClear_45.setDuration(500000L);
				    	fadeAnimScreenClear_45.setInterpolator(new OnScrollInterpolatorFadePhoneScreen_45());
				    	fadeAnimScreenClear_45.start();
				    // phone and screenClear share one interpolator class, while screenBlur and
				    // message share another. The 5-to-4 fades keep the same pairing.
				    fadeAnimScreenBlur_45.setDuration(500000L);
				    	fadeAnimScreenBlur_45.setInterpolator(new OnScrollInterpolatorFadeMessage_45());
				    	fadeAnimScreenBlur_45.start();
				    fadeAnimMessage_45.setDuration(500000L);
				    	fadeAnimMessage_45.setInterpolator(new OnScrollInterpolatorFadeMessage_45());
				    	fadeAnimMessage_45.start();
				    	
			    	slideAnimPanel5Banner_45.setDuration(500000L);
				    	slideAnimPanel5Banner_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	slideAnimPanel5Banner_45.start(); 
				    slideAnimPanel4Banner_45.setDuration(500000L);
				    	slideAnimPanel4Banner_45.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45());
				    	slideAnimPanel4Banner_45.start(); 
				    	

			    }		    else if (currentPanel == 5)
			    {
			    	// animate 5-4
				    scaleXAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", 0.834f);
	    		    scaleYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 0.834f);
	    		    moveXAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "X", originalBluePost2Panel4PosX);
	    		    moveYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "Y", originalBluePost2Panel4PosY);
	    		    fadeAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 1.0f);
	    		    
	    		    scaleXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleX", 1.0f);
				    scaleYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleY", 1.0f);
				    moveXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "X", originalPosCommentSpaceX);
				    moveYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "Y", originalPosCommentSpaceY);
				    fadeAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "alpha", 1);
				    
				    scaleXAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "scaleX", 0.7f);
				    scaleYAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "scaleY", 0.7f);
				    moveXAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "X", originalSusanComment2PosX_P4);
				    moveYAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "Y", originalSusanComment2PosY_P4);
				    fadeAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "alpha", 1);
				    
				    scaleXAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "scaleX",1.0f);
				    scaleXAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "scaleX",1.0f);
				    scaleYAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "scaleY", 1.0f);
				    scaleYAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "scaleY",1.0f);
				    moveXAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "X", originalPosPanel4GreyX);
				    moveXAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "X", originalPosPanel4Grey2X);
				    moveYAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "Y", originalPosPanel4GreyY);
				    moveYAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "Y", originalPosPanel4Grey2Y);
				    fadeAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "alpha", 1);
				    fadeAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "alpha", 1);
				    
				    fadeAnimPhone_54 = ObjectAnimator.ofFloat(phone, "alpha", 0);
				    fadeAnimScreenClear_54 = ObjectAnimator.ofFloat(screenClear, "alpha", 0);
				    fadeAnimScreenBlur_54 = ObjectAnimator.ofFloat(screenBlur, "alpha", 0);
				    fadeAnimMessage_54 = ObjectAnimator.ofFloat(message, "alpha", 0);
				    
				    slideAnimPanel4Banner_54 = ObjectAnimator.ofFloat(panel4Banner, "X", 0);
				    slideAnimPanel5Banner_54 = ObjectAnimator.ofFloat(panel5Banner, "X", screenWidth);
				    
				    scaleXAnimPanel2BluePost_54.setDuration(500000L);
				    	scaleXAnimPanel2BluePost_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleXAnimPanel2BluePost_54.start();
				    scaleYAnimPanel2BluePost_54.setDuration(500000L);
				    	scaleYAnimPanel2BluePost_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleYAnimPanel2BluePost_54.start();
				    moveXAnimPanel2BluePost_54.setDuration(500000L);
				    	moveXAnimPanel2BluePost_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveXAnimPanel2BluePost_54.start();
				    moveYAnimPanel2BluePost_54.setDuration(500000L);
				    	moveYAnimPanel2BluePost_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveYAnimPanel2BluePost_54.start();
				    fadeAnimPanel2BluePost_54.setDuration(500000L);
				    	fadeAnimPanel2BluePost_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	fadeAnimPanel2BluePost_54.start();
				    	
				    scaleXAnimCommentSpace_54.setDuration(500000L);
				    	scaleXAnimCommentSpace_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleXAnimCommentSpace_54.start();
				    scaleYAnimCommentSpace_54.setDuration(500000L);
				    	scaleYAnimCommentSpace_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleYAnimCommentSpace_54.start();
				    moveXAnimCommentSpace_54.setDuration(500000L);
				    	moveXAnimCommentSpace_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveXAnimCommentSpace_54.start();
				    moveYAnimCommentSpace_54.setDuration(500000L);
				    	moveYAnimCommentSpace_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveYAnimCommentSpace_54.start();
				    fadeAnimCommentSpace_54.setDuration(500000L);
				    	fadeAnimCommentSpace_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	fadeAnimCommentSpace_54.start();
				    scaleXAnimSusanComment2_54.setDuration(500000L);
				    	scaleXAnimSusanComment2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleXAnimSusanComment2_54.start();
				    scaleYAnimSusanComment2_54.setDuration(500000L);
				    	scaleYAnimSusanComment2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleYAnimSusanComment2_54.start();
				    moveXAnimSusanComment2_54.setDuration(500000L);
				    	moveXAnimSusanComment2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveXAnimSusanComment2_54.start();
				    moveYAnimSusanComment2_54.setDuration(500000L);
				    	moveYAnimSusanComment2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveYAnimSusanComment2_54.start();
				    fadeAnimSusanComment2_54.setDuration(500000L);
				    	fadeAnimSusanComment2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	fadeAnimSusanComment2_54.start();
				    	
				    scaleXAnimPanel4Grey_54.setDuration(500000L);
				    	scaleXAnimPanel4Grey_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleXAnimPanel4Grey_54.start();
				    scaleXAnimPanel4Grey2_54.setDuration(500000L);
				    	scaleXAnimPanel4Grey2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleXAnimPanel4Grey2_54.start();
				    scaleYAnimPanel4Grey_54.setDuration(500000L);
				    	scaleYAnimPanel4Grey_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleYAnimPanel4Grey_54.start();
				    scaleYAnimPanel4Grey2_54.setDuration(500000L);
				    	scaleYAnimPanel4Grey2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	scaleYAnimPanel4Grey2_54.start();
				    moveXAnimPanel4Grey_54.setDuration(500000L);
				    	moveXAnimPanel4Grey_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveXAnimPanel4Grey_54.start();
				    moveXAnimPanel4Grey2_54.setDuration(500000L);
				    	moveXAnimPanel4Grey2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveXAnimPanel4Grey2_54.start();
				    moveYAnimPanel4Grey_54.setDuration(500000L);
				    	moveYAnimPanel4Grey_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveYAnimPanel4Grey_54.start();
				    moveYAnimPanel4Grey2_54.setDuration(500000L);
				    	moveYAnimPanel4Grey2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	moveYAnimPanel4Grey2_54.start();
				    fadeAnimPanel4Grey_54.setDuration(500000L);
				    	fadeAnimPanel4Grey_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	fadeAnimPanel4Grey_54.start();
				    fadeAnimPanel4Grey2_54.setDuration(500000L);
				    	fadeAnimPanel4Grey2_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	fadeAnimPanel4Grey2_54.start();
				    	
				    fadeAnimPhone_54.setDuration(500000L);
				    	fadeAnimPhone_54.setInterpolator(new OnScrollInterpolatorFadePhoneScreen_54());
				    	fadeAnimPhone_54.start();
				    fadeAnimScreenClear_54.setDuration(500000L);
				    	fadeAnimScreenClear_54.setInterpolator(new OnScrollInterpolatorFadePhoneScreen_54());
				    	fadeAnimScreenClear_54.start();
				    fadeAnimScreenBlur_54.setDuration(500000L);
			    		fadeAnimScreenBlur_54.setInterpolator(new OnScrollInterpolatorFadeMessage_54());
			    		fadeAnimScreenBlur_54.start();
				    fadeAnimMessage_54.setDuration(500000L);
				    	fadeAnimMessage_54.setInterpolator(new OnScrollInterpolatorFadeMessage_54());
				    	fadeAnimMessage_54.start();
				    	
			    	slideAnimPanel5Banner_54.setDuration(500000L);
				    	slideAnimPanel5Banner_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	slideAnimPanel5Banner_54.start(); 
				    slideAnimPanel4Banner_54.setDuration(500000L);
				    	slideAnimPanel4Banner_54.setInterpolator(new OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54());
				    	slideAnimPanel4Banner_54.start();
				    
			    }
		    
		    }
	    }
	    }

	
		// Updates the scroll fraction and picks the transition for the current panel and direction.
	    public void duringSwipe(float yOffset, int yOffsetPixels)
	    {
    	// earlySwipe was decided when this gesture started. If that start came too soon after the
    	// last swipe, every offset update of the gesture is dropped, and scrollDistance,
    	// scrollDirection and transition keep their old values.
    	if (!earlySwipe)
    	{
    	
		    if (startAnimEnded) // This statement disallows user from swiping before start animation has ended
		    {
		    	// Disallows null animations when user has not started swiping the viewpager and there is no scrollDistance
			    scrollDistance = yOffset / screenWidth;
			    // Only an exact 0 is replaced. Tiny or negative values pass through unchanged. The
			    // 0.01 matches what onSwipeStart sets.
			    if (scrollDistance == 0) scrollDistance = 0.01f;
			    
			    // The table below matches only 0 and 1. Any other value leaves transition as it
			    // was, and so does panel 0 with direction 1 or a panel outside 0 to 5.
			    scrollDirection = yOffsetPixels; // 0 or 1
			    
			    // Sets the transition value
			    	    if (currentPanel == 0 && scrollDirection == 0)
			    {
				    // For panels 2 to 5, direction 0 gives 2p - 1 and direction 1 gives 2p - 2, so
				    // panel 4 gives 7 and 6. Panels 0 and 1 break the pattern with 0, 1 and -1.
				    transition = 0;
			    }
			    else if (currentPanel == 1 && scrollDirection == 0)
			    {
				    transition = 1;
			    }
			    else if (currentPanel == 1 && scrollDirection == 1)
			    {
				    transition = -1;
			    }
			    else if (currentPanel == 2 && scrollDirection == 0)
			    {
				    transition = 3;
			    }
			    else if (currentPanel == 2 && scrollDirection == 1)
			    {
				    transition = 2;
			    }
			    else if (currentPanel == 3 && scrollDirection == 0)
			    {
				    transition = 5;
			    }
			    else if (currentPanel == 3 && scrollDirection == 1)
			    {
				    transition = 4;
			    }
			    else if (currentPanel == 4 && scrollDirection == 0)
			    {
				    transition = 7;
			    }
			    else if (currentPanel == 4 && scrollDirection == 1)
			    {
				    transition = 6;
			    }
			    else if (currentPanel == 5 && scrollDirection == 0)
			    {
				    transition = 9;
			    }
			    else if (currentPanel == 5 && scrollDirection == 1)
			    {
				    transition = 8;
			    }
			
		    }
    	
    	}

    }


}

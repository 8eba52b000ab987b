package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fragment state for the onboarding sequence: the splash screen, five panels, the transitions
 * between neighbouring panels and the one to login, and the views and animators each transition
 * moves.
 */
public class OnBoardingFragment extends ConvoBaseFragment {

	// Linear interpolation: output equals input
	private class NormalInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float f) {
			// Returns the input unchanged, so an animator using this interpolator advances at a
			// constant rate; at 0.25 of the duration it has covered 0.25 of its change.
			return f;
		}
	}

	private String TAG = "OnBoardingFragment";

	private RelativeLayout parentLayout;
	private RelativeLayout splashScreen, panel1Banner, panel2Banner,
			panel4Banner, panel5Banner, bobComment, susanComment1,
			susanComment2, commentSpace, message, phone;
	private ImageView greyPost_0, greyPost_1, greyPost1, greyPost2, greyPost3,
			panel1BluePost, panel2BluePost, panel4Grey, panel4Grey2, circle1,
			circle2, circle3, circle4, arrow, screenClear, screenBlur;
	private TextView susanComment2Name;

	// states
	private final float SWIPE_THRESHOLD;
	/**
	 * The constants here and the unnumbered swipe threshold above are blank finals: every
	 * constructor must assign each one exactly once, or the class does not compile.
	 */
	private final int AFTER_SWIPE_ANIMATION_SPEED;
	private final int INITIAL_ANIMATION_DURATION;
	private final int INVALID_TRANSITION;
	private final int FROM_SPLASH_TO_PANEL1;
	private final int FROM_PANEL1_TO_PANEL2;
	private final int FROM_PANEL2_TO_PANEL1;
	private final int FROM_PANEL2_TO_PANEL3;
	private final int FROM_PANEL3_TO_PANEL2;
	private final int FROM_PANEL3_TO_PANEL4;
	private final int FROM_PANEL4_TO_PANEL3;
	private final int FROM_PANEL4_TO_PANEL5;
	private final int FROM_PANEL5_TO_PANEL4;
	private final int FROM_PANEL5_TO_LOGIN;
	private int transition;

	// panels
	public static final int LEFT = 0;
	/**
	 * LEFT and RIGHT are compile-time constants, so classes that use them have the values copied
	 * in. If they change, those classes must be recompiled.
	 */
	public static final int RIGHT = 1;
	private int currentPanel;

	private final float BLUE_POST2_SCALE_P4;

	// parameters
	private float originalSplashPosX, originalPosBluePostX,
			originalPosBluePostY, originalPosPanel4GreyX,
			originalPosPanel4GreyY, originalPosPanel4Grey2X,
			originalPosPanel4Grey2Y, originalPosCommentSpaceY,
			originalPosCommentSpaceX, originalSusanComment2PosY,
			originalSusanComment2PosX, originalSusanComment2PosY_P4,
			originalSusanComment2PosX_P4, originalSusanComment1PosY, originalBobCommentPosY,
			panel5ConvergePoint, originalBluePost2Panel4PosX, originalBluePost2Panel4PosY;
	private float scrollDistance, scrollUpPosition;
	private int scrollDirection;
	private boolean firstTouch_P1, firstTouch_P3,
			firstTouch_P4, firstTouch_P0;

	// animations
	ObjectAnimator fadeAnimArrow_12, fadeAnimArrow_21, fadeAnimArrow_43,
			fadeAnimArrow_34, fadeAnimGreyPost1_12, fadeAnimGreyPost1_21,
			fadeAnimGreyPost2_12, fadeAnimGreyPost2_21, fadeAnimGreyPost3_12,
			fadeAnimGreyPost3_21, fadeAnimBobComment_34, fadeAnimBobComment_43,
			fadeAnimCommentSpace_34, fadeAnimCommentSpace_43,
			fadeAnimCommentSpace_45, fadeAnimCommentSpace_54, fadeAnimPhone_45,
			fadeAnimPhone_54, fadeAnimMessage_45, fadeAnimMessage_54,
			fadeAnimSusanComment_12, fadeAnimSusanComment_21,
			fadeAnimPanel1BluePost_12, fadeAnimPanel1BluePost_21,
			fadeAnimPanel2BluePost_12, fadeAnimPanel2BluePost_21, fadeAnimScreenClear_45,
			fadeAnimScreenClear_54, fadeAnimScreenBlur_45, fadeAnimScreenBlur_54,
			fadeAnimPanel2BluePost_45, fadeAnimPanel2BluePost_54,
			fadeAnimPanel4Grey_45, fadeAnimPanel4Grey_54,
			fadeAnimPanel4Grey2_45, fadeAnimPanel4Grey2_54,
			scaleXAnimSusanComment2_34, scaleYAnimSusanComment2_34,
			scaleXAnimSusanComment2_43, scaleYAnimSusanComment2_43,
			scaleXAnimSusanComment2_45, scaleYAnimSusanComment2_45,
			scaleXAnimSusanComment2_54, scaleYAnimSusanComment2_54,
			fadeAnimSusanComment1_34, fadeAnimSusanComment1_43,
			fadeAnimSusanComment2_45, fadeAnimSusanComment2_54,
			slideAnimSplash_S1, slideAnimPanel1Banner_S1,
			slideAnimPanel2Banner_23, slideAnimPanel2Banner_32,
			slideAnimPanel3BobComment_23, slideAnimPanel3BobComment_32,
			slideAnimPanel4Banner_45, slideAnimPanel4Banner_54,
			slideAnimPanel5Banner_45, slideAnimPanel5Banner_54,
			slideAnimPanel3SusanComment2_23, slideAnimPanel3SusanComment2_32, scaleAnimBluePostX_12,
			scaleAnimBluePostY_12, scaleAnimBluePostX_21, scaleAnimBluePostY_21;

	/**
	 * These animators have no access modifier, so any class in com.synodor.android.ui can read or
	 * replace them.
	 */
	ObjectAnimator scrollAnimGreyPost1, scrollAnimGreyPost2,
			scrollAnimGreyPost3, scrollAnimPanel1BluePost, scrollAnimGreyPost_0,
			scrollAnimGreyPost_1, scrollAnimGreyPost_2, scrollAnimGreyPost_3,
			scrollAnimGreyPost_4, scrollAnimGreyPost_5;

	ObjectAnimator scaleXAnimPanel2BluePost_43,
			moveXAnimPanel2BluePost_54, scaleYAnimPanel2BluePost_43,
			moveYAnimPanel2BluePost_54, scaleXAnimPanel2BluePost_34,
			moveXAnimPanel2BluePost_45, scaleYAnimPanel2BluePost_34,
			moveYAnimPanel2BluePost_45, scaleXAnimPanel4Grey_45,
			moveXAnimPanel4Grey_54, scaleYAnimPanel4Grey_45,
			moveYAnimPanel4Grey_54, scaleXAnimPanel4Grey_54,
			moveXAnimPanel4Grey_45, scaleYAnimPanel4Grey_54,
			moveYAnimPanel4Grey_45, scaleXAnimPanel4Grey2_45,
			moveXAnimPanel4Grey2_54, scaleYAnimPanel4Grey2_45,
			moveYAnimPanel4Grey2_54, scaleXAnimPanel4Grey2_54,
			moveXAnimPanel4Grey2_45, scaleYAnimPanel4Grey2_54,
			moveYAnimPanel4Grey2_45, moveAnimPanel4Banner_34,
			moveAnimPanel4Grey_34,
			moveAnimPanel4Grey2_34, moveAnimPanel4Banner_43,
			moveAnimPanel4Grey_43,
			moveAnimPanel4Grey2_43, moveAnimSusanComment1_34,
			moveAnimSusanComment1_43, scaleXAnimSusanComment1_43,
			scaleYAnimSusanComment1_43, scaleXAnimSusanComment1_34,
			scaleYAnimSusanComment1_34, moveAnimPanel1Banner_12,
			scaleXAnimPanel2BluePost_45, scaleYAnimPanel2BluePost_45,
			scaleXAnimPanel2BluePost_54, scaleYAnimPanel2BluePost_54,
			moveAnimBluePostX_12, moveAnimBluePostY_12,
			moveAnimBluePostX_21, moveAnimBluePostY_21,
			moveAnimPanel1Banner_21, moveYAnimCommentSpace_45,
			moveYAnimCommentSpace_54, scaleXAnimBobComment_34,
			moveXAnimSusanComment2_34, scaleYAnimBobComment_34,
			moveYAnimSusanComment2_34, scaleXAnimBobComment_43,
			moveXAnimSusanComment2_43, scaleYAnimBobComment_43,
			moveYAnimSusanComment2_43, scaleXAnimCommentSpace_45,
			moveXAnimCommentSpace_54,
			scaleYAnimCommentSpace_45, scaleXAnimCommentSpace_54,
			moveXAnimCommentSpace_45, scaleYAnimCommentSpace_54,
			moveYAnimSusanComment2_45, moveXAnimSusanComment2_54,
			moveYAnimSusanComment2_54,
			moveAnimBobComment_34, moveAnimBobComment_43;

	/**
	 * Stays 0 until it is assigned. Any size or position worked out from it before then is 0.
	 */
	int screenWidth;
	long lastSwipeEndTime;

	/**
	 * Both flags start as false until the code sets them.
	 */
	boolean earlySwipe, bEndingSelf;

	int screenHeight;
	float animStartPointSet1_T1T2, animEndPointSet1_T1T2;
	float animStartPointSet2_T1T2, animEndPointSet2_T1T2;
	float animStartPointSet3_T1T2, animEndPointSet3_T1T2;
	float animStartPointSet1_T5, animEndPointSet1_T5;
	float animStartPointSet2_T5, animEndPointSet2_T5;
	float animStartPointSet3_T5, animEndPointSet3_T5;
	float animStartPointSet1_T7, animEndPointSet1_T7;
	float animStartPointSet2_T7, animEndPointSet2_T7;
	float animStartPointSet3_T7, animEndPointSet3_T7;

	float animStartPointSet2_T3, animEndPointSet2_T3;
	float animStartPointSet2_T4, animEndPointSet2_T4;

	/**
	 * NormalInterpolator is a non-static inner class, so each instance keeps a reference to this
	 * fragment and can only be created from an instance of it.
	 */
	NormalInterpolator normalInterpolator;

	boolean startAnimEnded;

	// animation listeners
	private Animator.AnimatorListener splashEnd, panel5End, panel2End,
			panel3End, panel4Start, susanComment2_34_end,
			susanComment2_43_end, startAnimEnd;
}

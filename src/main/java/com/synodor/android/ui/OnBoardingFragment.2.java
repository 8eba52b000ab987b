package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.synodor.android.R;

public class OnBoardingFragment extends ConvoBaseFragment{


	private RelativeLayout message;
	
    private ImageView screenBlur;
	
    private ImageView greyPost1;

	private ImageView greyPost2;

	private ImageView greyPost3;
	
	private ImageView greyPost_0;
	private ImageView greyPost_1;
	
	private ImageView panel1BluePost;
	private ImageView panel2BluePost;
	
	private RelativeLayout susanComment1;
	private RelativeLayout susanComment2;
	private TextView susanComment2Name;
	private RelativeLayout panel2Banner;
	private ImageView arrow;
	
	private ImageView circle1;
	private ImageView circle2;
	private ImageView circle3;
	private ImageView circle4;
    

    ObjectAnimator scrollAnimPanel1BluePost;
    ObjectAnimator scrollAnimGreyPost_0;
    ObjectAnimator scrollAnimGreyPost_1;
    ObjectAnimator scrollAnimGreyPost1;
    ObjectAnimator scrollAnimGreyPost2;
    ObjectAnimator scrollAnimGreyPost3;

    ObjectAnimator fadeAnimPanel1BluePost_12;
    ObjectAnimator fadeAnimPanel2BluePost_12;
    ObjectAnimator fadeAnimArrow_12;
    ObjectAnimator fadeAnimMessage_45;
    ObjectAnimator fadeAnimScreenBlur_45;
    ObjectAnimator slideAnimPanel3SusanComment2_23;
    ObjectAnimator fadeAnimSusanComment_12;
	
    private final float SWIPE_THRESHOLD = (float) 0.10; //Swipe distance (0-1)
    private final int AFTER_SWIPE_ANIMATION_SPEED = 180; //ms
    
    private final int INITIAL_ANIMATION_DURATION = 500000; //ms
    
    /**
     * INVALID_TRANSITION is -1 so it can never match one of the 0 to 9 transition codes.
     */
    private final int INVALID_TRANSITION = -1;
    private final int FROM_SPLASH_TO_PANEL1 = 0;
    private final int FROM_PANEL1_TO_PANEL2 = 1;
    private final int FROM_PANEL2_TO_PANEL1 = 2;
    private final int FROM_PANEL2_TO_PANEL3 = 3;
    private final int FROM_PANEL3_TO_PANEL2 = 4;
    private final int FROM_PANEL3_TO_PANEL4 = 5;
    private final int FROM_PANEL4_TO_PANEL3 = 6;
    private final int FROM_PANEL4_TO_PANEL5 = 7;
    private final int FROM_PANEL5_TO_PANEL4 = 8;
    private final int FROM_PANEL5_TO_LOGIN = 9;
    
    private int transition = FROM_PANEL1_TO_PANEL2;
    private int currentPanel = 0;

    private final float BLUE_POST2_SCALE_P4 = 0.834f;
    
    private float scrollDistance = (float) 0.01;
    private float scrollUpPosition = 0;
    private int scrollDirection = 1;
    
    private boolean firstTouch_P0 = true;
    private boolean firstTouch_P1 = true;
    private boolean firstTouch_P3 = true;
    private boolean firstTouch_P4 = true;
    
    long lastSwipeEndTime = 0;
    boolean earlySwipe = false;
    boolean startAnimEnded = false;

    int screenWidth = 0;
    int screenHeight = 0;
    
    //Scroll distances (0-1 of animation duration)
    float animStartPointSet1_T1T2 = (float) .01; float animEndPointSet1_T1T2 = (float) .5;
    /**
     * Set2 begins where Set1 ends (.5) and Set3 begins where Set2 ends (.9), so the three phases
     * of this transition cover .01 to 1 without gap or overlap.
     */
    float animStartPointSet2_T1T2 = (float) .5; float animEndPointSet2_T1T2 = (float) .9;
    float animStartPointSet3_T1T2 = (float) .9; float animEndPointSet3_T1T2 = (float) 1;
    float animStartPointSet2_T3 = (float) .9; float animEndPointSet2_T3 = (float) 1;
    float animStartPointSet2_T4 = (float) .01; float animEndPointSet2_T4 = (float) .4;
    float animStartPointSet1_T5 = (float) .01; float animEndPointSet1_T5 = (float) .7;
    /**
     * Unlike T1T2, the T5 sets overlap: Set2 (.5 to .7) runs inside the tail of Set1 (.01 to .7).
     */
    float animStartPointSet2_T5 = (float) .5; float animEndPointSet2_T5 = (float) .7;
    float animStartPointSet3_T5 = (float) .8; float animEndPointSet3_T5 = (float) 1;
    float animStartPointSet1_T7 = (float) .01; float animEndPointSet1_T7 = (float) .1;
    float animStartPointSet2_T7 = (float) .01; float animEndPointSet2_T7 = (float) .7;
    float animStartPointSet3_T7 = (float) .9; float animEndPointSet3_T7 = (float) 1;
    
    /**
     * Identity interpolator: output equals elapsed fraction, giving linear motion.
     */
    NormalInterpolator normalInterpolator = new NormalInterpolator();
    

    boolean bEndingSelf = false;
    
    

    private Animator.AnimatorListener splashEnd = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
			
			//Set Panel1 views to end position of Splash screen
			greyPost_1.setY (screenHeight);
			// Each post is placed below the previous one by its own measured height, starting at
			// screenHeight, so the whole stack begins off the bottom of the screen. The views must
			// already be measured; before layout every height is 0 and all six would sit at
			// screenHeight.
			greyPost_0.setY (greyPost_1.getY() +  greyPost_0.getMeasuredHeight());
			greyPost1.setY (greyPost_0.getY() +  greyPost1.getMeasuredHeight());
			panel1BluePost.setY (greyPost1.getY() + panel1BluePost.getMeasuredHeight());
			greyPost2.setY (panel1BluePost.getY() + greyPost2.getMeasuredHeight());
			greyPost3.setY (greyPost2.getY() + greyPost3.getMeasuredHeight());

			greyPost_1.setAlpha (1);
			greyPost_0.setAlpha (1);
			greyPost1.setAlpha (1);
			greyPost2.setAlpha (1);
			greyPost3.setAlpha (1);
			panel1BluePost.setAlpha (1);
			
			panel2Banner.setAlpha (1);
			
			
			circle1.setAlpha (1);
			circle2.setAlpha (1);
			circle3.setAlpha (1);
			circle4.setAlpha (1);
			
			// The arrow is placed relative to panel2BluePost's size, not the screen. For a
			// 1000x800 post it lands at y 760, x 216.
			arrow.setY (panel2BluePost.getMeasuredHeight() * .76f);
			arrow.setX (panel2BluePost.getMeasuredWidth() * .27f);
			
			arrow.setScaleY(1.065f);
			arrow.setScaleX(1.15f);
			
			// Animate from splash screen to Panel1
			scrollAnimGreyPost_1 = ObjectAnimator.ofFloat (greyPost_1, "Y", 
		    		 300 - greyPost1.getMeasuredHeight()
		    		 - (float) (panel1BluePost.getMeasuredHeight() * .08)
		    		 - greyPost1.getMeasuredHeight()
		    		 - (float) (panel1BluePost.getMeasuredHeight() * .08)
		    		 - greyPost1.getMeasuredHeight()
		    		 - (float) (panel1BluePost.getMeasuredHeight() * .08));
			// All six scroll animators share the 1500 ms duration and a decelerate curve, so the
			// posts move as one stack and keep their spacing throughout.
			scrollAnimGreyPost_1.setDuration(1500);
			scrollAnimGreyPost_1.setInterpolator(new DecelerateInterpolator());
			scrollAnimGreyPost_1.start();
			
			scrollAnimGreyPost_0 = ObjectAnimator.ofFloat (greyPost_0, "Y", 
   		 300 - greyPost1.getMeasuredHeight()
   		 - (float) (panel1BluePost.getMeasuredHeight() * .08)
   		 - greyPost1.getMeasuredHeight()
   		 - (float) (panel1BluePost.getMeasuredHeight() * .08));
			scrollAnimGreyPost_0.setDuration(1500);
			scrollAnimGreyPost_0.setInterpolator(new DecelerateInterpolator());
			scrollAnimGreyPost_0.start();
			
			scrollAnimGreyPost1 = ObjectAnimator.ofFloat (greyPost1, "Y", 
   		 300 - greyPost1.getMeasuredHeight()
   		 - (float) (panel1BluePost.getMeasuredHeight() * .08));
			scrollAnimGreyPost1.setDuration(1500);
			scrollAnimGreyPost1.setInterpolator(new DecelerateInterpolator());
			scrollAnimGreyPost1.start();
			
			// panel1BluePost anchors the Panel1 layout at Y 300. The other targets are offset from
			// it by post heights, plus a gap of 8% of the blue post's height. With greyPost1 at
			// 200 px and the blue post at 500 px (gap 40), greyPost1 goes to 60, greyPost_0 to
			// -180 and greyPost_1 to -420. Above the anchor, every step uses greyPost1's height.
			scrollAnimPanel1BluePost = ObjectAnimator.ofFloat (panel1BluePost, "Y", 
   		 300);
			// Only this animator carries startAnimEnd. The others start in the same frame with the
			// same duration, so its end stands for the whole splash scroll.
			scrollAnimPanel1BluePost.addListener (startAnimEnd);
			scrollAnimPanel1BluePost.setDuration(1500);
			scrollAnimPanel1BluePost.setInterpolator(new DecelerateInterpolator());
			scrollAnimPanel1BluePost.start();
			
			scrollAnimGreyPost2 = ObjectAnimator.ofFloat (greyPost2, "Y", 
   		 300 + panel1BluePost.getMeasuredHeight()
   		+ (float) (panel1BluePost.getMeasuredHeight() * .08));
			scrollAnimGreyPost2.setDuration(1500);
			scrollAnimGreyPost2.setInterpolator(new DecelerateInterpolator());
			scrollAnimGreyPost2.start();
			
			scrollAnimGreyPost3 = ObjectAnimator.ofFloat (greyPost3, "Y", 
   		 300 + panel1BluePost.getMeasuredHeight()
   		+ (float) (panel1BluePost.getMeasuredHeight() * .08)
   		+ greyPost2.getMeasuredHeight()
   		+ (float) (greyPost2.getMeasuredHeight() * .08));
			scrollAnimGreyPost3.setDuration(1500);
			scrollAnimGreyPost3.setInterpolator(new DecelerateInterpolator());
			scrollAnimGreyPost3.start();

		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
    };
    
    private Animator.AnimatorListener panel5End = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Panel 2, 3 and 5 end listeners all wait the same 300 ms before their follow-up
			// animation.
			long animDelay = 300;
			
			
			// Run after a short delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				  public void run() {
					  
					  //Fade in screen blur
						fadeAnimScreenBlur_45 = ObjectAnimator.ofFloat(screenBlur, "alpha", 
			    				new float[] {screenBlur.getAlpha(), 1});
						fadeAnimScreenBlur_45.setDuration(300);
						fadeAnimScreenBlur_45.setInterpolator(normalInterpolator);
						fadeAnimScreenBlur_45.start();
						
						//Fade in message box
						fadeAnimMessage_45 = ObjectAnimator.ofFloat(message, "alpha", 
			    				new float[] {message.getAlpha(), 1});
						fadeAnimMessage_45.setDuration(300);
						fadeAnimMessage_45.setInterpolator(normalInterpolator);
						fadeAnimMessage_45.start();
				  }
				}, animDelay);

			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
    };    

    private Animator.AnimatorListener panel2End = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			long animDelay = 300;
			
			// Run after a short delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				  public void run() {
					//Fade in (T1) comment
						fadeAnimSusanComment_12 = ObjectAnimator.ofFloat(susanComment1, "alpha", 
			    				new float[] {susanComment1.getAlpha(), 1});
						fadeAnimSusanComment_12.setDuration(AFTER_SWIPE_ANIMATION_SPEED);
						fadeAnimSusanComment_12.setInterpolator(normalInterpolator);
						fadeAnimSusanComment_12.start();
						
						//Fade in arrow
						fadeAnimArrow_12 = ObjectAnimator.ofFloat(arrow, "alpha", 
			    				new float[] {arrow.getAlpha(), 1});
						fadeAnimArrow_12.setDuration(AFTER_SWIPE_ANIMATION_SPEED);
						fadeAnimArrow_12.setInterpolator(normalInterpolator);
						fadeAnimArrow_12.start();
						
						//Fade in Panel2BluePost
						fadeAnimPanel2BluePost_12 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 
			    				new float[] {panel2BluePost.getAlpha(), 1});
						// Zero duration makes panel2BluePost appear at once, while panel1BluePost
						// fades out over AFTER_SWIPE_ANIMATION_SPEED.
						fadeAnimPanel2BluePost_12.setDuration(0);
						fadeAnimPanel2BluePost_12.setInterpolator(normalInterpolator);
						fadeAnimPanel2BluePost_12.start();

						//Fade out Panel1BluePost
						fadeAnimPanel1BluePost_12 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", 
			    				new float[] {panel1BluePost.getAlpha(), 0});
						fadeAnimPanel1BluePost_12.setDuration(AFTER_SWIPE_ANIMATION_SPEED);
						fadeAnimPanel1BluePost_12.setInterpolator(normalInterpolator);
						fadeAnimPanel1BluePost_12.start();
				  }
				}, animDelay);

			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
			
		}
    };
    
    private Animator.AnimatorListener panel3End = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
			long animDelay = 300;
			
			// Run after a short delay
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				  public void run() {
					  //Slide in comment2
					  slideAnimPanel3SusanComment2_23 = ObjectAnimator.ofFloat(susanComment2, "X", 
			    				new float[] {susanComment2.getX(), 0});
					  slideAnimPanel3SusanComment2_23.setDuration(AFTER_SWIPE_ANIMATION_SPEED);
					  slideAnimPanel3SusanComment2_23.setInterpolator(normalInterpolator);
					  slideAnimPanel3SusanComment2_23.start();

				  }
				}, animDelay);
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
    };
    
    private Animator.AnimatorListener panel4Start = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
			
		    // The arrow is hidden as soon as the Panel4 animation starts, not when it ends.
		    arrow.setAlpha(0);
			
		}
    };
    
    private Animator.AnimatorListener susanComment2_34_end = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
			
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		    // This listener and susanComment2_43_end set opposite name colours at start, so going
		    // forward and back restores the original colour. Both need the fragment attached,
		    // because getActivity() returns null otherwise.
		    susanComment2Name.setTextColor(getActivity().getResources().getColor(R.color.onBoarding_text));
			
		}
	};

    private Animator.AnimatorListener susanComment2_43_end = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		    susanComment2Name.setTextColor(getActivity().getResources().getColor(R.color.white));
			
		}
	};

    private Animator.AnimatorListener startAnimEnd = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			// On Android, cancel() also calls onAnimationEnd, so this flag becomes true whether
			// the splash scroll finished or was cancelled.
			startAnimEnded = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
			
		}
    };
    
    /**
     * Returns its input unchanged, e.g. 0.25 maps to 0.25.
     */
    private class NormalInterpolator implements Interpolator{

        @Override
        public float getInterpolation(float input) {
            return input;
        }
    }
    
}

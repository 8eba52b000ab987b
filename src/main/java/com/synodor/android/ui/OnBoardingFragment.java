/*
 * Drives a splash screen and five onboarding panels with property animations tied to a drag
 * gesture. onCreateView hides each panel's views or parks them off screen, then after 1500 ms
 * slides the splash out. A chain of listeners then stacks the panel 1 posts and sets
 * startAnimEnded, which unlocks swipes. For each gesture, onSwipeStart starts long ObjectAnimators
 * for the moves that leave the current panel, and duringSwipe writes scrollDistance and a
 * transition code that the scroll interpolators read in place of elapsed time. On release,
 * onSwipeEnd cancels the stored animators and then either carries the views to the neighbouring
 * panel or snaps them back, updating currentPanel; a carry past panel 5 calls finish.
 */
package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import com.synodor.android.R;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.synodor.android.ConvoMain;
import com.synodor.android.listeners.OnBoardingSwipeListener;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.MixPanelEventSender;
import java.util.Calendar;

/**
 * Fragment state for the onboarding sequence: the splash screen, five panels, the transitions
 * between neighbouring panels and the one to login, and the views and animators each transition
 * moves.
 *
 * Onboarding screen with panels 0 to 5. Each swipe start builds a fresh set of ObjectAnimators for
 * the current panel and stores them in fields, replacing the previous references. duringSwipe then
 * records the scroll fraction, the direction and a transition code.
 *
 * This is the onboarding screen: a splash followed by panels 1 to 5, moved between by swipes.
 * While a swipe is dragged, views follow the finger. When it ends, onSwipeEnd animates every
 * affected view either to the next panel's layout or back to the current one.
 *
 * The fragment keeps one field per animator instead of a collection, so every new animator field
 * must also get a line in cancelScrollAnimations, or it keeps running after the others are
 * cancelled.
 *
 * Onboarding screen. The interpolators map the scroll distance to each animated
 * element's progress for a given transition step.
 *
 * The scroll animations here are driven by interpolators that read this fragment's transition and
 * scrollDistance fields rather than their own time input.
 */
public class OnBoardingFragment extends ConvoBaseFragment {
	private String TAG = "OnBoardingFragment";

	private RelativeLayout parentLayout;
	/**
	 * These views are looked up in onCreateView and are never null after it returns, provided the
	 * layout supplies each id; findViewById would otherwise return null and the setLayerType or
	 * setAlpha call that follows would throw. Most of them are moved by several animator groups,
	 * so one view's X, Y, scale or alpha can be written by up to four differently suffixed fields
	 * over the whole sequence.
	 */
	private RelativeLayout splashScreen, panel1Banner, panel2Banner,
			panel4Banner, panel5Banner, bobComment, susanComment1,
			susanComment2, commentSpace, message, phone;
	private ImageView greyPost_0, greyPost_1, greyPost1, greyPost2, greyPost3,
			panel1BluePost, panel2BluePost, panel4Grey, panel4Grey2, circle1,
			circle2, circle3, circle4, arrow, screenClear, screenBlur;
	private TextView susanComment2Name;

	// states
    private final float SWIPE_THRESHOLD = (float) 0.10; //Swipe distance (0-1)
    /**
     * Used as the duration of the delayed follow-up animations in panel2End and panel3End. The
     * carry and snap-back animators in onSwipeEnd and the splash slide in onCreateView write the
     * same 180 ms as literals, so changing this constant alone changes only those two listeners.
     */
    private final int AFTER_SWIPE_ANIMATION_SPEED = 180; //ms
    /**
     * 500000 ms is about 8.3 minutes, the figure written as 500000 or 500000L on the scroll
     * animators in onSwipeStart. The length only has to outlast a drag, because the scroll
     * interpolators ignore the elapsed fraction they are given and read scrollDistance and
     * transition instead; an animator that reaches its duration ends and stops updating its view.
     */
    private final int INITIAL_ANIMATION_DURATION = 500000; //ms
    /**
     * Same value that duringSwipe writes for a backward drag from panel 1, where there is no
     * earlier screen to return to. No scroll interpolator and no onSwipeEnd branch compares
     * against -1, so such a drag leaves every started animator at fraction 0, and its release only
     * cancels animators and stamps the release time.
     */
    private final int INVALID_TRANSITION = -1;
    /**
     * Codes 0 to 9 name each directed move. duringSwipe assigns the same numbers as literals, the
     * interpolators compare transition against literals, and onSwipeEnd picks its branch by them.
     * Odd codes lead forward (1 is panel 1 to 2, 9 is panel 5 onward), even codes from 2 lead
     * backward, and 0 leaves the splash.
     */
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
	/**
	 * Code for the current panel and direction, set in duringSwipe from the table there.
	 *
	 * The interpolators read this and scrollDistance on every call and ignore their input, so both
	 * must be current before a frame is evaluated.
	 *
	 * This selects which interpolators respond: 0 for the splash, 1 for the _12 classes, 2 for the
	 * _21 classes. Any other value makes every scroll interpolator return 0.
	 */
    private int transition = FROM_PANEL1_TO_PANEL2;

	// panels
	public static final int LEFT = 0;
	/**
	 * LEFT and RIGHT hold 0 and 1, the two values that duringSwipe compares scrollDirection
	 * against: 0 selects the forward code for a panel and 1 the backward one.
	 */
	public static final int RIGHT = 1;
    /**
     * Panel index 0 to 5, where 0 is the splash. Only setCurrentPanel writes it, from the delayed
     * splash runnable in onCreateView and from the carry branches of onSwipeEnd; snap-back
     * branches leave it alone. onSwipeStart and duringSwipe branch on it, so it has to name the
     * panel a drag starts from.
     */
    private int currentPanel = 0;

    /**
     * Equals the 0.834 scale that panel2BluePost takes on panel 4. onSwipeStart and onSwipeEnd
     * write 0.834f as a literal for the _34 shrink, the _43 snap-back and the _54 restore, so this
     * field and those literals have to change together.
     */
    private final float BLUE_POST2_SCALE_P4 = 0.834f;

	// parameters
	private float originalSplashPosX, originalPosBluePostX,
			originalPosBluePostY, originalPosPanel4GreyX,
			originalPosPanel4GreyY, originalPosPanel4Grey2X,
			originalPosPanel4Grey2Y, originalPosCommentSpaceY,
			originalPosCommentSpaceX, originalSusanComment2PosY,
			originalSusanComment2PosX, originalSusanComment2PosY_P4,
			originalSusanComment2PosX_P4, originalSusanComment1PosY, originalBobCommentPosY,
			panel5ConvergePoint, originalBluePost2Panel4PosX, originalBluePost2Panel4PosY;
	/**
	 * Swipe progress as a fraction of screen width. It is set to 0.01 at swipe start, and
	 * duringSwipe never leaves it at exactly 0.
	 *
	 * This is the shared input of all scroll interpolators. Every call compares it against the
	 * start points above.
	 */
    private float scrollDistance = (float) 0.01;
    /**
     * The velocity passed to onSwipeEnd divided by screenWidth, compared there against 0.1: above
     * 0.1 the views carry to the neighbouring panel, otherwise they snap back. With a width of
     * 1080, a velocity of 216 gives 0.2 and carries, 54 gives 0.05 and snaps back, and any
     * negative value snaps back.
     */
    private float scrollUpPosition = 0;
    /**
     * Last direction value passed to duringSwipe; only 0 and 1 appear in its table. A value other
     * than those two matches no row, which leaves transition at whatever the previous drag set,
     * and so does direction 1 on panel 0.
     */
    private int scrollDirection = 1;
    /**
     * Each firstTouch flag lets its branch of onSwipeStart record view positions only on the first
     * drag from that panel. Later drags reuse the stored values as the targets that put views
     * back, so the values describe the views as they stood at that first drag, whatever state they
     * were in.
     */
    private boolean firstTouch_P1 = true;
    /**
     * Cleared after panel 3 records the Y of bobComment, susanComment1 and susanComment2; the _43
     * animators and the code 5 snap-back return those views to the recorded Y.
     */
    private boolean firstTouch_P3 = true;
    /**
     * Cleared after panel 4 records X and Y of panel2BluePost, commentSpace, susanComment2 and
     * both panel-4 grey posts, plus panel5ConvergePoint. The _54 group and the code 7 snap-back
     * read these values back.
     */
    private boolean firstTouch_P4 = true;
    /**
     * Guards the one-time capture of the splash X, the value a code 0 snap-back returns the splash
     * to.
     */
    private boolean firstTouch_P0 = true;

	// animations
    /**
     * Each field stays null until it is assigned, which is why every cancel below is guarded by a
     * null check. Groups come in pairs with reversed suffixes (_12/_21, _34/_43, _45/_54) that
     * largely mirror each other. When adding an animator to one group, check whether its pair
     * needs a matching field too.
     *
     * This group mirrors the _12 group field for field. The cancel method cancels both, so either
     * can be mid-run when cancellation happens.
     *
     * These fields drive the moves between panels 3 and 4, in both directions.
     *
     * screenBlur is only ever faded in when a fling from panel 5 snaps back. Both ways into panel
     * 4 fade it out.
     *
     * These fields drive the moves between panels 4 and 5, in both directions.
     */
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

    /**
     * The field order here differs slightly from the _45 group, for example blur before clear.
     * Nothing depends on declaration order. Only the order of the cancel calls affects listener
     * callbacks.
     *
     * The _45 and _54 groups are the largest and animate each panel view on X, Y and alpha
     * separately. Resetting a view from here means every one of its per-axis animators has to be
     * cancelled, not just the fade.
     *
     * Comment views here get separate X and Y move animators in some cases and a single move
     * animator in others. Cancelling only one axis would leave the other still moving.
     *
     * These animators are rebuilt on every swipe end from each view's current values. The suffix
     * names the panel pair, such as _12 for panel 1 to 2 and _21 for the way back. A snap-back
     * branch reuses the same field as its carry counterpart, so at most one animator per field
     * exists after each swipe.
     */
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
     * Set once in onCreateView from the display size and 0 before it. Off-screen parking (X =
     * ±screenWidth), slide targets, the X fractions of the panel 4 to 5 move, scrollDistance =
     * offset / screenWidth and scrollUpPosition all depend on it.
     */
    int screenWidth = 0;
    /**
     * Time in ms of the last release accepted by onSwipeEnd. It starts at 0, so the first gesture
     * is never early, because the current time is far more than 700 ms past 0; onSwipeStart
     * measures the 700 ms gap from it.
     */
    long lastSwipeEndTime = 0;

	/**
	 * Both flags start as false until the code sets them.
	 *
	 * Set only in onSwipeStart and read by duringSwipe, so one decision covers the whole gesture.
	 */
    boolean earlySwipe = false;
    /**
     * Guard flag for endOnBoardingShowLogin; nothing in this class clears it.
     */
    boolean bEndingSelf = false;

    /**
     * Height from the same display size. Panel-4 grey posts and banner park at this Y, at the
     * bottom edge, until the move from panel 3 raises them, and return there when the user goes
     * back.
     */
    int screenHeight = 0;
    //Scroll distances (0-1 of animation duration)
    /* Scroll transitions */
    float animStartPointSet1_T1T2 = (float) .01;
    /**
     * Windows for codes 1 and 2, in fractions of the width: set 1 spans 0.01 to 0.5, set 2 0.5 to
     * 0.9 and set 3 0.9 to 1. The sets meet end to start, so in a forward drag the grey posts and
     * banner finish before the blue post moves, and the comment, arrow and blue-post swap run only
     * in the last tenth. The backward drag uses the same sets in the reverse order.
     */
    float animEndPointSet1_T1T2 = (float) .5;
    float animStartPointSet2_T1T2 = (float) .5; float animEndPointSet2_T1T2 = (float) .9;
    float animStartPointSet3_T1T2 = (float) .9; float animEndPointSet3_T1T2 = (float) 1;
    /**
     * Windows for codes 5 and 6: set 1 0.01 to 0.7, set 2 0.5 to 0.7, set 3 0.8 to 1. Unlike the
     * panel 1 windows these overlap: at 0.6, set 1 gives (0.6 − 0.01) / 0.69 ≈ 0.855, set 2 gives
     * (0.6 − 0.5) / 0.2 = 0.5 and set 3 is still 0.
     */
    float animStartPointSet1_T5 = (float) .01; float animEndPointSet1_T5 = (float) .7;
    float animStartPointSet2_T5 = (float) .5; float animEndPointSet2_T5 = (float) .7;
    float animStartPointSet3_T5 = (float) .8; float animEndPointSet3_T5 = (float) 1;
    /**
     * Windows for codes 7 and 8: set 1 (0.01 to 0.1) is short, so views tied to it are complete
     * after a tenth of the width; set 2 (0.01 to 0.7) carries the converging views and banners;
     * set 3 (0.9 to 1) is the last tenth. At 0.05, set 1 gives 0.04 / 0.09 ≈ 0.44 and set 2 gives
     * 0.04 / 0.69 ≈ 0.058.
     */
    float animStartPointSet1_T7 = (float) .01; float animEndPointSet1_T7 = (float) .1;
    float animStartPointSet2_T7 = (float) .01; float animEndPointSet2_T7 = (float) .7;
    float animStartPointSet3_T7 = (float) .9; float animEndPointSet3_T7 = (float) 1;

    /**
     * Code 3 window, used only by susanComment2's slide, so on a drag from panel 2 toward 3 that
     * comment stays off screen until 0.9 of the width. A carry instead leaves it where the drag
     * put it and panel3End slides it in afterwards.
     */
    float animStartPointSet2_T3 = (float) .9; float animEndPointSet2_T3 = (float) 1;
    /**
     * Code 4 window: susanComment2 leaves over 0.01 to 0.4 of the width, while bobComment and
     * panel2Banner follow scrollDistance directly.
     */
    float animStartPointSet2_T4 = (float) .01; float animEndPointSet2_T4 = (float) .4;

	/**
	 * NormalInterpolator is a non-static inner class, so each instance keeps a reference to this
	 * fragment and can only be created from an instance of it.
	 *
	 * Identity interpolator: output equals elapsed fraction, giving linear motion.
	 */
    NormalInterpolator normalInterpolator = new NormalInterpolator();

    /**
     * Set true by startAnimEnd when scrollAnimPanel1BluePost, the last leg of the splash sequence,
     * ends. Until then onSwipeStart, duringSwipe and onSwipeEnd all return without effect, so a
     * swipe during the splash or the post stacking does nothing.
     */
    boolean startAnimEnded = false;

	// animation listeners
    private Animator.AnimatorListener splashEnd = new Animator.AnimatorListener(){

		// splashEnd is attached to the panel1Banner slide, both by the delayed runnable in
		// onCreateView and by a code 0 carry in onSwipeEnd. Cancelling a running animator calls
		// onAnimationCancel and then onAnimationEnd, so the panel 1 setup below runs even when
		// that slide is cancelled midway.
		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		// Builds panel 1. It lays the six posts out as a column starting at the bottom edge, makes
		// them and the progress dots opaque, and places the arrow by panel2BluePost's measured
		// size. It then raises the column over 1500 ms. Every position is derived from measured
		// heights, so the result depends on the layout having been measured by the time the banner
		// slide ends.
		@Override
		public void onAnimationEnd(Animator animation) {
			
			
			//Set Panel1 views to end position of Splash screen
			greyPost_1.setY (screenHeight);
			// Each post sits below the previous one by its own measured height: with screenHeight
			// 1920 and 200 px grey posts the column begins at 1920, 2120, 2320 and so on, below
			// the visible area. The six animators below move them up from these Y values.
			greyPost_0.setY (greyPost_1.getY() +  greyPost_0.getMeasuredHeight());
			greyPost1.setY (greyPost_0.getY() +  greyPost1.getMeasuredHeight());
			panel1BluePost.setY (greyPost1.getY() + panel1BluePost.getMeasuredHeight());
			greyPost2.setY (panel1BluePost.getY() + greyPost2.getMeasuredHeight());
			greyPost3.setY (greyPost2.getY() + greyPost3.getMeasuredHeight());

			// The posts were made transparent in onCreateView; they become opaque only once they
			// sit below the edge, so only their upward slide is seen.
			greyPost_1.setAlpha (1);
			greyPost_0.setAlpha (1);
			greyPost1.setAlpha (1);
			greyPost2.setAlpha (1);
			greyPost3.setAlpha (1);
			panel1BluePost.setAlpha (1);
			
			panel2Banner.setAlpha (1);
			
			
			// The dots were hidden in onCreateView. From here on, onSwipeEnd only swaps their
			// images to show progress and never changes their alpha.
			circle1.setAlpha (1);
			circle2.setAlpha (1);
			circle3.setAlpha (1);
			circle4.setAlpha (1);
			
			// The arrow's position is a fraction of panel2BluePost's measured size: for a 600 ×
			// 500 post, X = 0.27 × 600 = 162 and Y = 0.76 × 500 = 380. Its alpha stays 0 until
			// panel 2 shows it.
			arrow.setY (panel2BluePost.getMeasuredHeight() * .76f);
			arrow.setX (panel2BluePost.getMeasuredWidth() * .27f);
			
			// The arrow's scale is set directly and no animator in this class changes it
			// afterwards.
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
			// The targets stack the posts around Y = 300, where the blue post lands. Each post
			// above it sits one greyPost1 height plus a gap of 8 % of the blue post's height
			// higher. With greyPost1 200 px tall and the blue post 400, the gap is 32, so
			// greyPost1 goes to 68, greyPost_0 to -164 and greyPost_1 to -396, partly past the top
			// edge.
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
			
			// The blue post anchors the stack at Y 300. Only its animator carries startAnimEnd;
			// all six animators start together with the same 1500 ms duration, so swipes unlock as
			// the whole stack comes to rest.
			scrollAnimPanel1BluePost = ObjectAnimator.ofFloat (panel1BluePost, "Y", 
   		 300);
			scrollAnimPanel1BluePost.addListener (startAnimEnd);
			scrollAnimPanel1BluePost.setDuration(1500);
			scrollAnimPanel1BluePost.setInterpolator(new DecelerateInterpolator());
			scrollAnimPanel1BluePost.start();
			
			// Posts below the blue post start one blue-post height plus the same 8 % gap under
			// 300: for a 400 px blue post, greyPost2 goes to 300 + 400 + 32 = 732. greyPost3 goes
			// a further greyPost2 height plus 8 % of that height lower, 216 for a 200 px post,
			// which gives 948.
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
    /**
     * Listener for panel4Banner's carry slide to panel 5. Only its end callback acts, and because
     * a cancel also reaches onAnimationEnd, cancelling that slide while it runs still schedules
     * the fades.
     */
    private Animator.AnimatorListener panel5End = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// The 300 ms delay lets the 180 ms carry finish before screenBlur and message fade in
			// over another 300 ms, each from its current alpha to 1.
			long animDelay = 300;
			
			
			// Run after a short delay
			Handler handler = new Handler();
			// Handler() with no arguments posts to the looper of the calling thread, here the
			// thread delivering the animator callback. The Runnable reassigns
			// fadeAnimScreenBlur_45 and fadeAnimMessage_45, so a later cancelScrollAnimations
			// cancels these fades rather than the earlier animators held in those fields.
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
    /**
     * Attached to scaleAnimBluePostY_12 in the code 1 carry. After the panel 1 blue post settles
     * at scale 1.2 it waits 300 ms, then shows susanComment1 and the arrow and swaps
     * panel1BluePost for panel2BluePost.
     */
    private Animator.AnimatorListener panel2End = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {

			// The delay counts from the end of the 180 ms blue-post scale, so the panel 2 elements
			// start changing about 480 ms after the release.
			long animDelay = 300;
			
			// Run after a short delay
			Handler handler = new Handler();
			// Inside the Runnable the _12 fade fields are reassigned again and replace the carry
			// animators. Each fade starts from the view's alpha at the moment it runs, which after
			// a long drag can already be partly faded by the set 3 scroll animators.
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
						// Duration 0 takes panel2BluePost to alpha 1 at once, while panel1BluePost
						// takes the full AFTER_SWIPE_ANIMATION_SPEED to reach 0.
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
    /**
     * Attached to bobComment's carry slide in the code 3 branch of onSwipeEnd. That branch does
     * not move susanComment2, so this listener brings it in from wherever the cancelled drag left
     * it.
     */
    private Animator.AnimatorListener panel3End = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			
			// 300 ms after bobComment lands, susanComment2 slides to X 0 over 180 ms. That is the
			// same X the panel 3 branch of onSwipeStart stores as originalSusanComment2PosX.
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
    /**
     * Attached in onSwipeStart to scaleXAnimSusanComment1_34, which the panel 3 branch starts on
     * every drag from panel 3, in either direction. With no start delay, start listeners run when
     * start() is called, so the arrow vanishes as soon as such a drag begins.
     */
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
			
			
		    // The code 5 snap-back in onSwipeEnd sets the arrow back to 1 directly before
		    // animating it.
		    arrow.setAlpha(0);
			
		}
    };
    /**
     * Acts in onAnimationStart, not at the end: attached to susanComment2's Y carry toward panel
     * 4, it recolours the name text with R.color.onBoarding_text as the 180 ms move begins.
     */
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
			
		    // The colour is resolved through getActivity() on each start, so this callback depends
		    // on the fragment still being attached when the animator starts.
		    susanComment2Name.setTextColor(getActivity().getResources().getColor(R.color.onBoarding_text));
			
		}
	};
    /**
     * Counterpart for the Y move back toward panel 3 in the code 6 carry. It sets the name text to
     * white as that move begins, reversing the colour change made on the way to panel 4.
     */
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
    /**
     * Attached only to scrollAnimPanel1BluePost in splashEnd. Its end sets startAnimEnded, and
     * nothing in this class sets that flag back to false, so swipes stay unlocked from then on.
     */
    private Animator.AnimatorListener startAnimEnd = new Animator.AnimatorListener(){

		@Override
		public void onAnimationCancel(Animator animation) {
			
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {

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
     * Returns the inherited isBottomBarAllowed flag, which onCreateView sets to false before
     * inflating; onResume also calls ConvoMain.showHideBottomBar(false).
     */
    @Override
    public boolean isBottomBarAllowed() {
        return isBottomBarAllowed;
    }

    /**
     * Finds the views and primes them. Most animated views get hardware layers, and views that
     * arrive later get alpha 0 or an off-screen X or Y, so only the splash shows at first. It then
     * wires the touch listener, schedules the splash slide for 1500 ms later and applies
     * typefaces; swipes stay locked until the splash chain ends.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        isBottomBarAllowed = false;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_on_boarding, container, false);


        parentLayout = rootView.findViewById(R.id.parent_layout);

        // Screen size comes from the default display of the static ConvoMain.context window
        // manager, not from the container's size. screenWidth and screenHeight are assigned only
        // here.
        Display display = ConvoMain.context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        splashScreen = rootView.findViewById(R.id.splash_Screen);
        // A hardware layer keeps the view's rendered content cached, so animating alpha,
        // translation or scale recomposites that cache instead of redrawing the view.
        splashScreen.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        // Dots start invisible and become opaque in splashEnd once panel 1 is built.
        circle1 = rootView.findViewById(R.id.circle1);
        circle1.setAlpha(0f);
        circle2 = rootView.findViewById(R.id.circle2);
        circle2.setAlpha(0f);
        circle3 = rootView.findViewById(R.id.circle3);
        circle3.setAlpha(0f);
        circle4 = rootView.findViewById(R.id.circle4);
        circle4.setAlpha(0f);

        // The six panel 1 posts start transparent; splashEnd moves them below the screen before
        // making them opaque.
        greyPost_1 = rootView.findViewById(R.id.panel1_grey_1);
        greyPost_1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost_1.setAlpha(0f);
        greyPost_0 = rootView.findViewById(R.id.panel1_grey_0);
        greyPost_0.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost_0.setAlpha(0f);

        greyPost1 = rootView.findViewById(R.id.panel1_grey1);
        greyPost1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost1.setAlpha(0f);
        greyPost2 = rootView.findViewById(R.id.panel1_grey2);
        greyPost2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost2.setAlpha(0f);
        greyPost3 = rootView.findViewById(R.id.panel1_grey3);
        greyPost3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        greyPost3.setAlpha(0f);


        panel1BluePost = rootView.findViewById(R.id.panel1_blue);
        panel1BluePost.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel1BluePost.setAlpha(0f);

        panel1Banner = rootView.findViewById(R.id.panel1_banner);
        panel1Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel1Banner.setVisibility(View.VISIBLE);
        // Parked one screen width to the right; the delayed splash slide brings it to X 0.
        panel1Banner.setX(screenWidth);

        panel2BluePost = rootView.findViewById(R.id.panel2_blue);
        panel2BluePost.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel2BluePost.setAlpha(0f);

        susanComment1 = rootView.findViewById(R.id.susan_comment_1);
        susanComment1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        susanComment1.setAlpha(0f);

        arrow = rootView.findViewById(R.id.arrow_onboarding);
        arrow.setAlpha(0f);

        panel2Banner = rootView.findViewById(R.id.panel2_banner);
        panel2Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel2Banner.setAlpha(0f);

        bobComment = rootView.findViewById(R.id.bob_comment);
        bobComment.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // bobComment waits past the right edge and susanComment2, below, past the left edge at X
        // −screenWidth; the panel 2 to 3 move slides them in from opposite sides.
        bobComment.setX(screenWidth);

        susanComment2 = rootView.findViewById(R.id.susan_comment_2);
        susanComment2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        susanComment2.setX(-screenWidth);

        susanComment2Name = rootView.findViewById(R.id.susan_comment_2_name);
        susanComment2Name.setLayerType(View.LAYER_TYPE_HARDWARE, null);


        commentSpace = rootView.findViewById(R.id.comment_space);
        commentSpace.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // commentSpace stays transparent until a drag from panel 3 to 4; onSwipeStart's panel 3
        // branch sets its Y relative to panel2BluePost on each such drag.
        commentSpace.setAlpha(0f);

        panel4Grey = rootView.findViewById(R.id.panel4_grey);
        panel4Grey.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The panel-4 grey posts and banner wait at Y = screenHeight, at the bottom edge, and rise
        // on the way to panel 4.
        panel4Grey.setY(screenHeight);

        panel4Grey2 = rootView.findViewById(R.id.panel4_grey2);
        panel4Grey2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel4Grey2.setY(screenHeight);

        panel4Banner = rootView.findViewById(R.id.panel4_banner);
        panel4Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel4Banner.setY(screenHeight);

        phone = rootView.findViewById(R.id.phone);
        phone.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The panel 5 overlays (phone, screenBlur, screenClear, message) start transparent and
        // fade in during the 4 to 5 move; message and screenBlur also get the delayed fade in
        // panel5End after a carry.
        phone.setAlpha(0f);

        screenBlur = rootView.findViewById(R.id.screen_blur);
        screenBlur.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        screenBlur.setAlpha(0f);

        screenClear = rootView.findViewById(R.id.screen_clear);
        screenClear.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        screenClear.setAlpha(0f);

        message = rootView.findViewById(R.id.message);
        message.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        message.setAlpha(0f);

        panel5Banner = rootView.findViewById(R.id.panel5_banner);
        panel5Banner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // panel5Banner waits past the right edge and is raised to the top of its parent's drawing
        // order. progressDots is raised after it, so if they share a parent the dots draw above
        // the banner.
        panel5Banner.setX(screenWidth);

        panel5Banner.bringToFront();

        RelativeLayout progressDots = rootView.findViewById(R.id.progress_dots);
        progressDots.bringToFront();


        // Touches on the parent layout go to a listener built with this fragment; onSwipeStart,
        // duringSwipe and onSwipeEnd are public so that code outside this class can call them.
        OnBoardingSwipeListener listener = new OnBoardingSwipeListener(this);
        parentLayout.setOnTouchListener(listener);


        // After a short delay, slide the splash screen out and the first banner in
        new Handler().postDelayed(new Runnable() {

            // Runs 1500 ms after the view is created. It slides the splash out to the left and
            // panel1Banner in from the right, both over 180 ms, then sets panel 1; splashEnd,
            // attached to the banner slide, continues the sequence.
            @Override
            public void run() {
                slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", -screenWidth);
                slideAnimSplash_S1.setDuration(180L);
                slideAnimSplash_S1.setInterpolator(normalInterpolator);
                slideAnimSplash_S1.start();


                slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", 0);
                slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", 0);
                slideAnimPanel1Banner_S1.setDuration(180L);
                slideAnimPanel1Banner_S1.setInterpolator(normalInterpolator);
                slideAnimPanel1Banner_S1.addListener(splashEnd);
                slideAnimPanel1Banner_S1.start();
                // currentPanel becomes 1 as the slide starts, not when it ends. Swipes still stay
                // locked by startAnimEnded until the post stack settles, about 180 + 1500 = 1680
                // ms later.
                setCurrentPanel(1);
            }
        }, 1500L);



        // Banner headings and bodies and the dawn message text get their typefaces from FontsUtil;
        // these TextViews are looked up here only and are not kept in fields.
        TextView panel1BannerHeading = rootView.findViewById(R.id.panel1_banner_heading);
        panel1BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));

        TextView panel2BannerHeading = rootView.findViewById(R.id.panel2_banner_heading);
        panel2BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));

        TextView panel4BannerHeading = rootView.findViewById(R.id.panel4_banner_heading);
        panel4BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));

        TextView panel5BannerHeading = rootView.findViewById(R.id.panel5_banner_heading);
        panel5BannerHeading.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));


        TextView panel1BannerContent = rootView.findViewById(R.id.panel1_banner_content);
        panel1BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        TextView panel2BannerContent = rootView.findViewById(R.id.panel2_banner_content);
        panel2BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        TextView panel4BannerContent = rootView.findViewById(R.id.panel4_banner_content);
        panel4BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));

        TextView panel5BannerContent = rootView.findViewById(R.id.panel5_banner_content);
        panel5BannerContent.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));


        TextView morningTextMessage = rootView.findViewById(R.id.dawn_message_text);
        morningTextMessage.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProReg));


        return rootView;
    }


    /**
     * The only writer of currentPanel. Each call also sends a tap event through the event sender,
     * carrying the new index.
     */
    private void setCurrentPanel(int currentPanel) {
        this.currentPanel = currentPanel;
        MixPanelEventSender.sendGettingStartedViewsTapEvent(currentPanel);
    }

	    // Starts the scroll-driven animations that leave the current panel.
	    public void onSwipeStart()
	    {
	    	// Starts the long scroll animators for the panel the drag leaves. Because the
	    	// interpolators read transition and scrollDistance instead of time, animators for both
	    	// directions can be started: only those whose code equals transition move, and the
	    	// others return fraction 0 and hold their views.
	    	if (startAnimEnded) // This statement disallows user from swiping before start animation has ended
		    {
			    
			    // A drag that starts less than 700 ms after the last accepted release is marked
			    // early: no animators are built, and duringSwipe and onSwipeEnd ignore the whole
			    // gesture. With lastSwipeEndTime 10000 and the current time 10500, the gap of 500
			    // marks it early.
			    earlySwipe = (Calendar.getInstance().getTimeInMillis() - lastSwipeEndTime) < 700;
			    
			    if (!earlySwipe)
			    {
		    	
		    // Disallows null animations when user has not started swiping the viewpager.
			    scrollDistance = 0.01f;
			    
			    // scrollDistance is reset first, so the first frames use 0.01 rather than the last
			    // gesture's value. Most animators below get a single target value, and
			    // ObjectAnimator then takes the start value from the property's current value at
			    // start(); a few give explicit start and end values. Each gesture overwrites the
			    // fields with fresh animators.
			    if (currentPanel == 0)
			    {
			    	// The splash's X is captured only once, on the first drag from panel 0; a code
			    	// 0 snap-back returns the splash there.
			    	if (firstTouch_P0)
			    	{
			    		originalSplashPosX = splashScreen.getX();
			    		firstTouch_P0 = false;
			    	}
			    	
			    	// Under code 0 the splash and panel1Banner follow scrollDistance directly, the
			    	// splash toward −screenWidth and the banner from screenWidth to 0. At 0.25 of
			    	// a 1080 px width the banner sits at 1080 − 270 = 810.
			    	slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", -screenWidth);
			    	slideAnimSplash_S1.setDuration(500000);
			    	slideAnimSplash_S1.setInterpolator(new OnScrollInterpolatorSplash());
			    	slideAnimSplash_S1.start();
			    	
			    	slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", screenWidth, 0);
			    	slideAnimPanel1Banner_S1.setDuration(500000);
			    	slideAnimPanel1Banner_S1.setInterpolator(new OnScrollInterpolatorSplash());
			    	slideAnimPanel1Banner_S1.start();

			    }
			    else if (currentPanel == 1)
			    {
			    	// The blue post's panel 1 position is stored once, on the first drag from
			    	// panel 1, so that the code 2 animators and the snap-backs in onSwipeEnd can
			    	// return it there.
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
			    	// The blue post's panel 2 pose is X 0, Y 56 and scale 1.0 to 1.19. Its move
			    	// and scale run in set 2 (0.5 to 0.9), after the grey posts and panel1Banner,
			    	// which fade and slide in set 1 (0.01 to 0.5).
			    	moveAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "X", 0);
			    	moveAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "Y", 56);
			    	scaleAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", 1.0f, 1.19f);
			    	scaleAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", 1.0f, 1.19f);
			    	moveAnimPanel1Banner_12 = ObjectAnimator.ofFloat(panel1Banner, "X", 0, -screenWidth);
			    	fadeAnimSusanComment_12 = ObjectAnimator.ofFloat(susanComment1, "alpha", 1);
			    	fadeAnimArrow_12 = ObjectAnimator.ofFloat(arrow, "alpha", 1);
			    	fadeAnimPanel1BluePost_12 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", 0); // re-fade bluePost out when focus shifted
			    	fadeAnimPanel2BluePost_12 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 1); // fade post stained in blue at P1 onwards.
			    	
			    	// Each animator in this branch runs for 500000 ms with its own interpolator
			    	// instance. The three grey fades share the set 1 window, so the column clears
			    	// before the blue post starts to grow.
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
				    	// The arrow shares the comment's interpolator, so both appear only in the
				    	// last tenth of the width (set 3, 0.9 to 1).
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
			    	// Reverse of panel 1: grey posts back to alpha 1, the blue post to its stored
			    	// panel 1 X and Y and scale 1.0, the banner to X 0, and the comment and arrow
			    	// out. The stored X and Y come from the first drag from panel 1.
			    	fadeAnimGreyPost2_21 = ObjectAnimator.ofFloat(greyPost2, "alpha", 1);
			    	fadeAnimGreyPost3_21 = ObjectAnimator.ofFloat(greyPost3, "alpha", 1);
			    	moveAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "X", originalPosBluePostX);
			    	moveAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "Y", originalPosBluePostY);
			    	scaleAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", 1.19f, 1.0f);
			    	scaleAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", 1.19f, 1.0f);
			    	moveAnimPanel1Banner_21 = ObjectAnimator.ofFloat(panel1Banner, "X", 0);
			    	fadeAnimSusanComment_21 = ObjectAnimator.ofFloat(susanComment1, "alpha", 0);
			    	fadeAnimArrow_21 = ObjectAnimator.ofFloat(arrow, "alpha", 0);
			    	fadeAnimPanel1BluePost_21 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", 1); // fade post stained in blue as focus shifts to P1
			    	fadeAnimPanel2BluePost_21 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 0); // re-fade post back out to no blue

			    	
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
				    	// In this backward drag the arrow again follows the comment's window, here
				    	// set 1, so both leave first while the grey posts return last in set 3.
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
			    	// Panel 2 also prepares the forward move: bobComment from screenWidth to 0 and
			    	// panel2Banner from 0 to −screenWidth, both tracking scrollDistance directly
			    	// under code 3, while susanComment2 moves from −screenWidth to 0 only in the
			    	// last tenth. Halfway across a 1080 px width, bobComment is at 540 and the
			    	// banner at −540.
			    	slideAnimPanel2Banner_23 = ObjectAnimator.ofFloat(panel2Banner, "X", 0, -screenWidth);
			    	slideAnimPanel3SusanComment2_23 = ObjectAnimator.ofFloat(susanComment2, "X", -screenWidth, 0);
				    
				    // These three are started with explicit start values, so each drag from panel
				    // 2 places bobComment, panel2Banner and susanComment2 at their parked X before
				    // the interpolator moves them.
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
			    	// The three Y values recorded here are the panel 3 layout that the _43
			    	// animators and the code 5 snap-back restore.
			    	if (firstTouch_P3)
			    	{
			    		originalBobCommentPosY = bobComment.getY();
			    		originalSusanComment1PosY = susanComment1.getY();
			    		originalSusanComment2PosY = susanComment2.getY();
			    		
			    		// Stored as 0, the X that panel3End slides susanComment2 to, rather than
			    		// read from the view.
			    		originalSusanComment2PosX = 0;
			    		firstTouch_P3 = false;
			    	}
			    	
			    		// commentSpace is placed under panel2BluePost, overlapping the post's
			    		// bottom 7 %: Y = post Y + 0.93 × post height, so 100 + 0.93 × 500 = 565.
			    		// This runs on every drag from panel 3, before the _34 targets below read
			    		// commentSpace's position.
			    		commentSpace.setY(panel2BluePost.getY() + panel2BluePost.getMeasuredHeight() - (float)(panel2BluePost.getMeasuredHeight() * 0.07));
		    		
			    	// 3 to 2
			    	slideAnimPanel3BobComment_32 = ObjectAnimator.ofFloat(bobComment, "X", 0, screenWidth);
			    	// Reverse to panel 2: bobComment back to screenWidth and panel2Banner from
			    	// −screenWidth to 0, both tracking the drag, and susanComment2 out to
			    	// −screenWidth over 0.01 to 0.4.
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
				    	
				    // Forward to panel 4: both comments shrink to 0.6, drop to 70 % down
				    // panel2BluePost and fade. The arrow fade, the blue post's shrink to 0.834 and
				    // commentSpace's fade-in run with them in set 1 (0.01 to 0.7).
				    scaleXAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleX", 1.0f, 0.6f);
				    scaleYAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleY", 1.0f, 0.6f);
					// For a post at Y 100 and 500 px tall, both comments head for 100 + 0.7 × 500
					// = 450.
					moveAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "Y", (panel2BluePost.getY() + (float)(panel2BluePost.getMeasuredHeight() * 0.7)));
					fadeAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "alpha", 0);
					
					scaleXAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleX", 1.0f, 0.6f);
				    scaleYAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleY", 1.0f, 0.6f);
					moveAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "Y", (panel2BluePost.getY() + (float)(panel2BluePost.getMeasuredHeight() * 0.7)));
					fadeAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "alpha", 0);
				    	
					fadeAnimArrow_34 = ObjectAnimator.ofFloat(arrow, "alpha", 0);
						
					scaleXAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", 0.834f);
					scaleYAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 0.834f);
					
					fadeAnimCommentSpace_34 = ObjectAnimator.ofFloat(commentSpace, "alpha", 1);
					
					scaleXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleX", 0.7f);
					scaleYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleY", 0.7f);
					// susanComment2 shrinks to 0.7 and moves above commentSpace by 62 % of
					// commentSpace's height, and left of it by a seventh of panel2BluePost's
					// height. That division is done on ints before the cast, so 500 / 7 gives 71.
					// These four run in set 2 (0.5 to 0.7).
					moveYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "Y", (commentSpace.getY() - (float)(commentSpace.getMeasuredHeight() * 0.62)));			
					moveXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "X", (commentSpace.getX() - (float)(panel2BluePost.getMeasuredHeight() / 7)));			
					
					// The two panel-4 grey posts stack below commentSpace, with gaps of 20 % of
					// commentSpace's height. For commentSpace at Y 565 and 200 px tall, panel4Grey
					// goes to 565 + 200 + 40 = 805 and panel4Grey2 to 805 plus panel4Grey's height
					// plus 40. The banner rises until its bottom meets the bottom edge. These run
					// in set 3 (0.8 to 1).
					moveAnimPanel4Grey_34 = ObjectAnimator.ofFloat(panel4Grey, "Y", (commentSpace.getY() + commentSpace.getMeasuredHeight() + (float)(commentSpace.getMeasuredHeight() * 0.2)));
					moveAnimPanel4Grey2_34 = ObjectAnimator.ofFloat(panel4Grey2, "Y", (commentSpace.getY() + commentSpace.getMeasuredHeight() + (float)(commentSpace.getMeasuredHeight() * 0.2) + panel4Grey.getMeasuredHeight() + (float)(commentSpace.getMeasuredHeight() * 0.2)));
					moveAnimPanel4Banner_34 = ObjectAnimator.ofFloat(panel4Banner, "Y", (screenHeight - panel4Banner.getMeasuredHeight()));
					
				    scaleXAnimSusanComment1_34.setDuration(500000L);
				    // Only this animator of the panel 3 group carries a listener.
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
			    	// Positions captured on the first drag from panel 4 become the targets for the
			    	// way back from panel 5, describing panel 4 as its views stand at that moment.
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
			    		
			    		// panel5ConvergePoint lies 70 % of panel2Banner's height above that
			    		// banner's top: for a banner at Y 1400 and 400 px tall it is 1400 − 280 =
			    		// 1120. The converging views head there, except that commentSpace's Y
			    		// target is 1.4 times it (1568) and susanComment2's 1.3 times it (1456).
			    		panel5ConvergePoint = panel2Banner.getY() - (float)(panel2Banner.getMeasuredHeight() * 0.70);
			    		firstTouch_P4 = false;
			    	}

			    	// fade elements back in
			    	scaleXAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleX", 1.0f);
			    	// Back to panel 3: the comments return to scale 1, their stored Y and alpha 1,
			    	// and the panel-4 views drop to screenHeight. Under code 6 the panel-4 views
			    	// move first in set 1 and the comments last in set 3, the reverse of the
			    	// forward order.
			    	scaleYAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleY", 1.0f);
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
					// These targets are the panel 3 captures; originalSusanComment2PosX is the 0
					// stored there.
					moveXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "X", originalSusanComment2PosX);			
					moveYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "Y", originalSusanComment2PosY);			
					
					// The panel-4 views return to screenHeight, where onCreateView parked them.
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
	    		    // Forward to panel 5: panel2BluePost, commentSpace, susanComment2 and both
	    		    // panel-4 grey posts shrink to scale 0, fade to 0 and move toward
	    		    // panel5ConvergePoint. The two banners swap by sliding left, and all of these
	    		    // share set 2 (0.01 to 0.7).
	    		    scaleYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 0.0f);
	    		    // X targets are fractions of the width: −0.1 × 1080 = −108 for the blue post
	    		    // and the grey posts, and −0.02 × 1080 ≈ −21.6 for commentSpace. susanComment2
	    		    // has no X animator in this group.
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
				    
				    // phone and screenClear fade in over set 1 (0.01 to 0.1), so they are fully
				    // shown after a tenth of the width; screenBlur and message fade in over set 3
				    // (0.9 to 1).
				    fadeAnimPhone_45 = ObjectAnimator.ofFloat(phone, "alpha", 1);
				    fadeAnimScreenClear_45 = ObjectAnimator.ofFloat(screenClear, "alpha", 1);
				    fadeAnimScreenBlur_45 = ObjectAnimator.ofFloat(screenBlur, "alpha", 1);
				    fadeAnimMessage_45 = ObjectAnimator.ofFloat(message, "alpha", 1);
				    
				    // The banners move on the same set 2 window, panel4Banner to −screenWidth and
				    // panel5Banner to 0, so at scrollDistance 0.355 each is half a width along.
				    slideAnimPanel4Banner_45 = ObjectAnimator.ofFloat(panel4Banner, "X", -screenWidth);
				    slideAnimPanel5Banner_45 = ObjectAnimator.ofFloat(panel5Banner, "X", 0);
				    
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
	    		    // Back to panel 4, each converging view returns to the panel 4 capture: scale
	    		    // 0.834 for the blue post, 0.7 for susanComment2 and 1 for the rest, alpha 1,
	    		    // and the stored X and Y. No animators are built for code 9, the forward drag
	    		    // from panel 5; only its release matters.
	    		    scaleYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", 0.834f);
	    		    moveXAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "X", originalBluePost2Panel4PosX);
	    		    moveYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "Y", originalBluePost2Panel4PosY);
	    		    fadeAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", 1.0f);
	    		    
	    		    scaleXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleX", 1.0f);
				    scaleYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleY", 1.0f);
				    moveXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "X", originalPosCommentSpaceX);
				    moveYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "Y", originalPosCommentSpaceY);
				    fadeAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "alpha", 1);
				    
				    // susanComment2 returns to scale 0.7, the size it took on the way to panel 4.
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
				    
				    // Under code 8 the overlays fade out in mirrored windows: screenBlur and
				    // message in set 1 (0.01 to 0.1), and phone and screenClear in set 3 (0.9 to
				    // 1).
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
    	// Runs for each drag update. It stores the offset as a fraction of the width and picks the
    	// code from currentPanel and direction; it changes only fields, and the running scroll
    	// animators pick the new values up on their next frame.
    	if (!earlySwipe)
    	{
    	
		    if (startAnimEnded) // This statement disallows user from swiping before start animation has ended
		    {
		    	// Disallows null animations when user has not started swiping the viewpager and there is no scrollDistance
			    scrollDistance = yOffset / screenWidth;
			    // yOffset 540 on a 1080 px width gives 0.5. A zero offset becomes 0.01, the lowest
			    // start point of any window, where windowed interpolators still give 0; those that
			    // return scrollDistance directly give 0.01, which is 10.8 px of banner travel on
			    // that width.
			    if (scrollDistance == 0) scrollDistance = 0.01f;
			    
			    scrollDirection = yOffsetPixels; // 0 or 1
			    
			    // Sets the transition value
			    	    if (currentPanel == 0 && scrollDirection == 0)
			    {
				    // From panel n, direction 0 gives the forward code 2n − 1 (panel 3 gives 5)
				    // and direction 1 gives 2n − 2 (panel 3 gives 4), except on panel 1 and panel
				    // 0. Panel 0 has no backward row, so direction 1 there leaves transition as it
				    // was.
				    transition = 0;
			    }
			    else if (currentPanel == 1 && scrollDirection == 0)
			    {
				    transition = 1;
			    }
			    else if (currentPanel == 1 && scrollDirection == 1)
			    {
				    // Leaves the _12 animators started for panel 1 at fraction 0, so every view
				    // they target stays in place.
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
				    // Code 9 has no scroll animators; it matters only at release, where a fling
				    // above 0.1 ends onboarding.
				    transition = 9;
			    }
			    else if (currentPanel == 5 && scrollDirection == 1)
			    {
				    transition = 8;
			    }
			
		    }
    	
    	}

    }

    /**
     * Handles a release. It cancels the scroll animators, turns the fling into scrollUpPosition
     * and, for the current code, starts short animators from each view's current value, either to
     * the next panel's layout (above 0.1) or back to the current one (0.1 or less). Carry branches
     * also update the dots and call setCurrentPanel. Most durations are 180 ms.
     */
    public void onSwipeEnd(float velocity) {

        // Gestures ignored at start are ignored here too, and lastSwipeEndTime is not updated for
        // them, so an early gesture does not extend the 700 ms lockout.
        if (earlySwipe || !startAnimEnded) {
            return;
        }

        // Cancelling first freezes each listed animator at its current value, and the branches
        // below read getX, getAlpha and the like as their start values. Without it the 500000 ms
        // scroll animators would keep writing the same properties. A cancel also fires
        // onAnimationEnd on the listeners of any animator still running.
        cancelScrollAnimations();
        scrollUpPosition = velocity / screenWidth;
        // Stamped only for accepted releases; the next onSwipeStart measures the 700 ms gap from
        // here.
        lastSwipeEndTime = Calendar.getInstance().getTimeInMillis();

        //splash screen outprocess
        if (scrollUpPosition > .1f && transition == 0) {
            // Code 0 carry: the splash leaves to the left and panel1Banner comes to X 0 from
            // wherever the drag left them. splashEnd is attached again, so it rebuilds the panel 1
            // post stack when the banner lands.
            slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", splashScreen.getX(), -screenWidth);
            slideAnimSplash_S1.setDuration(180);
            slideAnimSplash_S1.setInterpolator(normalInterpolator);
            slideAnimSplash_S1.start();

            slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), 0f);
            slideAnimPanel1Banner_S1.setDuration(180);
            slideAnimPanel1Banner_S1.setInterpolator(normalInterpolator);
            slideAnimPanel1Banner_S1.addListener(splashEnd);
            slideAnimPanel1Banner_S1.start();

            OnBoardingFragment.this.setCurrentPanel(1);

        } else if (scrollUpPosition < .1f && transition == 0) {
            // Code 0 snap-back: the splash returns to the X captured on the first panel 0 drag and
            // panel1Banner goes back past the right edge.
            slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", splashScreen.getX(), originalSplashPosX);
            slideAnimSplash_S1.setDuration(180);
            slideAnimSplash_S1.setInterpolator(normalInterpolator);
            slideAnimSplash_S1.start();

            slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), screenWidth);
            slideAnimPanel1Banner_S1.setDuration(180);
            slideAnimPanel1Banner_S1.setInterpolator(normalInterpolator);
            slideAnimPanel1Banner_S1.start();
        }

        //over carry 1
        else if (scrollUpPosition > .1f && transition == 1) {

            // Carry to panel 2: the dots switch to the white images with two filled. The grey
            // posts fade out, the blue post moves to X −1 and Y 58 at scale 1.2, and the banner
            // leaves to the left. susanComment1, the arrow and the blue-post swap are left to
            // panel2End.
            circle1.setImageResource(R.drawable.circle_filled_white);
            circle2.setImageResource(R.drawable.circle_filled_white);
            circle3.setImageResource(R.drawable.circle_empty_white);
            circle4.setImageResource(R.drawable.circle_empty_white);

            fadeAnimGreyPost1_12 = ObjectAnimator.ofFloat(greyPost1, "alpha", greyPost1.getAlpha(), 0f);
            fadeAnimGreyPost1_12.setDuration(180);
            fadeAnimGreyPost1_12.setInterpolator(normalInterpolator);
            fadeAnimGreyPost1_12.start();

            fadeAnimGreyPost2_12 = ObjectAnimator.ofFloat(greyPost2, "alpha", greyPost2.getAlpha(), 0f);
            fadeAnimGreyPost2_12.setDuration(180);
            fadeAnimGreyPost2_12.setInterpolator(normalInterpolator);
            fadeAnimGreyPost2_12.start();

            fadeAnimGreyPost3_12 = ObjectAnimator.ofFloat(greyPost3, "alpha", greyPost3.getAlpha(), 0f);
            fadeAnimGreyPost3_12.setDuration(180);
            fadeAnimGreyPost3_12.setInterpolator(normalInterpolator);
            fadeAnimGreyPost3_12.start();

            moveAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "X", panel1BluePost.getX(), -1f);
            moveAnimBluePostX_12.setDuration(180);
            moveAnimBluePostX_12.setInterpolator(normalInterpolator);
            moveAnimBluePostX_12.start();

            moveAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "Y", panel1BluePost.getY(), 58f);
            moveAnimBluePostY_12.setDuration(180);
            moveAnimBluePostY_12.setInterpolator(normalInterpolator);
            moveAnimBluePostY_12.start();

            scaleAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", panel1BluePost.getScaleX(), 1.2f);
            scaleAnimBluePostX_12.setDuration(180);
            scaleAnimBluePostX_12.setInterpolator(normalInterpolator);
            scaleAnimBluePostX_12.start();

            scaleAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", panel1BluePost.getScaleY(), 1.2f);
            // panel2End hangs on this scale animator, so the panel 2 elements follow 300 ms after
            // it ends.
            scaleAnimBluePostY_12.addListener(panel2End);
            scaleAnimBluePostY_12.setDuration(180);
            scaleAnimBluePostY_12.setInterpolator(normalInterpolator);
            scaleAnimBluePostY_12.start();

            moveAnimPanel1Banner_12 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), -screenWidth);
            moveAnimPanel1Banner_12.setDuration(180);
            moveAnimPanel1Banner_12.setInterpolator(normalInterpolator);
            moveAnimPanel1Banner_12.start();

            OnBoardingFragment.this.setCurrentPanel(2);
        }

        //snap carry 1
        else if (scrollUpPosition <= .1f && transition == 1) {
            // Snap back to panel 1: the grey posts, the blue post's pose and alpha, the banner,
            // the comment, the arrow and panel2BluePost all return to their panel 1 values through
            // the _12 fields; the dots are not touched.
            fadeAnimGreyPost1_12 = ObjectAnimator.ofFloat(greyPost1, "alpha", greyPost1.getAlpha(), 1f);
            fadeAnimGreyPost1_12.setDuration(180);
            fadeAnimGreyPost1_12.setInterpolator(normalInterpolator);
            fadeAnimGreyPost1_12.start();

            fadeAnimGreyPost2_12 = ObjectAnimator.ofFloat(greyPost2, "alpha", greyPost2.getAlpha(), 1f);
            fadeAnimGreyPost2_12.setDuration(180);
            fadeAnimGreyPost2_12.setInterpolator(normalInterpolator);
            fadeAnimGreyPost2_12.start();

            fadeAnimGreyPost3_12 = ObjectAnimator.ofFloat(greyPost3, "alpha", greyPost3.getAlpha(), 1f);
            fadeAnimGreyPost3_12.setDuration(180);
            fadeAnimGreyPost3_12.setInterpolator(normalInterpolator);
            fadeAnimGreyPost3_12.start();

            // Returns to the pose captured on the first drag from panel 1.
            moveAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "X", panel1BluePost.getX(), originalPosBluePostX);
            moveAnimBluePostX_12.setDuration(180);
            moveAnimBluePostX_12.setInterpolator(normalInterpolator);
            moveAnimBluePostX_12.start();

            moveAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "Y", panel1BluePost.getY(), originalPosBluePostY);
            moveAnimBluePostY_12.setDuration(180);
            moveAnimBluePostY_12.setInterpolator(normalInterpolator);
            moveAnimBluePostY_12.start();

            scaleAnimBluePostX_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", panel1BluePost.getScaleX(), 1f);
            scaleAnimBluePostX_12.setDuration(180);
            scaleAnimBluePostX_12.setInterpolator(normalInterpolator);
            scaleAnimBluePostX_12.start();

            scaleAnimBluePostY_12 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", panel1BluePost.getScaleY(), 1f);
            scaleAnimBluePostY_12.setDuration(180);
            scaleAnimBluePostY_12.setInterpolator(normalInterpolator);
            scaleAnimBluePostY_12.start();

            moveAnimPanel1Banner_12 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), 0f);
            moveAnimPanel1Banner_12.setDuration(180);
            moveAnimPanel1Banner_12.setInterpolator(normalInterpolator);
            moveAnimPanel1Banner_12.start();

            fadeAnimSusanComment_12 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 0f);
            fadeAnimSusanComment_12.setDuration(180);
            fadeAnimSusanComment_12.setInterpolator(normalInterpolator);
            fadeAnimSusanComment_12.start();

            fadeAnimArrow_12 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 0f);
            fadeAnimArrow_12.setDuration(180);
            fadeAnimArrow_12.setInterpolator(normalInterpolator);
            fadeAnimArrow_12.start();

            fadeAnimPanel1BluePost_12 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", panel1BluePost.getAlpha(), 1f);
            fadeAnimPanel1BluePost_12.setDuration(180);
            fadeAnimPanel1BluePost_12.setInterpolator(normalInterpolator);
            fadeAnimPanel1BluePost_12.start();

            fadeAnimPanel2BluePost_12 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 0f);
            fadeAnimPanel2BluePost_12.setDuration(180);
            fadeAnimPanel2BluePost_12.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_12.start();

        }

        //over carry back to 1
        else if (scrollUpPosition > .1f && transition == 2) {

            // Carry back to panel 1: the dots switch to the grey images with only the first
            // filled, and the panel 1 views return to their panel 1 values through the _21 fields.
            circle1.setImageResource(R.drawable.circle_filled_grey);
            circle2.setImageResource(R.drawable.circle_empty_grey);
            circle3.setImageResource(R.drawable.circle_empty_grey);
            circle4.setImageResource(R.drawable.circle_empty_grey);

            fadeAnimGreyPost1_21 = ObjectAnimator.ofFloat(greyPost1, "alpha", greyPost1.getAlpha(), 1f);
            fadeAnimGreyPost1_21.setDuration(180);
            fadeAnimGreyPost1_21.setInterpolator(normalInterpolator);
            fadeAnimGreyPost1_21.start();

            fadeAnimGreyPost2_21 = ObjectAnimator.ofFloat(greyPost2, "alpha", greyPost2.getAlpha(), 1f);
            fadeAnimGreyPost2_21.setDuration(180);
            fadeAnimGreyPost2_21.setInterpolator(normalInterpolator);
            fadeAnimGreyPost2_21.start();

            fadeAnimGreyPost3_21 = ObjectAnimator.ofFloat(greyPost3, "alpha", greyPost3.getAlpha(), 1f);
            fadeAnimGreyPost3_21.setDuration(180);
            fadeAnimGreyPost3_21.setInterpolator(normalInterpolator);
            fadeAnimGreyPost3_21.start();

            moveAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "X", panel1BluePost.getX(), originalPosBluePostX);
            moveAnimBluePostX_21.setDuration(180);
            moveAnimBluePostX_21.setInterpolator(normalInterpolator);
            moveAnimBluePostX_21.start();

            moveAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "Y", panel1BluePost.getY(), originalPosBluePostY);
            moveAnimBluePostY_21.setDuration(180);
            moveAnimBluePostY_21.setInterpolator(normalInterpolator);
            moveAnimBluePostY_21.start();

            scaleAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", panel1BluePost.getScaleX(), 1f);
            scaleAnimBluePostX_21.setDuration(180);
            scaleAnimBluePostX_21.setInterpolator(normalInterpolator);
            scaleAnimBluePostX_21.start();

            scaleAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", panel1BluePost.getScaleX(), 1f);
            scaleAnimBluePostY_21.setDuration(180);
            scaleAnimBluePostY_21.setInterpolator(normalInterpolator);
            scaleAnimBluePostY_21.start();

            moveAnimPanel1Banner_21 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), 0f);
            moveAnimPanel1Banner_21.setDuration(180);
            moveAnimPanel1Banner_21.setInterpolator(normalInterpolator);
            moveAnimPanel1Banner_21.start();

            fadeAnimSusanComment_21 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 0f);
            fadeAnimSusanComment_21.setDuration(180);
            fadeAnimSusanComment_21.setInterpolator(normalInterpolator);
            fadeAnimSusanComment_21.start();

            fadeAnimArrow_21 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 0f);
            fadeAnimArrow_21.setDuration(180);
            fadeAnimArrow_21.setInterpolator(normalInterpolator);
            fadeAnimArrow_21.start();

            fadeAnimPanel1BluePost_21 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", panel1BluePost.getAlpha(), 1f);
            fadeAnimPanel1BluePost_21.setDuration(180);
            fadeAnimPanel1BluePost_21.setInterpolator(normalInterpolator);
            fadeAnimPanel1BluePost_21.start();

            fadeAnimPanel2BluePost_21 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 0f);
            fadeAnimPanel2BluePost_21.setDuration(180);
            fadeAnimPanel2BluePost_21.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_21.start();

            OnBoardingFragment.this.setCurrentPanel(1);
        }

        //snap back to 1
        else if (scrollUpPosition <= .1f && transition == 2) {

            // Snap back to panel 2 applies panel 2's values again: grey posts hidden, blue post at
            // X 0, Y 56 and scale 1.19, banner past the left edge, comment and arrow shown, and
            // panel2BluePost in place of panel 1's post.
            fadeAnimGreyPost1_21 = ObjectAnimator.ofFloat(greyPost1, "alpha", greyPost1.getAlpha(), 0f);
            fadeAnimGreyPost1_21.setDuration(180);
            fadeAnimGreyPost1_21.setInterpolator(normalInterpolator);
            fadeAnimGreyPost1_21.start();

            fadeAnimGreyPost2_21 = ObjectAnimator.ofFloat(greyPost2, "alpha", greyPost2.getAlpha(), 0f);
            fadeAnimGreyPost2_21.setDuration(180);
            fadeAnimGreyPost2_21.setInterpolator(normalInterpolator);
            fadeAnimGreyPost2_21.start();

            fadeAnimGreyPost3_21 = ObjectAnimator.ofFloat(greyPost3, "alpha", greyPost3.getAlpha(), 0f);
            fadeAnimGreyPost3_21.setDuration(180);
            fadeAnimGreyPost3_21.setInterpolator(normalInterpolator);
            fadeAnimGreyPost3_21.start();

            moveAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "X", panel1BluePost.getX(), 0);
            moveAnimBluePostX_21.setDuration(180);
            moveAnimBluePostX_21.setInterpolator(normalInterpolator);
            moveAnimBluePostX_21.start();

            moveAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "Y", panel1BluePost.getY(), 56);
            moveAnimBluePostY_21.setDuration(180);
            moveAnimBluePostY_21.setInterpolator(normalInterpolator);
            moveAnimBluePostY_21.start();

            scaleAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", panel1BluePost.getScaleX(), 1.19f);
            scaleAnimBluePostX_21.setDuration(180);
            scaleAnimBluePostX_21.setInterpolator(normalInterpolator);
            scaleAnimBluePostX_21.start();

            scaleAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", panel1BluePost.getScaleX(), 1.19f);
            scaleAnimBluePostY_21.setDuration(180);
            scaleAnimBluePostY_21.setInterpolator(normalInterpolator);
            scaleAnimBluePostY_21.start();

            moveAnimPanel1Banner_21 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), -screenWidth);
            moveAnimPanel1Banner_21.setDuration(180);
            moveAnimPanel1Banner_21.setInterpolator(normalInterpolator);
            moveAnimPanel1Banner_21.start();

            fadeAnimSusanComment_21 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 1f);
            fadeAnimSusanComment_21.setDuration(180);
            fadeAnimSusanComment_21.setInterpolator(normalInterpolator);
            fadeAnimSusanComment_21.start();

            fadeAnimArrow_21 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 1f);
            fadeAnimArrow_21.setDuration(180);
            fadeAnimArrow_21.setInterpolator(normalInterpolator);
            fadeAnimArrow_21.start();

            fadeAnimPanel1BluePost_21 = ObjectAnimator.ofFloat(panel1BluePost, "alpha", panel1BluePost.getAlpha(), 0f);
            fadeAnimPanel1BluePost_21.setDuration(180);
            fadeAnimPanel1BluePost_21.setInterpolator(normalInterpolator);
            fadeAnimPanel1BluePost_21.start();

            fadeAnimPanel2BluePost_21 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 1f);
            fadeAnimPanel2BluePost_21.setDuration(180);
            fadeAnimPanel2BluePost_21.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_21.start();

        }

        //over carry to 3 swipe left
        else if (scrollUpPosition > .1f && transition == 3) {
            // Carry to panel 3: bobComment lands at X 0 and panel2Banner leaves to the left.
            // susanComment2 is not moved here; panel3End, attached to this slide, brings it to X 0
            // 300 ms after the slide ends.
            slideAnimPanel3BobComment_23 = ObjectAnimator.ofFloat(bobComment, "X", bobComment.getX(), 0f);
            slideAnimPanel3BobComment_23.addListener(panel3End);
            slideAnimPanel3BobComment_23.setDuration(180);
            slideAnimPanel3BobComment_23.setInterpolator(normalInterpolator);
            slideAnimPanel3BobComment_23.start();

            slideAnimPanel2Banner_23 = ObjectAnimator.ofFloat(panel2Banner, "X", panel2Banner.getX(), -screenWidth);
            slideAnimPanel2Banner_23.setDuration(180);
            slideAnimPanel2Banner_23.setInterpolator(normalInterpolator);
            slideAnimPanel2Banner_23.start();

            OnBoardingFragment.this.setCurrentPanel(3);
        }

        //snap back swipe left
        else if (scrollUpPosition <= .1f && transition == 3) {
            // Snap back to panel 2: bobComment returns past the right edge, susanComment2 past the
            // left edge and panel2Banner to X 0.
            slideAnimPanel3BobComment_23 = ObjectAnimator.ofFloat(bobComment, "X", bobComment.getX(), screenWidth);
            slideAnimPanel3BobComment_23.setDuration(180);
            slideAnimPanel3BobComment_23.setInterpolator(normalInterpolator);
            slideAnimPanel3BobComment_23.start();

            slideAnimPanel2Banner_23 = ObjectAnimator.ofFloat(panel2Banner, "X", panel2Banner.getX(), 0);
            slideAnimPanel2Banner_23.setDuration(180);
            slideAnimPanel2Banner_23.setInterpolator(normalInterpolator);
            slideAnimPanel2Banner_23.start();

            slideAnimPanel3SusanComment2_23 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), -screenWidth);
            slideAnimPanel3SusanComment2_23.setDuration(180);
            slideAnimPanel3SusanComment2_23.setInterpolator(normalInterpolator);
            slideAnimPanel3SusanComment2_23.start();
        }

        //over carry to 2 from 3 swipe right
        else if (scrollUpPosition > .1f && transition == 4) {
            // Carry back to panel 2: bobComment goes past the right edge, susanComment2 past the
            // left and panel2Banner to X 0. The dots are not changed for this move.
            slideAnimPanel3BobComment_32 = ObjectAnimator.ofFloat(bobComment, "X", bobComment.getX(), screenWidth);
            slideAnimPanel3BobComment_32.setDuration(180);
            slideAnimPanel3BobComment_32.setInterpolator(normalInterpolator);
            slideAnimPanel3BobComment_32.start();

            slideAnimPanel2Banner_32 = ObjectAnimator.ofFloat(panel2Banner, "X", panel2Banner.getX(), 0f);
            slideAnimPanel2Banner_32.setDuration(180);
            slideAnimPanel2Banner_32.setInterpolator(normalInterpolator);
            slideAnimPanel2Banner_32.start();

            slideAnimPanel3SusanComment2_32 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), -screenWidth);
            slideAnimPanel3SusanComment2_32.setDuration(180);
            slideAnimPanel3SusanComment2_32.setInterpolator(normalInterpolator);
            slideAnimPanel3SusanComment2_32.start();

            OnBoardingFragment.this.setCurrentPanel(2);
        }

        //snap back at 3 swipe right
        else if (scrollUpPosition <= .1f && transition == 4) {
            // Snap back to panel 3: bobComment and susanComment2 go to X 0 and panel2Banner goes
            // back past the left edge.
            slideAnimPanel3BobComment_32 = ObjectAnimator.ofFloat(bobComment, "X", bobComment.getX(), 0);
            slideAnimPanel3BobComment_32.setDuration(180);
            slideAnimPanel3BobComment_32.setInterpolator(normalInterpolator);
            slideAnimPanel3BobComment_32.start();

            slideAnimPanel2Banner_32 = ObjectAnimator.ofFloat(panel2Banner, "X", panel2Banner.getX(), -screenWidth);
            slideAnimPanel2Banner_32.setDuration(180);
            slideAnimPanel2Banner_32.setInterpolator(normalInterpolator);
            slideAnimPanel2Banner_32.start();

            slideAnimPanel3SusanComment2_32 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), 0);
            slideAnimPanel3SusanComment2_32.setDuration(180);
            slideAnimPanel3SusanComment2_32.setInterpolator(normalInterpolator);
            slideAnimPanel3SusanComment2_32.start();
        }

        //over carry to 4 from 3 swipe left
        else if (scrollUpPosition > .1f && transition == 5) {
            // Carry to panel 4 fills three grey dots. Both comments shrink to 0.5 here, while the
            // drag animators aimed them at 0.6, and move to 70 % down panel2BluePost as they fade.
            circle1.setImageResource(R.drawable.circle_filled_grey);
            circle2.setImageResource(R.drawable.circle_filled_grey);
            circle3.setImageResource(R.drawable.circle_filled_grey);
            circle4.setImageResource(R.drawable.circle_empty_grey);

            scaleXAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleX", susanComment1.getScaleX(), 0.5f);
            scaleXAnimSusanComment1_34.setDuration(180);
            scaleXAnimSusanComment1_34.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment1_34.start();

            scaleYAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleY", susanComment1.getScaleY(), 0.5f);
            scaleYAnimSusanComment1_34.setDuration(180);
            scaleYAnimSusanComment1_34.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment1_34.start();

            moveAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "Y", susanComment1.getY(), panel2BluePost.getY() + (float) (panel2BluePost.getMeasuredHeight() * 0.7));
            moveAnimSusanComment1_34.setDuration(180);
            moveAnimSusanComment1_34.setInterpolator(normalInterpolator);
            moveAnimSusanComment1_34.start();

            fadeAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 0f);
            fadeAnimSusanComment1_34.setDuration(180);
            fadeAnimSusanComment1_34.setInterpolator(normalInterpolator);
            fadeAnimSusanComment1_34.start();

            scaleXAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleX", bobComment.getScaleY(), 0.5f);
            scaleXAnimBobComment_34.setDuration(180);
            scaleXAnimBobComment_34.setInterpolator(normalInterpolator);
            scaleXAnimBobComment_34.start();

            scaleYAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleY", bobComment.getScaleX(), 0.5f);
            scaleYAnimBobComment_34.setDuration(180);
            scaleYAnimBobComment_34.setInterpolator(normalInterpolator);
            scaleYAnimBobComment_34.start();

            moveAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "Y", bobComment.getY(), panel2BluePost.getY() + (float) (panel2BluePost.getMeasuredHeight() * 0.7));
            moveAnimBobComment_34.setDuration(180);
            moveAnimBobComment_34.setInterpolator(normalInterpolator);
            moveAnimBobComment_34.start();

            fadeAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "alpha", bobComment.getAlpha(), 0f);
            fadeAnimBobComment_34.setDuration(180);
            fadeAnimBobComment_34.setInterpolator(normalInterpolator);
            fadeAnimBobComment_34.start();

            fadeAnimArrow_34 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 0f);
            fadeAnimArrow_34.setDuration(180);
            fadeAnimArrow_34.setInterpolator(normalInterpolator);
            fadeAnimArrow_34.start();

            scaleXAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0.834f);
            scaleXAnimPanel2BluePost_34.setDuration(180);
            scaleXAnimPanel2BluePost_34.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_34.start();

            scaleYAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0.834f);
            scaleYAnimPanel2BluePost_34.setDuration(180);
            scaleYAnimPanel2BluePost_34.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_34.start();

            fadeAnimCommentSpace_34 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 1f);
            fadeAnimCommentSpace_34.setDuration(180);
            fadeAnimCommentSpace_34.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_34.start();

            scaleXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 0.7f);
            scaleXAnimSusanComment2_34.setDuration(180);
            scaleXAnimSusanComment2_34.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_34.start();

            scaleYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 0.7f);
            scaleYAnimSusanComment2_34.setDuration(180);
            scaleYAnimSusanComment2_34.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_34.start();

            moveYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), commentSpace.getY() - (float) (commentSpace.getMeasuredHeight() * 0.62));
            // susanComment2_34_end recolours the name text as this move starts.
            moveYAnimSusanComment2_34.addListener(susanComment2_34_end);
            moveYAnimSusanComment2_34.setDuration(180);
            moveYAnimSusanComment2_34.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_34.start();

            // The X target uses the same integer division by 7 as the drag target, so both aim at
            // the same spot.
            moveXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), commentSpace.getX() - (panel2BluePost.getMeasuredHeight() / 7));
            moveXAnimSusanComment2_34.setDuration(180);
            moveXAnimSusanComment2_34.setInterpolator(normalInterpolator);
            moveXAnimSusanComment2_34.start();

            moveAnimPanel4Grey_34 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), commentSpace.getY() + commentSpace.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2));
            moveAnimPanel4Grey_34.setDuration(180);
            moveAnimPanel4Grey_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey_34.start();

            moveAnimPanel4Grey2_34 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), commentSpace.getY() + commentSpace.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2) + panel4Grey.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2));
            moveAnimPanel4Grey2_34.setDuration(180);
            moveAnimPanel4Grey2_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey2_34.start();

            // Here the panel-4 banner goes to panel1Banner's Y over 500 ms, not to screenHeight
            // minus its own height as in the drag, so it finishes after the 180 ms moves around
            // it.
            moveAnimPanel4Banner_34 = ObjectAnimator.ofFloat(panel4Banner, "Y", panel4Banner.getY(), panel1Banner.getY());
            moveAnimPanel4Banner_34.setDuration(500);
            moveAnimPanel4Banner_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Banner_34.start();

            OnBoardingFragment.this.setCurrentPanel(4);
        }

        //snap back from 3 to 4 swipe left
        else if (scrollUpPosition <= .1f && transition == 5) {
            // Snap back to panel 3: the arrow is set to alpha 1 at once because panel4Start hid it
            // when the drag began, and the fade below then runs from 1 to 1.
            arrow.setAlpha(1f);

            // The views moved by the drag go back to their panel 3 values: comments to scale 1 and
            // their captured Y, susanComment2 to X 0, the blue post to scale 1, commentSpace to
            // transparent and the panel-4 views to screenHeight.
            scaleXAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleX", susanComment1.getScaleX(), 1f);
            scaleXAnimSusanComment1_34.setDuration(180);
            scaleXAnimSusanComment1_34.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment1_34.start();

            scaleYAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleY", susanComment1.getScaleY(), 1f);
            scaleYAnimSusanComment1_34.setDuration(180);
            scaleYAnimSusanComment1_34.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment1_34.start();

            moveAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "Y", susanComment1.getY(), originalSusanComment1PosY);
            moveAnimSusanComment1_34.setDuration(180);
            moveAnimSusanComment1_34.setInterpolator(normalInterpolator);
            moveAnimSusanComment1_34.start();

            fadeAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 1f);
            fadeAnimSusanComment1_34.setDuration(180);
            fadeAnimSusanComment1_34.setInterpolator(normalInterpolator);
            fadeAnimSusanComment1_34.start();

            scaleXAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleX", bobComment.getScaleX(), 1f);
            scaleXAnimBobComment_34.setDuration(180);
            scaleXAnimBobComment_34.setInterpolator(normalInterpolator);
            scaleXAnimBobComment_34.start();

            scaleYAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "scaleY", bobComment.getScaleY(), 1f);
            scaleYAnimBobComment_34.setDuration(180);
            scaleYAnimBobComment_34.setInterpolator(normalInterpolator);
            scaleYAnimBobComment_34.start();

            moveAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "Y", bobComment.getY(), originalBobCommentPosY);
            moveAnimBobComment_34.setDuration(180);
            moveAnimBobComment_34.setInterpolator(normalInterpolator);
            moveAnimBobComment_34.start();

            fadeAnimBobComment_34 = ObjectAnimator.ofFloat(bobComment, "alpha", bobComment.getAlpha(), 1f);
            fadeAnimBobComment_34.setDuration(180);
            fadeAnimBobComment_34.setInterpolator(normalInterpolator);
            fadeAnimBobComment_34.start();

            fadeAnimArrow_34 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 1f);
            fadeAnimArrow_34.setDuration(180);
            fadeAnimArrow_34.setInterpolator(normalInterpolator);
            fadeAnimArrow_34.start();

            scaleXAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 1f);
            scaleXAnimPanel2BluePost_34.setDuration(180);
            scaleXAnimPanel2BluePost_34.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_34.start();

            scaleYAnimPanel2BluePost_34 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 1f);
            scaleYAnimPanel2BluePost_34.setDuration(180);
            scaleYAnimPanel2BluePost_34.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_34.start();

            fadeAnimCommentSpace_34 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 0f);
            fadeAnimCommentSpace_34.setDuration(180);
            fadeAnimCommentSpace_34.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_34.start();

            scaleXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 1f);
            scaleXAnimSusanComment2_34.setDuration(180);
            scaleXAnimSusanComment2_34.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_34.start();

            scaleYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 1f);
            scaleYAnimSusanComment2_34.setDuration(180);
            scaleYAnimSusanComment2_34.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_34.start();

            moveYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), originalSusanComment2PosY);
            moveYAnimSusanComment2_34.setDuration(180);
            moveYAnimSusanComment2_34.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_34.start();

            moveXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), originalSusanComment2PosX);
            moveXAnimSusanComment2_34.setDuration(180);
            moveXAnimSusanComment2_34.setInterpolator(normalInterpolator);
            moveXAnimSusanComment2_34.start();

            moveAnimPanel4Grey_34 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), screenHeight);
            moveAnimPanel4Grey_34.setDuration(180);
            moveAnimPanel4Grey_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey_34.start();

            moveAnimPanel4Grey2_34 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), screenHeight);
            moveAnimPanel4Grey2_34.setDuration(180);
            moveAnimPanel4Grey2_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey2_34.start();

            moveAnimPanel4Banner_34 = ObjectAnimator.ofFloat(panel4Banner, "Y", panel4Banner.getY(), screenHeight);
            moveAnimPanel4Banner_34.setDuration(180);
            moveAnimPanel4Banner_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Banner_34.start();
        }

        //over carry to 3 from 4 swipe right
        else if (scrollUpPosition > .1f && transition == 6) {
            // Carry back to panel 3: the dots return to the white images with two filled, and the
            // panel 3 values are restored through the _43 fields; susanComment2_43_end turns the
            // name text white as the Y move starts.
            circle1.setImageResource(R.drawable.circle_filled_white);
            circle2.setImageResource(R.drawable.circle_filled_white);
            circle3.setImageResource(R.drawable.circle_empty_white);
            circle4.setImageResource(R.drawable.circle_empty_white);
            scaleXAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleX", susanComment1.getScaleX(), 1f);
            scaleXAnimSusanComment1_43.setDuration(180);
            scaleXAnimSusanComment1_43.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment1_43.start();

            scaleYAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleY", susanComment1.getScaleY(), 1f);
            scaleYAnimSusanComment1_43.setDuration(180);
            scaleYAnimSusanComment1_43.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment1_43.start();

            moveAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "Y", susanComment1.getY(), originalSusanComment1PosY);
            moveAnimSusanComment1_43.setDuration(180);
            moveAnimSusanComment1_43.setInterpolator(normalInterpolator);
            moveAnimSusanComment1_43.start();

            fadeAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 1f);
            fadeAnimSusanComment1_43.setDuration(180);
            fadeAnimSusanComment1_43.setInterpolator(normalInterpolator);
            fadeAnimSusanComment1_43.start();

            scaleXAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "scaleX", bobComment.getScaleX(), 1f);
            scaleXAnimBobComment_43.setDuration(180);
            scaleXAnimBobComment_43.setInterpolator(normalInterpolator);
            scaleXAnimBobComment_43.start();

            scaleYAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "scaleY", bobComment.getScaleY(), 1f);
            scaleYAnimBobComment_43.setDuration(180);
            scaleYAnimBobComment_43.setInterpolator(normalInterpolator);
            scaleYAnimBobComment_43.start();

            moveAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "Y", bobComment.getY(), originalBobCommentPosY);
            moveAnimBobComment_43.setDuration(180);
            moveAnimBobComment_43.setInterpolator(normalInterpolator);
            moveAnimBobComment_43.start();

            fadeAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "alpha", bobComment.getAlpha(), 1f);
            fadeAnimBobComment_43.setDuration(180);
            fadeAnimBobComment_43.setInterpolator(normalInterpolator);
            fadeAnimBobComment_43.start();

            fadeAnimArrow_43 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 1f);
            fadeAnimArrow_43.setDuration(180);
            fadeAnimArrow_43.setInterpolator(normalInterpolator);
            fadeAnimArrow_43.start();

            scaleXAnimPanel2BluePost_43 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 1f);
            scaleXAnimPanel2BluePost_43.setDuration(180);
            scaleXAnimPanel2BluePost_43.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_43.start();

            scaleYAnimPanel2BluePost_43 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 1f);
            scaleYAnimPanel2BluePost_43.setDuration(180);
            scaleYAnimPanel2BluePost_43.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_43.start();

            fadeAnimCommentSpace_43 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 0f);
            fadeAnimCommentSpace_43.setDuration(180);
            fadeAnimCommentSpace_43.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_43.start();

            scaleXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 1f);
            scaleXAnimSusanComment2_43.setDuration(180);
            scaleXAnimSusanComment2_43.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_43.start();

            scaleYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 1f);
            scaleYAnimSusanComment2_43.setDuration(180);
            scaleYAnimSusanComment2_43.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_43.start();

            moveXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), originalSusanComment2PosX);
            moveXAnimSusanComment2_43.setDuration(180);
            moveXAnimSusanComment2_43.setInterpolator(normalInterpolator);
            moveXAnimSusanComment2_43.start();

            moveYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), originalSusanComment2PosY);
            moveYAnimSusanComment2_43.addListener(susanComment2_43_end);
            moveYAnimSusanComment2_43.setDuration(180);
            moveYAnimSusanComment2_43.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_43.start();

            moveAnimPanel4Grey_43 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), screenHeight);
            moveAnimPanel4Grey_43.setDuration(180);
            moveAnimPanel4Grey_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey_43.start();

            moveAnimPanel4Grey2_43 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), screenHeight);
            moveAnimPanel4Grey2_43.setDuration(180);
            moveAnimPanel4Grey2_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey2_43.start();

            moveAnimPanel4Banner_43 = ObjectAnimator.ofFloat(panel4Banner, "Y", panel4Banner.getY(), screenHeight);
            moveAnimPanel4Banner_43.setDuration(180);
            moveAnimPanel4Banner_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Banner_43.start();

            OnBoardingFragment.this.setCurrentPanel(3);
        }

        //snap back from 4 to 3 swipe right
        else if (scrollUpPosition <= .1f && transition == 6) {
            // Snap back to panel 4 applies panel 4's values again through the _43 fields: comments
            // shrunk, dropped and faded, the blue post at 0.834, susanComment2 at 0.7 beside
            // commentSpace, and the grey posts stacked under commentSpace, with the banner moving
            // to panel1Banner's Y over 80 ms.
            scaleXAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "scaleX", susanComment1.getScaleX(), 0.5f);
            scaleXAnimSusanComment1_43.setDuration(180);
            scaleXAnimSusanComment1_43.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment1_43.start();

            moveAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "Y", susanComment1.getY(), panel2BluePost.getY() + (float) (panel2BluePost.getMeasuredHeight() * 0.7));
            moveAnimSusanComment1_43.setDuration(180);
            moveAnimSusanComment1_43.setInterpolator(normalInterpolator);
            moveAnimSusanComment1_43.start();

            fadeAnimSusanComment1_43 = ObjectAnimator.ofFloat(susanComment1, "alpha", susanComment1.getAlpha(), 0f);
            fadeAnimSusanComment1_43.setDuration(180);
            fadeAnimSusanComment1_43.setInterpolator(normalInterpolator);
            fadeAnimSusanComment1_43.start();

            scaleXAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "scaleX", bobComment.getScaleX(), 0.5f);
            scaleXAnimBobComment_43.setDuration(180);
            scaleXAnimBobComment_43.setInterpolator(normalInterpolator);
            scaleXAnimBobComment_43.start();

            moveAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "Y", bobComment.getY(), panel2BluePost.getY() + (float) (panel2BluePost.getMeasuredHeight() * 0.7));
            moveAnimBobComment_43.setDuration(180);
            moveAnimBobComment_43.setInterpolator(normalInterpolator);
            moveAnimBobComment_43.start();

            fadeAnimBobComment_43 = ObjectAnimator.ofFloat(bobComment, "alpha", bobComment.getAlpha(), 0f);
            fadeAnimBobComment_43.setDuration(180);
            fadeAnimBobComment_43.setInterpolator(normalInterpolator);
            fadeAnimBobComment_43.start();

            fadeAnimArrow_43 = ObjectAnimator.ofFloat(arrow, "alpha", arrow.getAlpha(), 0f);
            fadeAnimArrow_43.setDuration(180);
            fadeAnimArrow_43.setInterpolator(normalInterpolator);
            fadeAnimArrow_43.start();

            scaleXAnimPanel2BluePost_43 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0.834f);
            scaleXAnimPanel2BluePost_43.setDuration(180);
            scaleXAnimPanel2BluePost_43.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_43.start();

            scaleYAnimPanel2BluePost_43 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0.834f);
            scaleYAnimPanel2BluePost_43.setDuration(180);
            scaleYAnimPanel2BluePost_43.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_43.start();

            fadeAnimCommentSpace_43 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 1f);
            fadeAnimCommentSpace_43.setDuration(180);
            fadeAnimCommentSpace_43.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_43.start();

            scaleXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 0.7f);
            scaleXAnimSusanComment2_43.setDuration(180);
            scaleXAnimSusanComment2_43.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_43.start();

            scaleYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 0.7f);
            scaleYAnimSusanComment2_43.setDuration(180);
            scaleYAnimSusanComment2_43.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_43.start();

            moveXAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), commentSpace.getX() - (panel2BluePost.getMeasuredHeight() / 7));
            moveXAnimSusanComment2_43.setDuration(180);
            moveXAnimSusanComment2_43.setInterpolator(normalInterpolator);
            moveXAnimSusanComment2_43.start();

            moveYAnimSusanComment2_43 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), commentSpace.getY() - (float) (commentSpace.getMeasuredHeight() * 0.62));
            moveYAnimSusanComment2_43.setDuration(180);
            moveYAnimSusanComment2_43.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_43.start();

            moveAnimPanel4Grey_43 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), commentSpace.getY() + commentSpace.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2));
            moveAnimPanel4Grey_43.setDuration(180);
            moveAnimPanel4Grey_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey_43.start();

            moveAnimPanel4Grey2_43 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), commentSpace.getY() + commentSpace.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2) + panel4Grey.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2));
            moveAnimPanel4Grey2_43.setDuration(180);
            moveAnimPanel4Grey2_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey2_43.start();

            moveAnimPanel4Banner_43 = ObjectAnimator.ofFloat(panel4Banner, "Y", panel4Banner.getY(), panel1Banner.getY());
            moveAnimPanel4Banner_43.setDuration(80);
            moveAnimPanel4Banner_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Banner_43.start();
        }

        //over carry to 5 from 4
        else if (scrollUpPosition > .1f && transition == 7) {
            // Carry to panel 5 fills the fourth dot. The converging views shrink, fade and move
            // toward panel5ConvergePoint, with commentSpace's Y at 1.4 times it and susanComment2
            // at the point itself. phone and screenClear fade in now, while screenBlur and message
            // wait for panel5End.
            circle4.setImageResource(R.drawable.circle_filled_grey);

            scaleXAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0f);
            scaleXAnimPanel2BluePost_45.setDuration(180);
            scaleXAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_45.start();

            scaleYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0f);
            scaleYAnimPanel2BluePost_45.setDuration(180);
            scaleYAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_45.start();

            moveYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "Y", panel2BluePost.getY(), panel5ConvergePoint);
            moveYAnimPanel2BluePost_45.setDuration(180);
            moveYAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            moveYAnimPanel2BluePost_45.start();

            fadeAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 0f);
            fadeAnimPanel2BluePost_45.setDuration(180);
            fadeAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_45.start();

            scaleXAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "scaleX", commentSpace.getScaleX(), 0f);
            scaleXAnimCommentSpace_45.setDuration(180);
            scaleXAnimCommentSpace_45.setInterpolator(normalInterpolator);
            scaleXAnimCommentSpace_45.start();

            scaleYAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "scaleY", commentSpace.getScaleY(), 0f);
            scaleYAnimCommentSpace_45.setDuration(180);
            scaleYAnimCommentSpace_45.setInterpolator(normalInterpolator);
            scaleYAnimCommentSpace_45.start();

            moveYAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "Y", commentSpace.getY(), (float) (panel5ConvergePoint * 1.4));
            moveYAnimCommentSpace_45.setDuration(180);
            moveYAnimCommentSpace_45.setInterpolator(normalInterpolator);
            moveYAnimCommentSpace_45.start();

            fadeAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 0f);
            fadeAnimCommentSpace_45.setDuration(180);
            fadeAnimCommentSpace_45.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_45.start();

            scaleXAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 0f);
            scaleXAnimSusanComment2_45.setDuration(180);
            scaleXAnimSusanComment2_45.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_45.start();

            scaleYAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 0f);
            scaleYAnimSusanComment2_45.setDuration(180);
            scaleYAnimSusanComment2_45.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_45.start();

            moveYAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), panel5ConvergePoint);
            moveYAnimSusanComment2_45.setDuration(180);
            moveYAnimSusanComment2_45.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_45.start();

            fadeAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "alpha", susanComment2.getAlpha(), 0f);
            fadeAnimSusanComment2_45.setDuration(180);
            fadeAnimSusanComment2_45.setInterpolator(normalInterpolator);
            fadeAnimSusanComment2_45.start();

            scaleXAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "scaleX", panel4Grey.getScaleX(), 0f);
            scaleXAnimPanel4Grey_45.setDuration(180);
            scaleXAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey_45.start();

            scaleXAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "scaleX", panel4Grey2.getScaleX(), 0f);
            scaleXAnimPanel4Grey2_45.setDuration(180);
            scaleXAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey2_45.start();

            scaleYAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "scaleY", panel4Grey.getScaleY(), 0f);
            scaleYAnimPanel4Grey_45.setDuration(180);
            scaleYAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey_45.start();

            scaleYAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "scaleY", panel4Grey2.getScaleY(), 0f);
            scaleYAnimPanel4Grey2_45.setDuration(180);
            scaleYAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey2_45.start();

            moveYAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), panel5ConvergePoint);
            moveYAnimPanel4Grey_45.setDuration(180);
            moveYAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey_45.start();

            moveYAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), panel5ConvergePoint);
            moveYAnimPanel4Grey2_45.setDuration(180);
            moveYAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey2_45.start();

            fadeAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "alpha", panel4Grey.getAlpha(), 0f);
            fadeAnimPanel4Grey_45.setDuration(180);
            fadeAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey_45.start();

            fadeAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "alpha", panel4Grey2.getAlpha(), 0f);
            fadeAnimPanel4Grey2_45.setDuration(180);
            fadeAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey2_45.start();

            fadeAnimPhone_45 = ObjectAnimator.ofFloat(phone, "alpha", phone.getAlpha(), 1f);
            fadeAnimPhone_45.setDuration(180);
            fadeAnimPhone_45.setInterpolator(normalInterpolator);
            fadeAnimPhone_45.start();

            fadeAnimScreenClear_45 = ObjectAnimator.ofFloat(screenClear, "alpha", screenClear.getAlpha(), 1f);
            fadeAnimScreenClear_45.setDuration(180);
            fadeAnimScreenClear_45.setInterpolator(normalInterpolator);
            fadeAnimScreenClear_45.start();

            slideAnimPanel5Banner_45 = ObjectAnimator.ofFloat(panel5Banner, "X", panel5Banner.getX(), 0f);
            slideAnimPanel5Banner_45.setDuration(180);
            slideAnimPanel5Banner_45.setInterpolator(normalInterpolator);
            slideAnimPanel5Banner_45.start();

            slideAnimPanel4Banner_45 = ObjectAnimator.ofFloat(panel4Banner, "X", panel4Banner.getX(), -screenWidth);
            slideAnimPanel4Banner_45.setDuration(180);
            slideAnimPanel4Banner_45.setInterpolator(normalInterpolator);
            // panel5End hangs on this banner slide.
            slideAnimPanel4Banner_45.addListener(panel5End);
            slideAnimPanel4Banner_45.start();

            OnBoardingFragment.this.setCurrentPanel(5);
        }

        //snap back to 4
        else if (scrollUpPosition <= .1f && transition == 7) {
            // This keeps panel 4. Each converging view gets its panel-4 scale, alpha and Y back. X
            // is restored for the views the drag moves sideways.
            moveXAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "X", panel2BluePost.getX(), originalBluePost2Panel4PosX);
            moveXAnimPanel2BluePost_45.setDuration(180);
            moveXAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            moveXAnimPanel2BluePost_45.start();

            moveXAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "X", commentSpace.getX(), originalPosCommentSpaceX);
            moveXAnimCommentSpace_45.setDuration(180);
            moveXAnimCommentSpace_45.setInterpolator(normalInterpolator);
            moveXAnimCommentSpace_45.start();

            moveXAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "X", panel4Grey.getX(), originalPosPanel4GreyX);
            moveXAnimPanel4Grey_45.setDuration(180);
            moveXAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            moveXAnimPanel4Grey_45.start();

            moveXAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "X", panel4Grey2.getX(), originalPosPanel4Grey2X);
            moveXAnimPanel4Grey2_45.setDuration(180);
            moveXAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            moveXAnimPanel4Grey2_45.start();
            scaleXAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0.834f);
            scaleXAnimPanel2BluePost_45.setDuration(180);
            scaleXAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_45.start();

            scaleYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0.834f);
            scaleYAnimPanel2BluePost_45.setDuration(180);
            scaleYAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_45.start();

            moveYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "Y", panel2BluePost.getY(), originalBluePost2Panel4PosY);
            moveYAnimPanel2BluePost_45.setDuration(180);
            moveYAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            moveYAnimPanel2BluePost_45.start();

            fadeAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 1f);
            fadeAnimPanel2BluePost_45.setDuration(180);
            fadeAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_45.start();

            scaleXAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "scaleX", commentSpace.getScaleX(), 1f);
            scaleXAnimCommentSpace_45.setDuration(180);
            scaleXAnimCommentSpace_45.setInterpolator(normalInterpolator);
            scaleXAnimCommentSpace_45.start();

            scaleYAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "scaleY", commentSpace.getScaleY(), 1f);
            scaleYAnimCommentSpace_45.setDuration(180);
            scaleYAnimCommentSpace_45.setInterpolator(normalInterpolator);
            scaleYAnimCommentSpace_45.start();

            moveYAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "Y", commentSpace.getY(), originalPosCommentSpaceY);
            moveYAnimCommentSpace_45.setDuration(180);
            moveYAnimCommentSpace_45.setInterpolator(normalInterpolator);
            moveYAnimCommentSpace_45.start();

            fadeAnimCommentSpace_45 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 1f);
            fadeAnimCommentSpace_45.setDuration(180);
            fadeAnimCommentSpace_45.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_45.start();

            scaleXAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 0.7f);
            scaleXAnimSusanComment2_45.setDuration(180);
            scaleXAnimSusanComment2_45.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_45.start();

            scaleYAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 0.7f);
            scaleYAnimSusanComment2_45.setDuration(180);
            scaleYAnimSusanComment2_45.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_45.start();

            // susanComment2 returns on Y, scale and alpha only; the _45 group has no X animator
            // for it.
            moveYAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), originalSusanComment2PosY_P4);
            moveYAnimSusanComment2_45.setDuration(180);
            moveYAnimSusanComment2_45.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_45.start();

            fadeAnimSusanComment2_45 = ObjectAnimator.ofFloat(susanComment2, "alpha", susanComment2.getAlpha(), 1f);
            fadeAnimSusanComment2_45.setDuration(180);
            fadeAnimSusanComment2_45.setInterpolator(normalInterpolator);
            fadeAnimSusanComment2_45.start();

            scaleXAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "scaleX", panel4Grey.getScaleX(), 1f);
            scaleXAnimPanel4Grey_45.setDuration(180);
            scaleXAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey_45.start();

            scaleXAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "scaleX", panel4Grey2.getScaleX(), 1f);
            scaleXAnimPanel4Grey2_45.setDuration(180);
            scaleXAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey2_45.start();

            scaleYAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "scaleY", panel4Grey.getScaleY(), 1f);
            scaleYAnimPanel4Grey_45.setDuration(180);
            scaleYAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey_45.start();

            scaleYAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "scaleY", panel4Grey2.getScaleY(), 1f);
            scaleYAnimPanel4Grey2_45.setDuration(180);
            scaleYAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey2_45.start();

            moveYAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), originalPosPanel4GreyY);
            moveYAnimPanel4Grey_45.setDuration(180);
            moveYAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey_45.start();

            moveYAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), originalPosPanel4Grey2Y);
            moveYAnimPanel4Grey2_45.setDuration(180);
            moveYAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey2_45.start();

            fadeAnimPanel4Grey_45 = ObjectAnimator.ofFloat(panel4Grey, "alpha", panel4Grey.getAlpha(), 1f);
            fadeAnimPanel4Grey_45.setDuration(180);
            fadeAnimPanel4Grey_45.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey_45.start();

            fadeAnimPanel4Grey2_45 = ObjectAnimator.ofFloat(panel4Grey2, "alpha", panel4Grey2.getAlpha(), 1f);
            fadeAnimPanel4Grey2_45.setDuration(180);
            fadeAnimPanel4Grey2_45.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey2_45.start();

            fadeAnimPhone_45 = ObjectAnimator.ofFloat(phone, "alpha", phone.getAlpha(), 0f);
            fadeAnimPhone_45.setDuration(180);
            fadeAnimPhone_45.setInterpolator(normalInterpolator);
            fadeAnimPhone_45.start();

            fadeAnimScreenClear_45 = ObjectAnimator.ofFloat(screenClear, "alpha", screenClear.getAlpha(), 0f);
            fadeAnimScreenClear_45.setDuration(180);
            fadeAnimScreenClear_45.setInterpolator(normalInterpolator);
            fadeAnimScreenClear_45.start();

            // screenBlur and message also fade out, because the drag can raise them in its last
            // tenth.
            fadeAnimScreenBlur_45 = ObjectAnimator.ofFloat(screenBlur, "alpha", screenBlur.getAlpha(), 0f);
            fadeAnimScreenBlur_45.setDuration(180);
            fadeAnimScreenBlur_45.setInterpolator(normalInterpolator);
            fadeAnimScreenBlur_45.start();

            fadeAnimMessage_45 = ObjectAnimator.ofFloat(message, "alpha", message.getAlpha(), 0f);
            fadeAnimMessage_45.setDuration(180);
            fadeAnimMessage_45.setInterpolator(normalInterpolator);
            fadeAnimMessage_45.start();

            // panel5Banner goes back past the right edge and panel4Banner to X 0.
            slideAnimPanel5Banner_45 = ObjectAnimator.ofFloat(panel5Banner, "X", panel5Banner.getX(), screenWidth);
            slideAnimPanel5Banner_45.setDuration(180);
            slideAnimPanel5Banner_45.setInterpolator(normalInterpolator);
            slideAnimPanel5Banner_45.start();

            slideAnimPanel4Banner_45 = ObjectAnimator.ofFloat(panel4Banner, "X", panel4Banner.getX(), 0f);
            slideAnimPanel4Banner_45.setDuration(180);
            slideAnimPanel4Banner_45.setInterpolator(normalInterpolator);
            slideAnimPanel4Banner_45.start();

        }

        //over carry to 4 from 5 swipe left
        else if (scrollUpPosition > .1f && transition == 8) {

            // Carry back to panel 4 empties the fourth dot. Each converging view returns to the
            // panel 4 capture and the four overlays fade out, matching the code 7 snap-back but
            // through the _54 fields.
            circle4.setImageResource(R.drawable.circle_empty_grey);

            scaleXAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0.834f);
            scaleXAnimPanel2BluePost_54.setDuration(180);
            scaleXAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_54.start();

            scaleYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0.834f);
            scaleYAnimPanel2BluePost_54.setDuration(180);
            scaleYAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_54.start();

            moveXAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "X", panel2BluePost.getX(), originalBluePost2Panel4PosX);
            moveXAnimPanel2BluePost_54.setDuration(180);
            moveXAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            moveXAnimPanel2BluePost_54.start();

            moveYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "Y", panel2BluePost.getY(), originalBluePost2Panel4PosY);
            moveYAnimPanel2BluePost_54.setDuration(180);
            moveYAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            moveYAnimPanel2BluePost_54.start();

            fadeAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 1f);
            fadeAnimPanel2BluePost_54.setDuration(180);
            fadeAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_54.start();

            scaleXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleX", commentSpace.getScaleX(), 1f);
            scaleXAnimCommentSpace_54.setDuration(180);
            scaleXAnimCommentSpace_54.setInterpolator(normalInterpolator);
            scaleXAnimCommentSpace_54.start();

            scaleYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleY", commentSpace.getScaleY(), 1f);
            scaleYAnimCommentSpace_54.setDuration(180);
            scaleYAnimCommentSpace_54.setInterpolator(normalInterpolator);
            scaleYAnimCommentSpace_54.start();

            moveXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "X", commentSpace.getX(), originalPosCommentSpaceX);
            moveXAnimCommentSpace_54.setDuration(180);
            moveXAnimCommentSpace_54.setInterpolator(normalInterpolator);
            moveXAnimCommentSpace_54.start();

            moveYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "Y", commentSpace.getY(), originalPosCommentSpaceY);
            moveYAnimCommentSpace_54.setDuration(180);
            moveYAnimCommentSpace_54.setInterpolator(normalInterpolator);
            moveYAnimCommentSpace_54.start();

            fadeAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 1f);
            fadeAnimCommentSpace_54.setDuration(180);
            fadeAnimCommentSpace_54.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_54.start();

            scaleXAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 0.7f);
            scaleXAnimSusanComment2_54.setDuration(180);
            scaleXAnimSusanComment2_54.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_54.start();

            scaleYAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 0.7f);
            scaleYAnimSusanComment2_54.setDuration(180);
            scaleYAnimSusanComment2_54.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_54.start();

            moveXAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), originalSusanComment2PosX_P4);
            moveXAnimSusanComment2_54.setDuration(180);
            moveXAnimSusanComment2_54.setInterpolator(normalInterpolator);
            moveXAnimSusanComment2_54.start();

            moveYAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), originalSusanComment2PosY_P4);
            moveYAnimSusanComment2_54.setDuration(180);
            moveYAnimSusanComment2_54.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_54.start();

            fadeAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "alpha", susanComment2.getAlpha(), 1f);
            fadeAnimSusanComment2_54.setDuration(180);
            fadeAnimSusanComment2_54.setInterpolator(normalInterpolator);
            fadeAnimSusanComment2_54.start();

            scaleXAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "scaleX", panel4Grey.getScaleX(), 1f);
            scaleXAnimPanel4Grey_54.setDuration(180);
            scaleXAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey_54.start();

            scaleXAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "scaleX", panel4Grey2.getScaleX(), 1f);
            scaleXAnimPanel4Grey2_54.setDuration(180);
            scaleXAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey2_54.start();

            scaleYAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "scaleY", panel4Grey.getScaleY(), 1f);
            scaleYAnimPanel4Grey_54.setDuration(180);
            scaleYAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey_54.start();

            scaleYAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "scaleY", panel4Grey2.getScaleY(), 1f);
            scaleYAnimPanel4Grey2_54.setDuration(180);
            scaleYAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey2_54.start();

            moveXAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "X", panel4Grey.getX(), originalPosPanel4GreyX);
            moveXAnimPanel4Grey_54.setDuration(180);
            moveXAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            moveXAnimPanel4Grey_54.start();

            moveXAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "X", panel4Grey2.getX(), originalPosPanel4Grey2X);
            moveXAnimPanel4Grey2_54.setDuration(180);
            moveXAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            moveXAnimPanel4Grey2_54.start();

            moveYAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), originalPosPanel4GreyY);
            moveYAnimPanel4Grey_54.setDuration(180);
            moveYAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey_54.start();

            moveYAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), originalPosPanel4Grey2Y);
            moveYAnimPanel4Grey2_54.setDuration(180);
            moveYAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey2_54.start();

            fadeAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "alpha", panel4Grey.getAlpha(), 1f);
            fadeAnimPanel4Grey_54.setDuration(180);
            fadeAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey_54.start();

            fadeAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "alpha", panel4Grey2.getAlpha(), 1f);
            fadeAnimPanel4Grey2_54.setDuration(180);
            fadeAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey2_54.start();

            fadeAnimPhone_54 = ObjectAnimator.ofFloat(phone, "alpha", phone.getAlpha(), 0f);
            fadeAnimPhone_54.setDuration(180);
            fadeAnimPhone_54.setInterpolator(normalInterpolator);
            fadeAnimPhone_54.start();

            fadeAnimScreenClear_54 = ObjectAnimator.ofFloat(screenClear, "alpha", screenClear.getAlpha(), 0f);
            fadeAnimScreenClear_54.setDuration(180);
            fadeAnimScreenClear_54.setInterpolator(normalInterpolator);
            fadeAnimScreenClear_54.start();

            fadeAnimScreenBlur_54 = ObjectAnimator.ofFloat(screenBlur, "alpha", screenBlur.getAlpha(), 0f);
            fadeAnimScreenBlur_54.setDuration(180);
            fadeAnimScreenBlur_54.setInterpolator(normalInterpolator);
            fadeAnimScreenBlur_54.start();

            fadeAnimMessage_54 = ObjectAnimator.ofFloat(message, "alpha", message.getAlpha(), 0f);
            fadeAnimMessage_54.setDuration(180);
            fadeAnimMessage_54.setInterpolator(normalInterpolator);
            fadeAnimMessage_54.start();

            slideAnimPanel5Banner_54 = ObjectAnimator.ofFloat(panel5Banner, "X", panel5Banner.getX(), screenWidth);
            slideAnimPanel5Banner_54.setDuration(180);
            slideAnimPanel5Banner_54.setInterpolator(normalInterpolator);
            slideAnimPanel5Banner_54.start();

            slideAnimPanel4Banner_54 = ObjectAnimator.ofFloat(panel4Banner, "X", panel4Banner.getX(), 0f);
            slideAnimPanel4Banner_54.setDuration(180);
            slideAnimPanel4Banner_54.setInterpolator(normalInterpolator);
            slideAnimPanel4Banner_54.start();

            OnBoardingFragment.this.setCurrentPanel(4);
        }

        //snap back to 5 swipe right
        else if (scrollUpPosition <= .1f && transition == 8) {
            // Snap back to panel 5: the converging views shrink and fade toward
            // panel5ConvergePoint again, here with commentSpace going to the point itself, not 1.4
            // times it. All four overlays fade back in within 180 ms, without panel5End's delay.
            scaleXAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0f);
            scaleXAnimPanel2BluePost_54.setDuration(180);
            scaleXAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_54.start();

            scaleYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0f);
            scaleYAnimPanel2BluePost_54.setDuration(180);
            scaleYAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_54.start();

            moveYAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "Y", panel2BluePost.getY(), panel5ConvergePoint);
            moveYAnimPanel2BluePost_54.setDuration(180);
            moveYAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            moveYAnimPanel2BluePost_54.start();

            fadeAnimPanel2BluePost_54 = ObjectAnimator.ofFloat(panel2BluePost, "alpha", panel2BluePost.getAlpha(), 0f);
            fadeAnimPanel2BluePost_54.setDuration(180);
            fadeAnimPanel2BluePost_54.setInterpolator(normalInterpolator);
            fadeAnimPanel2BluePost_54.start();

            scaleXAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleX", commentSpace.getScaleX(), 0f);
            scaleXAnimCommentSpace_54.setDuration(180);
            scaleXAnimCommentSpace_54.setInterpolator(normalInterpolator);
            scaleXAnimCommentSpace_54.start();

            scaleYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "scaleY", commentSpace.getScaleY(), 0f);
            scaleYAnimCommentSpace_54.setDuration(180);
            scaleYAnimCommentSpace_54.setInterpolator(normalInterpolator);
            scaleYAnimCommentSpace_54.start();

            moveYAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "Y", commentSpace.getY(), panel5ConvergePoint);
            moveYAnimCommentSpace_54.setDuration(180);
            moveYAnimCommentSpace_54.setInterpolator(normalInterpolator);
            moveYAnimCommentSpace_54.start();

            fadeAnimCommentSpace_54 = ObjectAnimator.ofFloat(commentSpace, "alpha", commentSpace.getAlpha(), 0f);
            fadeAnimCommentSpace_54.setDuration(180);
            fadeAnimCommentSpace_54.setInterpolator(normalInterpolator);
            fadeAnimCommentSpace_54.start();

            scaleXAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "scaleX", susanComment2.getScaleX(), 0f);
            scaleXAnimSusanComment2_54.setDuration(180);
            scaleXAnimSusanComment2_54.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment2_54.start();

            scaleYAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "scaleY", susanComment2.getScaleY(), 0f);
            scaleYAnimSusanComment2_54.setDuration(180);
            scaleYAnimSusanComment2_54.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment2_54.start();

            moveYAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), panel5ConvergePoint);
            moveYAnimSusanComment2_54.setDuration(180);
            moveYAnimSusanComment2_54.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_54.start();

            fadeAnimSusanComment2_54 = ObjectAnimator.ofFloat(susanComment2, "alpha", susanComment2.getAlpha(), 0f);
            fadeAnimSusanComment2_54.setDuration(180);
            fadeAnimSusanComment2_54.setInterpolator(normalInterpolator);
            fadeAnimSusanComment2_54.start();

            scaleXAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "scaleX", panel4Grey.getScaleX(), 0f);
            scaleXAnimPanel4Grey_54.setDuration(180);
            scaleXAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey_54.start();

            scaleXAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "scaleX", panel4Grey2.getScaleX(), 0f);
            scaleXAnimPanel4Grey2_54.setDuration(180);
            scaleXAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            scaleXAnimPanel4Grey2_54.start();

            scaleYAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "scaleY", panel4Grey.getScaleY(), 0f);
            scaleYAnimPanel4Grey_54.setDuration(180);
            scaleYAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey_54.start();

            scaleYAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "scaleY", panel4Grey2.getScaleY(), 0f);
            scaleYAnimPanel4Grey2_54.setDuration(180);
            scaleYAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            scaleYAnimPanel4Grey2_54.start();

            moveYAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), panel5ConvergePoint);
            moveYAnimPanel4Grey_54.setDuration(180);
            moveYAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey_54.start();

            moveYAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), panel5ConvergePoint);
            moveYAnimPanel4Grey2_54.setDuration(180);
            moveYAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            moveYAnimPanel4Grey2_54.start();

            fadeAnimPanel4Grey_54 = ObjectAnimator.ofFloat(panel4Grey, "alpha", panel4Grey.getAlpha(), 0f);
            fadeAnimPanel4Grey_54.setDuration(180);
            fadeAnimPanel4Grey_54.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey_54.start();

            fadeAnimPanel4Grey2_54 = ObjectAnimator.ofFloat(panel4Grey2, "alpha", panel4Grey2.getAlpha(), 0f);
            fadeAnimPanel4Grey2_54.setDuration(180);
            fadeAnimPanel4Grey2_54.setInterpolator(normalInterpolator);
            fadeAnimPanel4Grey2_54.start();

            fadeAnimPhone_54 = ObjectAnimator.ofFloat(phone, "alpha", phone.getAlpha(), 1f);
            fadeAnimPhone_54.setDuration(180);
            fadeAnimPhone_54.setInterpolator(normalInterpolator);
            fadeAnimPhone_54.start();

            fadeAnimScreenClear_54 = ObjectAnimator.ofFloat(screenClear, "alpha", screenClear.getAlpha(), 1f);
            fadeAnimScreenClear_54.setDuration(180);
            fadeAnimScreenClear_54.setInterpolator(normalInterpolator);
            fadeAnimScreenClear_54.start();

            fadeAnimScreenBlur_54 = ObjectAnimator.ofFloat(screenBlur, "alpha", screenBlur.getAlpha(), 1f);
            fadeAnimScreenBlur_54.setDuration(180);
            fadeAnimScreenBlur_54.setInterpolator(normalInterpolator);
            fadeAnimScreenBlur_54.start();

            fadeAnimMessage_54 = ObjectAnimator.ofFloat(message, "alpha", message.getAlpha(), 1f);
            fadeAnimMessage_54.setDuration(180);
            fadeAnimMessage_54.setInterpolator(normalInterpolator);
            fadeAnimMessage_54.start();

            slideAnimPanel5Banner_54 = ObjectAnimator.ofFloat(panel5Banner, "X", panel5Banner.getX(), 0f);
            slideAnimPanel5Banner_54.setDuration(180);
            slideAnimPanel5Banner_54.setInterpolator(normalInterpolator);
            slideAnimPanel5Banner_54.start();

            slideAnimPanel4Banner_54 = ObjectAnimator.ofFloat(panel4Banner, "X", panel4Banner.getX(), -screenWidth);
            slideAnimPanel4Banner_54.setDuration(180);
            slideAnimPanel4Banner_54.setInterpolator(normalInterpolator);
            slideAnimPanel4Banner_54.start();

        }

        // This check stands outside the if-else chain, but code 9 matches none of the branches
        // above, so only this check acts on a release that follows a forward drag from panel 5. A
        // value of 0.1 or less does nothing beyond the cancel.
        if (scrollUpPosition > .1f && transition == 9) {
            endOnBoardingShowLogin();
        }
    }

    // Ends onboarding only once, even if several swipes reach the last transition.
    private void endOnBoardingShowLogin() {
        // The flag is set before hideFragment runs, and nothing clears it, so a later qualifying
        // release returns here without calling finish or endOnboarding again.
        if (!bEndingSelf) {
            bEndingSelf = true;
            hideFragment();
        }
    }

    /**
     * finish comes from the base fragment; ConvoMain.context.endOnboarding() is then called on the
     * static context.
     */
    private void hideFragment() {
        finish();
        ConvoMain.context.endOnboarding();
    }

    // Cancels every onboarding animator that has been created so far.
    private void cancelScrollAnimations() {
        if (slideAnimSplash_S1 != null) slideAnimSplash_S1.cancel();
        if (slideAnimSplash_S1 != null) slideAnimSplash_S1.cancel();
        if (scrollAnimGreyPost_5 != null) scrollAnimGreyPost_5.cancel();
        if (scrollAnimGreyPost_4 != null) scrollAnimGreyPost_4.cancel();
        if (scrollAnimGreyPost_3 != null) scrollAnimGreyPost_3.cancel();
        if (scrollAnimGreyPost_2 != null) scrollAnimGreyPost_2.cancel();
        if (scrollAnimGreyPost_1 != null) scrollAnimGreyPost_1.cancel();
        if (scrollAnimGreyPost_0 != null) scrollAnimGreyPost_0.cancel();
        if (scrollAnimGreyPost1 != null) scrollAnimGreyPost1.cancel();
        if (scrollAnimPanel1BluePost != null) scrollAnimPanel1BluePost.cancel();
        if (scrollAnimGreyPost2 != null) scrollAnimGreyPost2.cancel();
        if (scrollAnimGreyPost3 != null) scrollAnimGreyPost3.cancel();
        // A cancel does nothing to an animator that has already ended. On a running one it calls
        // onAnimationCancel and then onAnimationEnd, so panel2End, panel3End and panel5End still
        // schedule their delayed animations when their animators are cut short here.
        if (fadeAnimGreyPost1_12 != null) fadeAnimGreyPost1_12.cancel();
        if (fadeAnimGreyPost2_12 != null) fadeAnimGreyPost2_12.cancel();
        if (fadeAnimGreyPost3_12 != null) fadeAnimGreyPost3_12.cancel();
        if (moveAnimBluePostX_12 != null) moveAnimBluePostX_12.cancel();
        if (moveAnimBluePostY_12 != null) moveAnimBluePostY_12.cancel();
        if (scaleAnimBluePostX_12 != null) scaleAnimBluePostX_12.cancel();
        if (scaleAnimBluePostY_12 != null) scaleAnimBluePostY_12.cancel();
        if (moveAnimPanel1Banner_12 != null) moveAnimPanel1Banner_12.cancel();
        if (fadeAnimSusanComment_12 != null) fadeAnimSusanComment_12.cancel();
        if (fadeAnimArrow_12 != null) fadeAnimArrow_12.cancel();
        if (fadeAnimPanel1BluePost_12 != null) fadeAnimPanel1BluePost_12.cancel();
        if (fadeAnimPanel2BluePost_12 != null) fadeAnimPanel2BluePost_12.cancel();
        if (fadeAnimGreyPost1_21 != null) fadeAnimGreyPost1_21.cancel();
        if (fadeAnimGreyPost2_21 != null) fadeAnimGreyPost2_21.cancel();
        if (fadeAnimGreyPost3_21 != null) fadeAnimGreyPost3_21.cancel();
        if (moveAnimBluePostX_21 != null) moveAnimBluePostX_21.cancel();
        if (moveAnimBluePostY_21 != null) moveAnimBluePostY_21.cancel();
        if (scaleAnimBluePostX_21 != null) scaleAnimBluePostX_21.cancel();
        if (scaleAnimBluePostY_21 != null) scaleAnimBluePostY_21.cancel();
        if (moveAnimPanel1Banner_21 != null) moveAnimPanel1Banner_21.cancel();
        if (fadeAnimSusanComment_21 != null) fadeAnimSusanComment_21.cancel();
        if (fadeAnimArrow_21 != null) fadeAnimArrow_21.cancel();
        if (fadeAnimPanel1BluePost_21 != null) fadeAnimPanel1BluePost_21.cancel();
        if (fadeAnimPanel2BluePost_21 != null) fadeAnimPanel2BluePost_21.cancel();
        if (slideAnimPanel3BobComment_23 != null) slideAnimPanel3BobComment_23.cancel();
        if (slideAnimPanel3SusanComment2_23 != null) slideAnimPanel3SusanComment2_23.cancel();
        if (slideAnimPanel2Banner_23 != null) slideAnimPanel2Banner_23.cancel();
        if (slideAnimPanel3BobComment_32 != null) slideAnimPanel3BobComment_32.cancel();
        if (slideAnimPanel3SusanComment2_32 != null) slideAnimPanel3SusanComment2_32.cancel();
        if (slideAnimPanel2Banner_32 != null) slideAnimPanel2Banner_32.cancel();
        if (scaleXAnimSusanComment1_34 != null) scaleXAnimSusanComment1_34.cancel();
        if (scaleYAnimSusanComment1_34 != null) scaleYAnimSusanComment1_34.cancel();
        if (moveAnimSusanComment1_34 != null) moveAnimSusanComment1_34.cancel();
        if (fadeAnimSusanComment1_34 != null) fadeAnimSusanComment1_34.cancel();
        if (scaleXAnimBobComment_34 != null) scaleXAnimBobComment_34.cancel();
        if (scaleYAnimBobComment_34 != null) scaleYAnimBobComment_34.cancel();
        if (moveAnimBobComment_34 != null) moveAnimBobComment_34.cancel();
        if (fadeAnimBobComment_34 != null) fadeAnimBobComment_34.cancel();
        if (scaleXAnimPanel2BluePost_34 != null) scaleXAnimPanel2BluePost_34.cancel();
        if (scaleYAnimPanel2BluePost_34 != null) scaleYAnimPanel2BluePost_34.cancel();
        if (fadeAnimCommentSpace_34 != null) fadeAnimCommentSpace_34.cancel();
        if (scaleXAnimSusanComment2_34 != null) scaleXAnimSusanComment2_34.cancel();
        if (scaleYAnimSusanComment2_34 != null) scaleYAnimSusanComment2_34.cancel();
        if (moveYAnimSusanComment2_34 != null) moveYAnimSusanComment2_34.cancel();
        if (moveXAnimSusanComment2_34 != null) moveXAnimSusanComment2_34.cancel();
        if (moveAnimPanel4Grey_34 != null) moveAnimPanel4Grey_34.cancel();
        if (moveAnimPanel4Grey2_34 != null) moveAnimPanel4Grey2_34.cancel();
        if (moveAnimPanel4Banner_34 != null) moveAnimPanel4Banner_34.cancel();
        if (fadeAnimArrow_34 != null) fadeAnimArrow_34.cancel();
        if (scaleYAnimSusanComment1_43 != null) scaleYAnimSusanComment1_43.cancel();
        if (moveAnimSusanComment1_43 != null) moveAnimSusanComment1_43.cancel();
        if (fadeAnimSusanComment1_43 != null) fadeAnimSusanComment1_43.cancel();
        if (scaleXAnimBobComment_43 != null) scaleXAnimBobComment_43.cancel();
        if (scaleYAnimBobComment_43 != null) scaleYAnimBobComment_43.cancel();
        if (moveAnimBobComment_43 != null) moveAnimBobComment_43.cancel();
        if (fadeAnimBobComment_43 != null) fadeAnimBobComment_43.cancel();
        if (scaleXAnimPanel2BluePost_43 != null) scaleXAnimPanel2BluePost_43.cancel();
        if (scaleYAnimPanel2BluePost_43 != null) scaleYAnimPanel2BluePost_43.cancel();
        if (fadeAnimCommentSpace_43 != null) fadeAnimCommentSpace_43.cancel();
        if (scaleXAnimSusanComment2_43 != null) scaleXAnimSusanComment2_43.cancel();
        if (scaleYAnimSusanComment2_43 != null) scaleYAnimSusanComment2_43.cancel();
        if (moveYAnimSusanComment2_43 != null) moveYAnimSusanComment2_43.cancel();
        if (moveXAnimSusanComment2_43 != null) moveXAnimSusanComment2_43.cancel();
        if (moveAnimPanel4Grey_43 != null) moveAnimPanel4Grey_43.cancel();
        if (moveAnimPanel4Grey2_43 != null) moveAnimPanel4Grey2_43.cancel();
        if (moveAnimPanel4Banner_43 != null) moveAnimPanel4Banner_43.cancel();
        if (fadeAnimArrow_43 != null) fadeAnimArrow_43.cancel();
        if (scaleXAnimPanel2BluePost_45 != null) scaleXAnimPanel2BluePost_45.cancel();
        if (scaleYAnimPanel2BluePost_45 != null) scaleYAnimPanel2BluePost_45.cancel();
        if (moveXAnimPanel2BluePost_45 != null) moveXAnimPanel2BluePost_45.cancel();
        if (moveYAnimPanel2BluePost_45 != null) moveYAnimPanel2BluePost_45.cancel();
        if (fadeAnimPanel2BluePost_45 != null) fadeAnimPanel2BluePost_45.cancel();
        if (scaleXAnimCommentSpace_45 != null) scaleXAnimCommentSpace_45.cancel();
        if (scaleYAnimCommentSpace_45 != null) scaleYAnimCommentSpace_45.cancel();
        if (moveXAnimCommentSpace_45 != null) moveXAnimCommentSpace_45.cancel();
        if (moveYAnimCommentSpace_45 != null) moveYAnimCommentSpace_45.cancel();
        if (fadeAnimCommentSpace_45 != null) fadeAnimCommentSpace_45.cancel();
        if (scaleXAnimSusanComment2_45 != null) scaleXAnimSusanComment2_45.cancel();
        if (scaleYAnimSusanComment2_45 != null) scaleYAnimSusanComment2_45.cancel();
        if (moveYAnimSusanComment2_45 != null) moveYAnimSusanComment2_45.cancel();
        if (fadeAnimSusanComment2_45 != null) fadeAnimSusanComment2_45.cancel();
        if (scaleXAnimPanel4Grey_45 != null) scaleXAnimPanel4Grey_45.cancel();
        if (scaleXAnimPanel4Grey2_45 != null) scaleXAnimPanel4Grey2_45.cancel();
        if (scaleYAnimPanel4Grey_45 != null) scaleYAnimPanel4Grey_45.cancel();
        if (scaleYAnimPanel4Grey2_45 != null) scaleYAnimPanel4Grey2_45.cancel();
        if (moveXAnimPanel4Grey_45 != null) moveXAnimPanel4Grey_45.cancel();
        if (moveXAnimPanel4Grey2_45 != null) moveXAnimPanel4Grey2_45.cancel();
        if (moveYAnimPanel4Grey_45 != null) moveYAnimPanel4Grey_45.cancel();
        if (moveYAnimPanel4Grey2_45 != null) moveYAnimPanel4Grey2_45.cancel();
        if (fadeAnimPanel4Grey_45 != null) fadeAnimPanel4Grey_45.cancel();
        if (fadeAnimPanel4Grey2_45 != null) fadeAnimPanel4Grey2_45.cancel();
        if (fadeAnimPhone_45 != null) fadeAnimPhone_45.cancel();
        if (fadeAnimScreenClear_45 != null) fadeAnimScreenClear_45.cancel();
        if (fadeAnimScreenBlur_45 != null) fadeAnimScreenBlur_45.cancel();
        if (fadeAnimMessage_45 != null) fadeAnimMessage_45.cancel();
        if (slideAnimPanel4Banner_45 != null) slideAnimPanel4Banner_45.cancel();
        if (slideAnimPanel5Banner_45 != null) slideAnimPanel5Banner_45.cancel();
        if (scaleXAnimPanel2BluePost_54 != null) scaleXAnimPanel2BluePost_54.cancel();
        if (scaleYAnimPanel2BluePost_54 != null) scaleYAnimPanel2BluePost_54.cancel();
        if (moveYAnimPanel2BluePost_54 != null) moveYAnimPanel2BluePost_54.cancel();
        if (moveXAnimPanel2BluePost_54 != null) moveXAnimPanel2BluePost_54.cancel();
        if (fadeAnimPanel2BluePost_54 != null) fadeAnimPanel2BluePost_54.cancel();
        if (scaleXAnimCommentSpace_54 != null) scaleXAnimCommentSpace_54.cancel();
        if (scaleYAnimCommentSpace_54 != null) scaleYAnimCommentSpace_54.cancel();
        if (moveYAnimCommentSpace_54 != null) moveYAnimCommentSpace_54.cancel();
        if (moveXAnimCommentSpace_54 != null) moveXAnimCommentSpace_54.cancel();
        if (fadeAnimCommentSpace_54 != null) fadeAnimCommentSpace_54.cancel();
        if (scaleXAnimSusanComment2_54 != null) scaleXAnimSusanComment2_54.cancel();
        if (scaleYAnimSusanComment2_54 != null) scaleYAnimSusanComment2_54.cancel();
        if (moveYAnimSusanComment2_54 != null) moveYAnimSusanComment2_54.cancel();
        if (moveXAnimSusanComment2_54 != null) moveXAnimSusanComment2_54.cancel();
        if (fadeAnimSusanComment2_54 != null) fadeAnimSusanComment2_54.cancel();
        if (scaleXAnimPanel4Grey_54 != null) scaleXAnimPanel4Grey_54.cancel();
        if (scaleXAnimPanel4Grey2_54 != null) scaleXAnimPanel4Grey2_54.cancel();
        if (scaleYAnimPanel4Grey_54 != null) scaleYAnimPanel4Grey_54.cancel();
        if (scaleYAnimPanel4Grey2_54 != null) scaleYAnimPanel4Grey2_54.cancel();
        if (moveYAnimPanel4Grey_54 != null) moveYAnimPanel4Grey_54.cancel();
        if (moveYAnimPanel4Grey2_54 != null) moveYAnimPanel4Grey2_54.cancel();
        if (moveXAnimPanel4Grey_54 != null) moveXAnimPanel4Grey_54.cancel();
        if (moveXAnimPanel4Grey2_54 != null) moveXAnimPanel4Grey2_54.cancel();
        if (fadeAnimPanel4Grey_54 != null) fadeAnimPanel4Grey_54.cancel();
        if (fadeAnimPanel4Grey2_54 != null) fadeAnimPanel4Grey2_54.cancel();
        if (fadeAnimPhone_54 != null) fadeAnimPhone_54.cancel();
        if (fadeAnimScreenClear_54 != null) fadeAnimScreenClear_54.cancel();
        if (fadeAnimScreenBlur_54 != null) fadeAnimScreenBlur_54.cancel();
        if (fadeAnimMessage_54 != null) fadeAnimMessage_54.cancel();
        if (slideAnimPanel4Banner_54 != null) slideAnimPanel4Banner_54.cancel();
        if (slideAnimPanel5Banner_54 != null) slideAnimPanel5Banner_54.cancel();
        // scaleXAnimSusanComment1_43 comes after the _54 group; it carries no listener, so its
        // place in the list has no effect.
        if (scaleXAnimSusanComment1_43 != null) scaleXAnimSusanComment1_43.cancel();
    }

	@Override
	public void onResume() {
		super.onResume();
		// Hides the bottom bar each time the fragment resumes, not only on creation.
		ConvoMain.showHideBottomBar(false);
	}

	// maps value linearly from [start, end] onto [0, 1], clamped at both ends
	private float getScaled(float value, float start, float end) {
		// For 0.7 within 0.5 to 0.9: (0.7 − 0.5) / 0.4 = 0.5. The clamps keep a window at 1 while
		// the drag continues past its end and at 0 before it begins, which lets several windows
		// split one drag. Each windowed interpolator below passes scrollDistance and one window's
		// bounds through here.
		float scaled = (value - start) / (end - start);
		if (scaled < 0)
			scaled = 0;
		if (scaled > 1)
			scaled = 1;
		return scaled;
	}

	/**
	 * Code 7, set 1 of T7, the phone and screenClear fade-in: at scrollDistance 0.055 it gives
	 * (0.055 − 0.01) / 0.09 = 0.5. The early return below the start point gives the same 0 that
	 * getScaled would.
	 */
	private class OnScrollInterpolatorFadePhoneScreen_45 implements Interpolator {
		@Override
		public float getInterpolation(float input) {
			if (transition != 7)
				return 0;
			if (scrollDistance < animStartPointSet1_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T7, animEndPointSet1_T7);
		}
	}

	/**
	 * Code 7, set 2 (0.01 to 0.7), drives the converging views and both banners in the 4 to 5
	 * drag; at 0.355 it gives 0.345 / 0.69 = 0.5.
	 */
	private class OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_45 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 7)
				return 0;
			if (scrollDistance < animStartPointSet2_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T7, animEndPointSet2_T7);
		}

	}

	/**
	 * Code 7, set 3 (0.9 to 1): screenBlur and message appear only in the last tenth of the width
	 * and reach half alpha at 0.95.
	 */
	private class OnScrollInterpolatorFadeMessage_45 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 7)
				return 0;
			if (scrollDistance < animStartPointSet3_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T7, animEndPointSet3_T7);
		}

	}

	/**
	 * Code 8 fade-out of phone and screenClear uses set 3 of T7, so in the backward drag they stay
	 * until the last tenth, the mirror of their fast forward fade-in.
	 */
	private class OnScrollInterpolatorFadePhoneScreen_54 implements Interpolator {
		@Override
		public float getInterpolation(float input) {
			if (transition != 8)
				return 0;
			if (scrollDistance < animStartPointSet3_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T7, animEndPointSet3_T7);
		}

	}

	/**
	 * Code 8, set 2 (0.01 to 0.7): returns the converging views and banners to the panel 4 capture
	 * at the pace at which they left.
	 */
	private class OnScrollInterpolatorMoveBannerMoveScaleFadeBluePostSusanCommentSpaceGrey_54 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 8)
				return 0;
			if (scrollDistance < animStartPointSet2_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T7, animEndPointSet2_T7);
		}

	}

	/**
	 * Code 8, set 1 (0.01 to 0.1): screenBlur and message are gone after a tenth of the width.
	 */
	private class OnScrollInterpolatorFadeMessage_54 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 8)
				return 0;
			if (scrollDistance < animStartPointSet1_T7)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T7, animEndPointSet1_T7);
		}

	}

	/**
	 * Code 6, set 2 of T5 (0.5 to 0.7): susanComment2 returns to its panel 3 scale and position in
	 * the middle of the backward drag, halfway at 0.6.
	 */
	private class OnScrollInterpolatorScaleMoveSusanComment2_43 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 6)
				return 0;
			if (scrollDistance < animStartPointSet2_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T5, animEndPointSet2_T5);
		}

	}

	/**
	 * Code 6, set 3 of T5 (0.8 to 1): the comments, arrow, blue-post scale and commentSpace return
	 * last, after the panel-4 views have dropped away.
	 */
	private class OnScrollInterpolatorSlideMoveFadeBobSusanComment1_43 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 6)
				return 0;
			if (scrollDistance < animStartPointSet3_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T5, animEndPointSet3_T5);
		}

	}

	/**
	 * Code 6, set 1 of T5 (0.01 to 0.7): the panel-4 grey posts and banner drop toward
	 * screenHeight first.
	 */
	private class OnScrollInterpolatorMoveBannerGrey_43 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 6)
				return 0;
			if (scrollDistance < animStartPointSet1_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T5, animEndPointSet1_T5);
		}

	}

	/**
	 * Code 5, set 2 of T5 (0.5 to 0.7): susanComment2 shrinks and moves above commentSpace while
	 * the set 1 group is finishing.
	 */
	private class OnScrollInterpolatorScaleMoveSusanComment2_34 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 5)
				return 0;
			if (scrollDistance < animStartPointSet2_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T5, animEndPointSet2_T5);
		}

	}

	/**
	 * Code 5, set 3 of T5 (0.8 to 1): the panel-4 grey posts and banner rise only in the last
	 * fifth of the width.
	 */
	private class OnScrollInterpolatorMoveBannerGrey_34 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 5)
				return 0;
			if (scrollDistance < animStartPointSet3_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet3_T5, animEndPointSet3_T5);
		}

	}

	/**
	 * Code 5, set 1 of T5 (0.01 to 0.7): shrink and fade of both comments, the arrow fade, the
	 * blue post's shrink and commentSpace's fade-in, each at 0.5 when the drag reaches 0.355.
	 */
	private class OnScrollInterpolatorSlideMoveFadeBobSusanComment1_34 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 5)
				return 0;
			if (scrollDistance < animStartPointSet1_T5)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T5, animEndPointSet1_T5);
		}

	}

	/**
	 * Code 4, set 2 of T4 (0.01 to 0.4): susanComment2 leaves early in the backward drag and is
	 * gone by 0.4 of the width.
	 */
	private class OnScrollInterpolatorSlideAnimSusanComment2_32 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 4)
				return 0;
			if (scrollDistance < animStartPointSet2_T4)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T4, animEndPointSet2_T4);
		}
	}

	/**
	 * For code 4 this returns scrollDistance itself, with no window or clamp, so panel2Banner
	 * moves in step with the finger: at 0.3 on a 1080 px width it sits at −1080 + 0.3 × 1080 =
	 * −756.
	 */
	private class OnScrollInterpolatorSlideAnimPanel2Banner_32 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 4)
				return 0;
			return scrollDistance;
		}
	}

	/**
	 * Code 4 slide of bobComment back past the right edge, also tied straight to scrollDistance;
	 * at 0.3 on a 1080 px width it sits at 324.
	 */
	private class OnScrollInterpolatorSlideAnimBobComment_32 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 4)
				return 0;
			return scrollDistance;
		}
	}

	/**
	 * Code 3, set 2 of T3 (0.9 to 1): susanComment2 enters from the left only in the last tenth of
	 * a forward drag.
	 */
	private class OnScrollInterpolatorSlideAnimSusanComment2_23 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 3)
				return 0;
			if (scrollDistance < animStartPointSet2_T3)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet2_T3, animEndPointSet2_T3);
		}
	}

	/**
	 * Code 3: panel2Banner slides out to the left in step with the drag, at −540 halfway across a
	 * 1080 px width.
	 */
	private class OnScrollInterpolatorSlideAnimPanel2Banner_23 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 3)
				return 0;
			return scrollDistance;
		}
	}

	/**
	 * Code 3: bobComment slides in from the right in step with the drag, at 540 halfway across a
	 * 1080 px width.
	 */
	private class OnScrollInterpolatorSlideAnimBobComment_23 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 3)
				return 0;
			return scrollDistance;
		}
	}

	/**
	 * Code 2, set 1 of T1T2: panel1BluePost fades back in over the first half of the backward
	 * drag, alongside panel2BluePost's fade-out.
	 */
	private class OnScrollInterpolatorFadeAnimPanel1BluePost_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {

			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

	/**
	 * Code 2, set 1: panel2BluePost fades to 0 over the same window, so the two posts cross at
	 * equal fractions.
	 */
	private class OnScrollInterpolatorFadeAnimPanel2BluePost_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {
			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

	/**
	 * Code 2, set 1: shared by susanComment1's fade-out and the arrow's, both gone by half the
	 * width.
	 */
	private class OnScrollInterpolatorFadeAnimSusanComment_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {

			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

	/**
	 * Code 2, set 1: panel1Banner returns from the left, reaching X 0 at half the width and
	 * halfway at 0.255.
	 */
	private class OnScrollInterpolatorMoveAnimPanel1Banner_21 implements Interpolator {

		@Override
		public float getInterpolation(float input) {

			if (transition != 2)
				return 0;
			if (scrollDistance < animStartPointSet1_T1T2)
				return 0f;
			return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
		}
	}

    /* -------------------- Scroll interpolators -------------------- */

    /*
     * Normal - returns the input unchanged
     */
	// Linear interpolation: output equals input
    private class NormalInterpolator implements Interpolator {
        /**
         * Used by the carry, snap-back, splash and delayed-fade animators, where elapsed time
         * drives progress, unlike the scroll interpolators that read fields.
         */
        @Override
        public float getInterpolation(float t)
        {
            return t;
        }
    }

    /*
     * Splash
     */
    private class OnScrollInterpolatorSplash implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 0: the splash and panel1Banner follow scrollDistance directly, with no clamp;
            // any other code holds them at their start values.
            switch (transition)
            {
                case 0:
                    return scrollDistance;
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post (panel 1)
     */
    private class OnScrollInterpolatorFadeAnimGreyPost1_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 1 (0.01 to 0.5): greyPost1 fades out over the first half of the forward
            // drag and is at half alpha when the drag reaches 0.255.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet1_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post (panel 2)
     */
    private class OnScrollInterpolatorFadeAnimGreyPost2_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 1: shared by greyPost2 and greyPost3, on the same window as greyPost1.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet1_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Move X
     */
    private class OnScrollInterpolatorMoveAnimBluePostX_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 2 (0.5 to 0.9): the blue post starts moving only once the grey posts are
            // gone and is halfway to X 0 at 0.7.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Move Y
     */
    private class OnScrollInterpolatorMoveAnimBluePostY_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 2: the Y move to 56 runs alongside the X move; from a start Y of 300 it
            // is at 300 + 0.5 × (56 − 300) = 178 when the drag reaches 0.7.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Scale X
     */
    private class OnScrollInterpolatorScaleAnimBluePostX_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 2: scaleX from 1.0 to 1.19, at 1.095 halfway through the window.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Scale Y
     */
    private class OnScrollInterpolatorScaleAnimBluePostY_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 2: scaleY on the same window as scaleX, so the post grows evenly on both
            // axes.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Panel 1 banner - Move
     */
    private class OnScrollInterpolatorMoveAnimPanel1Banner_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 1: panel1Banner slides from 0 to −screenWidth over the first half, at
            // −540 on a 1080 px width when the drag reaches 0.255.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet1_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet1_T1T2, animEndPointSet1_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Comment - Fade
     */
    private class OnScrollInterpolatorFadeAnimSusanComment_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 3 (0.9 to 1): susanComment1 and the arrow appear only in the last tenth
            // of the width.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 1) - Fade
     */
    private class OnScrollInterpolatorFadeAnimPanel1BluePost_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 3: panel1BluePost fades out in the same last tenth in which
            // panel2BluePost fades in.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post (panel 2) - Fade
     */
    private class OnScrollInterpolatorFadeAnimPanel2BluePost_12 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 1, set 3: panel2BluePost's fade-in, paired with panel1BluePost's fade-out.
            switch (transition)
            {
                case 1:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post 1 - Fade
     */
    private class OnScrollInterpolatorFadeAnimGreyPost1_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 2, set 3 (0.9 to 1): greyPost1 returns only at the end of the backward drag,
            // after the blue post has moved back.
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Grey post 2 - Fade
     */
    private class OnScrollInterpolatorFadeAnimGreyPost2_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 2, set 3: shared by greyPost2 and greyPost3.
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet3_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet3_T1T2, animEndPointSet3_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Move X
     */
    private class OnScrollInterpolatorMoveAnimBluePostX_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 2, set 2 (0.5 to 0.9): the blue post moves back toward its captured panel 1 X
            // in the middle of the drag.
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Move Y
     */
    private class OnScrollInterpolatorMoveAnimBluePostY_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 2, set 2: the Y return toward the captured panel 1 Y, halfway there at 0.7.
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Scale X
     */
    private class OnScrollInterpolatorScaleAnimBluePostX_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 2, set 2: scaleX back from 1.19 to 1.0, at 1.095 halfway.
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }

    /*
     * Blue post - Scale Y
     */
    private class OnScrollInterpolatorScaleAnimBluePostY_21 implements Interpolator {
        @Override
        public float getInterpolation(float t)
        {
            // Code 2, set 2: scaleY back on the same window as scaleX.
            switch (transition)
            {
                case 2:
                    if (scrollDistance < animStartPointSet2_T1T2)
                        return 0.0f;
                    else
                        return getScaled(scrollDistance, animStartPointSet2_T1T2, animEndPointSet2_T1T2);
                default:
                    return 0.0f;
            }
        }
    }
}

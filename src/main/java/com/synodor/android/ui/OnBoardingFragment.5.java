package com.synodor.android.ui;
import android.animation.ObjectAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.synodor.android.ConvoMain;
import com.synodor.android.R;

import java.util.Calendar;

/**
 * This is the onboarding screen: a splash followed by panels 1 to 5, moved between by swipes.
 * While a swipe is dragged, views follow the finger. When it ends, onSwipeEnd animates every
 * affected view either to the next panel's layout or back to the current one.
 */
public class OnBoardingFragment
        extends ConvoBaseFragment {

    /**
     * These views are animated in several branches of onSwipeEnd. They must be bound before the
     * first swipe ends, because they are used there without null checks.
     */
    private RelativeLayout bobComment;
    private RelativeLayout message;
    private ImageView greyPost1;
    private ImageView greyPost2;
    private ImageView greyPost3;
    private ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    private ImageView circle4;
    private ImageView arrow;
    private RelativeLayout commentSpace;

    /**
     * This is the Y that bobComment returns to whenever panel 4 is left or a carry into it is
     * abandoned. It must hold bobComment's resting panel-3 Y before the first 3-to-4 swipe.
     */
    private float originalBobCommentPosY;

    /**
     * These animators are rebuilt on every swipe end from each view's current values. The suffix
     * names the panel pair, such as _12 for panel 1 to 2 and _21 for the way back. A snap-back
     * branch reuses the same field as its carry counterpart, so at most one animator per field
     * exists after each swipe.
     */
    ObjectAnimator moveAnimPanel1Banner_12;
    ObjectAnimator moveAnimPanel1Banner_21;
    ObjectAnimator moveAnimBluePostX_12;
    ObjectAnimator moveAnimBluePostX_21;
    ObjectAnimator moveAnimBluePostY_12;
    ObjectAnimator moveAnimBluePostY_21;

    ObjectAnimator fadeAnimPanel1BluePost_12;
    ObjectAnimator fadeAnimPanel1BluePost_21;
    ObjectAnimator fadeAnimPanel2BluePost_12;
    ObjectAnimator fadeAnimPanel2BluePost_21;
    ObjectAnimator fadeAnimSusanComment_12;
    ObjectAnimator fadeAnimSusanComment_21;
    ObjectAnimator fadeAnimGreyPost1_12;
    ObjectAnimator fadeAnimGreyPost1_21;
    ObjectAnimator fadeAnimGreyPost2_12;
    ObjectAnimator fadeAnimGreyPost2_21;
    ObjectAnimator fadeAnimGreyPost3_12;
    ObjectAnimator fadeAnimGreyPost3_21;
    ObjectAnimator fadeAnimArrow_12;
    ObjectAnimator fadeAnimArrow_21;
    ObjectAnimator fadeAnimArrow_34;
    ObjectAnimator fadeAnimArrow_43;

    /**
     * These fields drive the moves between panels 3 and 4, in both directions.
     */
    ObjectAnimator fadeAnimBobComment_34;
    ObjectAnimator fadeAnimBobComment_43;
    ObjectAnimator moveYAnimSusanComment2_34;
    ObjectAnimator moveYAnimSusanComment2_43;
    ObjectAnimator moveXAnimSusanComment2_34;
    ObjectAnimator moveAnimBobComment_34;

    ObjectAnimator moveAnimBobComment_43;

    ObjectAnimator moveAnimPanel4Banner_34;

    ObjectAnimator moveAnimPanel4Banner_43;

    ObjectAnimator moveAnimSusanComment1_34;

    ObjectAnimator moveAnimSusanComment1_43;

    ObjectAnimator moveAnimPanel4Grey_34;
    ObjectAnimator moveAnimPanel4Grey2_34;
    ObjectAnimator moveAnimPanel4Grey_43;
    ObjectAnimator moveAnimPanel4Grey2_43;
    ObjectAnimator moveXAnimSusanComment2_43;
    /**
     * These fields drive the moves between panels 4 and 5, in both directions.
     */
    ObjectAnimator fadeAnimPanel2BluePost_45;
    ObjectAnimator fadeAnimPanel2BluePost_54;
    ObjectAnimator fadeAnimSusanComment2_45;
    ObjectAnimator fadeAnimSusanComment2_54;
    ObjectAnimator fadeAnimSusanComment1_34;
    ObjectAnimator fadeAnimSusanComment1_43;
    ObjectAnimator fadeAnimCommentSpace_34;
    ObjectAnimator fadeAnimCommentSpace_43;
    ObjectAnimator fadeAnimCommentSpace_45;
    ObjectAnimator fadeAnimCommentSpace_54;

    ObjectAnimator moveYAnimPanel4Grey_45;
    ObjectAnimator moveYAnimPanel4Grey2_45;
    ObjectAnimator moveXAnimPanel4Grey_54;
    ObjectAnimator moveXAnimPanel4Grey2_54;
    ObjectAnimator moveYAnimPanel4Grey_54;
    ObjectAnimator moveYAnimPanel4Grey2_54;
    ObjectAnimator moveYAnimSusanComment2_45;
    ObjectAnimator moveXAnimSusanComment2_54;
    ObjectAnimator moveYAnimCommentSpace_45;
    ObjectAnimator moveXAnimPanel2BluePost_54;
    ObjectAnimator moveYAnimPanel2BluePost_45;
    ObjectAnimator moveYAnimPanel2BluePost_54;
    ObjectAnimator moveYAnimCommentSpace_54;
    ObjectAnimator moveXAnimCommentSpace_54;

    ObjectAnimator fadeAnimPanel4Grey_45;
    ObjectAnimator fadeAnimPanel4Grey2_45;
    ObjectAnimator fadeAnimPanel4Grey_54;
    ObjectAnimator fadeAnimPanel4Grey2_54;
    ObjectAnimator fadeAnimPhone_45;
    ObjectAnimator fadeAnimPhone_54;
    ObjectAnimator fadeAnimScreenClear_45;
    ObjectAnimator fadeAnimScreenClear_54;
    ObjectAnimator fadeAnimMessage_45;
    ObjectAnimator fadeAnimMessage_54;

    /**
     * screenBlur is only ever faded in when a fling from panel 5 snaps back. Both ways into panel
     * 4 fade it out.
     */
    ObjectAnimator fadeAnimScreenBlur_45;
    ObjectAnimator fadeAnimScreenBlur_54;

    /**
     * This is set once, when onboarding starts ending, and never cleared in this class. Later
     * swipes at transition 9 therefore cannot end onboarding a second time.
     */
    boolean bEndingSelf;

    /**
     * Runs when a swipe ends, with the fling velocity. The current transition (0 to 9) picks the
     * pair of panels, and the fling strength picks between two outcomes. Carrying over moves to
     * the other panel and updates the current panel; snapping back restores the panel being left.
     * The transitions are: 0 splash to 1, 1 panel 1 to 2, 2 panel 2 to 1, 3 panel 2 to 3, 4 panel
     * 3 to 2, 5 panel 3 to 4, 6 panel 4 to 3, 7 panel 4 to 5, 8 panel 5 to 4, and 9 ends
     * onboarding. Any other transition value runs no branch. Every animator built here takes 180
     * ms with normalInterpolator, except two panel4Banner moves.
     */
    public void onSwipeEnd(float velocity) {

        // Flings that come too early, or before startAnimEnded is set, are dropped whole. Nothing
        // is cancelled, no end time is recorded and the panel stays as it is.
        if (earlySwipe || !startAnimEnded) {
            return;
        }

        // This runs before any new animator is built. Every ofFloat below reads getX, getY,
        // getAlpha or a scale at this moment as its start value. That lets a carry or snap
        // continue from wherever the drag or an earlier animation left each view.
        cancelScrollAnimations();
        // This is the fling speed as a fraction of the screen width, and every branch below
        // compares it with 0.1. With a screenWidth of 1080, a velocity of 150 gives about 0.139
        // and carries over, while 90 gives about 0.083 and snaps back. A negative velocity never
        // exceeds 0.1, so it always takes the snap-back branch, or at transition 0 the branch that
        // brings the splash back.
        scrollUpPosition = velocity / screenWidth;
        // This is the wall-clock time of this swipe end in milliseconds. It is recorded only for
        // swipes that passed the guard above.
        lastSwipeEndTime = Calendar.getInstance().getTimeInMillis();

        //splash screen outprocess
        if (scrollUpPosition > .1f && transition == 0) {
            // This is the carry from the splash to panel 1. The splash leaves a full screen width
            // to the left while panel1Banner slides in to X 0 over the same 180 ms.
            slideAnimSplash_S1 = ObjectAnimator.ofFloat(splashScreen, "X", splashScreen.getX(), -screenWidth);
            slideAnimSplash_S1.setDuration(180);
            slideAnimSplash_S1.setInterpolator(normalInterpolator);
            slideAnimSplash_S1.start();

            slideAnimPanel1Banner_S1 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), 0f);
            slideAnimPanel1Banner_S1.setDuration(180);
            slideAnimPanel1Banner_S1.setInterpolator(normalInterpolator);
            // splashEnd is attached only in this carry branch. It runs when panel1Banner reaches X
            // 0, and never when a weak fling brings the splash back.
            slideAnimPanel1Banner_S1.addListener(splashEnd);
            slideAnimPanel1Banner_S1.start();

            // The panel number changes as soon as the carry starts, not when its animators end.
            // Snap-back branches never call setCurrentPanel, so a weak fling leaves the current
            // panel unchanged.
            OnBoardingFragment.this.setCurrentPanel(1);

        } else if (scrollUpPosition < .1f && transition == 0) {
            // The splash returns to originalSplashPosX, and panel1Banner goes back past the right
            // edge, to X equal to screenWidth.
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

            // The four circles track progress. Panels 2 and 3 both show the first two circles
            // filled in white, while panels 1, 4 and 5 use the grey set. Transitions 3 and 4,
            // between panels 2 and 3, leave the circles alone because both panels share one state.
            circle1.setImageResource(R.drawable_2.circle_filled_white);
            circle2.setImageResource(R.drawable_2.circle_filled_white);
            circle3.setImageResource(R.drawable_2.circle_empty_white);
            circle4.setImageResource(R.drawable_2.circle_empty_white);

            // This is the carry from panel 1 to panel 2. The three grey posts fade out while
            // panel1BluePost moves toward the top-left and grows to 1.2 times its size in both
            // directions.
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
            // panel2End is added before start, so it fires when this scale ends. The animators in
            // this branch start together with the same 180 ms duration, so that is also the end of
            // the carry.
            scaleAnimBluePostY_12.addListener(panel2End);
            scaleAnimBluePostY_12.setDuration(180);
            scaleAnimBluePostY_12.setInterpolator(normalInterpolator);
            scaleAnimBluePostY_12.start();

            // panel1Banner leaves by a full screen width to the left. This is the same distance
            // every outgoing banner in this method travels.
            moveAnimPanel1Banner_12 = ObjectAnimator.ofFloat(panel1Banner, "X", panel1Banner.getX(), -screenWidth);
            moveAnimPanel1Banner_12.setDuration(180);
            moveAnimPanel1Banner_12.setInterpolator(normalInterpolator);
            moveAnimPanel1Banner_12.start();

            OnBoardingFragment.this.setCurrentPanel(2);
        }

        //snap carry 1
        else if (scrollUpPosition <= .1f && transition == 1) {
            // This undoes a partial drag toward panel 2. The grey posts, panel1BluePost and
            // panel1Banner go back to their panel-1 values.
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

            // The alphas of susanComment1, arrow, panel1BluePost and panel2BluePost are set here
            // but not in the carry branch above. On panel 1, only panel1BluePost among these four
            // is shown.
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

            // This is the carry back from panel 2 to panel 1. The circles return to a single grey
            // dot, and every view that panel 2 changed goes back to its panel-1 value.
            circle1.setImageResource(R.drawable_2.circle_filled_grey);
            circle2.setImageResource(R.drawable_2.circle_empty_grey);
            circle3.setImageResource(R.drawable_2.circle_empty_grey);
            circle4.setImageResource(R.drawable_2.circle_empty_grey);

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

            // Panel 1 becomes current at the start of the carry, before any animator has finished.
            OnBoardingFragment.this.setCurrentPanel(1);
        }

        //snap back to 1
        else if (scrollUpPosition <= .1f && transition == 2) {

            // This keeps panel 2. The grey posts stay hidden, panel2BluePost, susanComment1 and
            // arrow return to full alpha, and panel1BluePost fades out.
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

            scaleAnimBluePostX_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleX", panel1BluePost.getScaleX(), 1.9f);
            scaleAnimBluePostX_21.setDuration(180);
            scaleAnimBluePostX_21.setInterpolator(normalInterpolator);
            scaleAnimBluePostX_21.start();

            scaleAnimBluePostY_21 = ObjectAnimator.ofFloat(panel1BluePost, "scaleY", panel1BluePost.getScaleX(), 1.19f);
            scaleAnimBluePostY_21.setDuration(180);
            scaleAnimBluePostY_21.setInterpolator(normalInterpolator);
            scaleAnimBluePostY_21.start();

            // panel1Banner stays past the left edge, where panel 2 keeps it.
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
            // This is the carry from panel 2 to panel 3. bobComment slides in to X 0 while
            // panel2Banner leaves a full width to the left.
            slideAnimPanel3BobComment_23 = ObjectAnimator.ofFloat(bobComment, "X", bobComment.getX(), 0f);
            // panel3End is added before start, so it fires when bobComment reaches X 0, at the
            // same time as the banner move ends.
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
            // This keeps panel 2. bobComment goes back past the right edge and panel2Banner
            // returns to X 0.
            slideAnimPanel3BobComment_23 = ObjectAnimator.ofFloat(bobComment, "X", bobComment.getX(), screenWidth);
            slideAnimPanel3BobComment_23.setDuration(180);
            slideAnimPanel3BobComment_23.setInterpolator(normalInterpolator);
            slideAnimPanel3BobComment_23.start();

            slideAnimPanel2Banner_23 = ObjectAnimator.ofFloat(panel2Banner, "X", panel2Banner.getX(), 0);
            slideAnimPanel2Banner_23.setDuration(180);
            slideAnimPanel2Banner_23.setInterpolator(normalInterpolator);
            slideAnimPanel2Banner_23.start();

            // susanComment2 is sent a full width to the left, the same X the 3-to-2 carry gives
            // it.
            slideAnimPanel3SusanComment2_23 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), -screenWidth);
            slideAnimPanel3SusanComment2_23.setDuration(180);
            slideAnimPanel3SusanComment2_23.setInterpolator(normalInterpolator);
            slideAnimPanel3SusanComment2_23.start();
        }

        //over carry to 2 from 3 swipe right
        else if (scrollUpPosition > .1f && transition == 4) {
            // This is the carry back from panel 3 to panel 2. bobComment exits right, panel2Banner
            // returns to X 0 and susanComment2 leaves to the left.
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
            // This keeps panel 3. bobComment and susanComment2 return to X 0, and panel2Banner
            // stays past the left edge.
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
            // This is the carry from panel 3 to panel 4, which fills three grey circles. The
            // panel-3 comments shrink to half size and fade into panel2BluePost, which shrinks to
            // 0.834. commentSpace fades in with susanComment2 at 0.7 above it, and the two panel-4
            // grey posts rise beneath it.
            circle1.setImageResource(R.drawable_2.circle_filled_grey);
            circle2.setImageResource(R.drawable_2.circle_filled_grey);
            circle3.setImageResource(R.drawable_2.circle_filled_grey);
            circle4.setImageResource(R.drawable_2.circle_empty_grey);

            scaleXAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleX", susanComment1.getScaleX(), 0.5f);
            scaleXAnimSusanComment1_34.setDuration(180);
            scaleXAnimSusanComment1_34.setInterpolator(normalInterpolator);
            scaleXAnimSusanComment1_34.start();

            scaleYAnimSusanComment1_34 = ObjectAnimator.ofFloat(susanComment1, "scaleY", susanComment1.getScaleY(), 0.5f);
            scaleYAnimSusanComment1_34.setDuration(180);
            scaleYAnimSusanComment1_34.setInterpolator(normalInterpolator);
            scaleYAnimSusanComment1_34.start();

            // susanComment1 heads for a point 70% of the way down panel2BluePost. With
            // panel2BluePost at Y 200 and 300 tall, the target is 410. bobComment below uses the
            // same target, so both comments collapse into one spot as they shrink and fade.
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

            // This places susanComment2 above commentSpace by 62% of commentSpace's measured
            // height. With commentSpace at Y 500 and 200 tall, the target is 500 - 124 = 376.
            // Heights are read at swipe end, so the views must already be measured. A measured
            // height of 0 makes the target commentSpace's own Y.
            moveYAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "Y", susanComment2.getY(), commentSpace.getY() - (float) (commentSpace.getMeasuredHeight() * 0.62));
            // susanComment2_34_end is added before start, so it fires when this move ends. The
            // other 180 ms animators in this branch start in the same call with the same duration.
            // The only one still running at that point is the 500 ms panel4Banner rise.
            moveYAnimSusanComment2_34.addListener(susanComment2_34_end);
            moveYAnimSusanComment2_34.setDuration(180);
            moveYAnimSusanComment2_34.setInterpolator(normalInterpolator);
            moveYAnimSusanComment2_34.start();

            // getMeasuredHeight returns an int, so the division by 7 truncates before the
            // subtraction. A height of 300 shifts the target left by 42, not 42.86. The offset
            // comes from panel2BluePost's height, while the base is commentSpace's X.
            moveXAnimSusanComment2_34 = ObjectAnimator.ofFloat(susanComment2, "X", susanComment2.getX(), commentSpace.getX() - (panel2BluePost.getMeasuredHeight() / 7));
            moveXAnimSusanComment2_34.setDuration(180);
            moveXAnimSusanComment2_34.setInterpolator(normalInterpolator);
            moveXAnimSusanComment2_34.start();

            // panel4Grey goes one gap below the bottom of commentSpace, and the gap is 20% of
            // commentSpace's height. With commentSpace at Y 500 and 200 tall, the target is 500 +
            // 200 + 40 = 740.
            moveAnimPanel4Grey_34 = ObjectAnimator.ofFloat(panel4Grey, "Y", panel4Grey.getY(), commentSpace.getY() + commentSpace.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2));
            moveAnimPanel4Grey_34.setDuration(180);
            moveAnimPanel4Grey_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey_34.start();

            // panel4Grey2 stacks below panel4Grey with the same gap. Continuing the example with
            // panel4Grey 150 tall gives 740 + 150 + 40 = 930. Changing the gap factor in only one
            // of these two targets breaks the even spacing.
            moveAnimPanel4Grey2_34 = ObjectAnimator.ofFloat(panel4Grey2, "Y", panel4Grey2.getY(), commentSpace.getY() + commentSpace.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2) + panel4Grey.getMeasuredHeight() + (float) (commentSpace.getMeasuredHeight() * 0.2));
            moveAnimPanel4Grey2_34.setDuration(180);
            moveAnimPanel4Grey2_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Grey2_34.start();

            // This is the only 500 ms animator in this branch. The banner keeps rising after the
            // 180 ms group, including the move that carries susanComment2_34_end, has finished. It
            // stops at panel1Banner's current Y, so the two banners share one top line.
            moveAnimPanel4Banner_34 = ObjectAnimator.ofFloat(panel4Banner, "Y", panel4Banner.getY(), panel1Banner.getY());
            moveAnimPanel4Banner_34.setDuration(500);
            moveAnimPanel4Banner_34.setInterpolator(normalInterpolator);
            moveAnimPanel4Banner_34.start();

            OnBoardingFragment.this.setCurrentPanel(4);
        }

        //snap back from 3 to 4 swipe left
        else if (scrollUpPosition <= .1f && transition == 5) {
            // The arrow becomes opaque at once, so the fade built below starts from an alpha of 1.
            arrow.setAlpha(1f);

            // This keeps panel 3. Every view the 3-to-4 carry changes gets its panel-3 value back,
            // using the original positions captured for panel 3.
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

            // A Y equal to screenHeight puts the view's top at the bottom edge of the screen, so
            // it is fully out of view. The same applies to panel4Grey2 and panel4Banner below.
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
            // This is the carry back from panel 4 to panel 3, which sets the white circles. The
            // target values match the snap-back branch of transition 5.
            circle1.setImageResource(R.drawable_2.circle_filled_white);
            circle2.setImageResource(R.drawable_2.circle_filled_white);
            circle3.setImageResource(R.drawable_2.circle_empty_white);
            circle4.setImageResource(R.drawable_2.circle_empty_white);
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
            // susanComment2_43_end is added before start, so it fires when susanComment2 reaches
            // its panel-3 Y. All animators in this branch take 180 ms, so this is also when the
            // carry ends.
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
            // This keeps panel 4. The panel-4 targets are computed again from the current
            // positions and measured heights of panel2BluePost and commentSpace. The formulas are
            // the same as in the 3-to-4 carry.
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
            // This move takes 80 ms, so the banner settles back at panel1Banner's Y well before
            // the 180 ms animators finish.
            moveAnimPanel4Banner_43.setDuration(80);
            moveAnimPanel4Banner_43.setInterpolator(normalInterpolator);
            moveAnimPanel4Banner_43.start();
        }

        //over carry to 5 from 4
        else if (scrollUpPosition > .1f && transition == 7) {
            // Only the fourth circle changes here. This relies on circles 1 to 3 already being
            // filled grey from the way into panel 4.
            circle4.setImageResource(R.drawable_2.circle_filled_grey);

            // This is the carry from panel 4 to panel 5. panel2BluePost, commentSpace,
            // susanComment2 and both grey posts shrink to 0, fade out and move toward
            // panel5ConvergePoint. Meanwhile phone and screenClear fade in and panel5Banner
            // replaces panel4Banner. Only Y is animated for the converging views, so each keeps
            // the X that panel 4 gave it.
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

            // commentSpace aims past the convergence point, at 1.4 times its value. A
            // panel5ConvergePoint of 600 gives 840. The other converging views in this branch go
            // to panel5ConvergePoint itself.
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
            // panel5End is added before start, so it fires when panel4Banner is a full width off
            // the left edge.
            slideAnimPanel4Banner_45.addListener(panel5End);
            slideAnimPanel4Banner_45.start();

            OnBoardingFragment.this.setCurrentPanel(5);
        }

        //snap back to 4
        else if (scrollUpPosition <= .1f && transition == 7) {
            // This keeps panel 4. Each converging view gets its panel-4 scale, alpha and Y back. X
            // is not animated, matching the carry branch above, which never moves it.
            scaleXAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleX", panel2BluePost.getScaleX(), 0.834f);
            scaleXAnimPanel2BluePost_45.setDuration(180);
            scaleXAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            scaleXAnimPanel2BluePost_45.start();

            scaleYAnimPanel2BluePost_45 = ObjectAnimator.ofFloat(panel2BluePost, "scaleY", panel2BluePost.getScaleY(), 0.834f);
            scaleYAnimPanel2BluePost_45.setDuration(180);
            scaleYAnimPanel2BluePost_45.setInterpolator(normalInterpolator);
            scaleYAnimPanel2BluePost_45.start();

            // originalBluePost2Panel4PosY, originalPosCommentSpaceY, originalSusanComment2PosY_P4
            // and the originalPosPanel4 values hold the panel-4 resting places. These differ from
            // the panel-3 originals used by transitions 5 and 6.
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

            // screenBlur and message are faded out here as well as phone and screenClear.
            fadeAnimScreenBlur_45 = ObjectAnimator.ofFloat(screenBlur, "alpha", screenBlur.getAlpha(), 0f);
            fadeAnimScreenBlur_45.setDuration(180);
            fadeAnimScreenBlur_45.setInterpolator(normalInterpolator);
            fadeAnimScreenBlur_45.start();

            fadeAnimMessage_45 = ObjectAnimator.ofFloat(message, "alpha", message.getAlpha(), 0f);
            fadeAnimMessage_45.setDuration(180);
            fadeAnimMessage_45.setInterpolator(normalInterpolator);
            fadeAnimMessage_45.start();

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

            // Only circle4 is emptied. The other three keep the filled grey they have on panel 5,
            // which is also panel 4's state.
            circle4.setImageResource(R.drawable_2.circle_empty_grey);

            // This is the carry back from panel 5 to panel 4. It uses the same panel-4 targets as
            // the snap-back of transition 7, and it restores X positions as well as Y.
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

            // Panel 4 becomes current before the carry's animators end.
            OnBoardingFragment.this.setCurrentPanel(4);
        }

        //snap back to 5 swipe right
        else if (scrollUpPosition <= .1f && transition == 8) {
            // This keeps panel 5. The converging views shrink, fade and move back toward
            // panel5ConvergePoint, while phone, screenClear, screenBlur and message fade in and
            // panel5Banner returns to X 0.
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

        // This check is separate from the chain above and runs after it. Only a fling above the
        // threshold at transition 9 ends onboarding; a weaker fling at transition 9 changes
        // nothing here.
        if (scrollUpPosition > .1f && transition == 9) {
            endOnBoardingShowLogin();
        }
    }

    // Ends onboarding only once, even if several swipes reach the last transition.
    private void endOnBoardingShowLogin() {
        if (!bEndingSelf) {
            // The flag is set before hideFragment, so any later call returns at once even if
            // hiding is still under way.
            bEndingSelf = true;
            hideFragment();
        }
    }

    /**
     * This finishes this screen first, then tells ConvoMain.context to end onboarding.
     * ConvoMain.context must be non-null by the time this runs.
     */
    private void hideFragment() {
        finish();
        ConvoMain.context.endOnboarding();
    }
}

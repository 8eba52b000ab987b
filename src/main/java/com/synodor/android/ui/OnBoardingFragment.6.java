package com.synodor.android.ui;

import android.animation.ObjectAnimator;

/**
 * The fragment keeps one field per animator instead of a collection, so every new animator field
 * must also get a line in cancelScrollAnimations, or it keeps running after the others are
 * cancelled.
 */
public class OnBoardingFragment extends ConvoBaseFragment {

    /**
     * Each field stays null until it is assigned, which is why every cancel below is guarded by a
     * null check. Groups come in pairs with reversed suffixes (_12/_21, _34/_43, _45/_54) that
     * largely mirror each other. When adding an animator to one group, check whether its pair
     * needs a matching field too.
     */
    ObjectAnimator fadeAnimGreyPost1_12;
    ObjectAnimator fadeAnimGreyPost2_12;
    ObjectAnimator fadeAnimGreyPost3_12;
    ObjectAnimator moveAnimBluePostX_12;
    ObjectAnimator moveAnimBluePostY_12;
    ObjectAnimator scaleAnimBluePostX_12;
    ObjectAnimator moveAnimPanel1Banner_12;
    ObjectAnimator fadeAnimSusanComment_12;
    ObjectAnimator fadeAnimArrow_12;
    ObjectAnimator fadeAnimPanel1BluePost_12;
    ObjectAnimator fadeAnimPanel2BluePost_12;

    /**
     * This group mirrors the _12 group field for field. The cancel method cancels both, so either
     * can be mid-run when cancellation happens.
     */
    ObjectAnimator fadeAnimGreyPost1_21;
    ObjectAnimator fadeAnimGreyPost2_21;
    ObjectAnimator fadeAnimGreyPost3_21;
    ObjectAnimator moveAnimBluePostX_21;
    ObjectAnimator moveAnimBluePostY_21;
    ObjectAnimator moveAnimPanel1Banner_21;
    ObjectAnimator fadeAnimSusanComment_21;
    ObjectAnimator fadeAnimArrow_21;
    ObjectAnimator fadeAnimPanel1BluePost_21;
    ObjectAnimator fadeAnimPanel2BluePost_21;

    /**
     * Comment views here get separate X and Y move animators in some cases and a single move
     * animator in others. Cancelling only one axis would leave the other still moving.
     */
    ObjectAnimator moveAnimSusanComment1_34;
    ObjectAnimator fadeAnimSusanComment1_34;
    ObjectAnimator moveAnimBobComment_34;
    ObjectAnimator fadeAnimBobComment_34;
    ObjectAnimator fadeAnimCommentSpace_34;
    ObjectAnimator moveYAnimSusanComment2_34;
    ObjectAnimator moveXAnimSusanComment2_34;
    ObjectAnimator moveAnimPanel4Grey_34;
    ObjectAnimator moveAnimPanel4Grey2_34;
    ObjectAnimator moveAnimPanel4Banner_34;
    ObjectAnimator fadeAnimArrow_34;

    ObjectAnimator moveAnimSusanComment1_43;
    ObjectAnimator fadeAnimSusanComment1_43;
    ObjectAnimator moveAnimBobComment_43;
    ObjectAnimator fadeAnimBobComment_43;
    ObjectAnimator fadeAnimCommentSpace_43;
    ObjectAnimator moveYAnimSusanComment2_43;
    ObjectAnimator moveXAnimSusanComment2_43;
    ObjectAnimator moveAnimPanel4Grey_43;
    ObjectAnimator moveAnimPanel4Grey2_43;
    ObjectAnimator moveAnimPanel4Banner_43;
    ObjectAnimator fadeAnimArrow_43;

    /**
     * The _45 and _54 groups are the largest and animate each panel view on X, Y and alpha
     * separately. Resetting a view from here means every one of its per-axis animators has to be
     * cancelled, not just the fade.
     */
    ObjectAnimator moveXAnimPanel2BluePost_45;
    ObjectAnimator moveYAnimPanel2BluePost_45;
    ObjectAnimator fadeAnimPanel2BluePost_45;
    ObjectAnimator moveXAnimCommentSpace_45;
    ObjectAnimator moveYAnimCommentSpace_45;
    ObjectAnimator fadeAnimCommentSpace_45;
    ObjectAnimator moveYAnimSusanComment2_45;
    ObjectAnimator fadeAnimSusanComment2_45;
    ObjectAnimator moveXAnimPanel4Grey_45;
    ObjectAnimator moveXAnimPanel4Grey2_45;
    ObjectAnimator moveYAnimPanel4Grey_45;
    ObjectAnimator moveYAnimPanel4Grey2_45;
    ObjectAnimator fadeAnimPanel4Grey_45;
    ObjectAnimator fadeAnimPanel4Grey2_45;
    ObjectAnimator fadeAnimPhone_45;
    ObjectAnimator fadeAnimScreenClear_45;
    ObjectAnimator fadeAnimScreenBlur_45;
    ObjectAnimator fadeAnimMessage_45;

    /**
     * The field order here differs slightly from the _45 group, for example blur before clear.
     * Nothing depends on declaration order. Only the order of the cancel calls affects listener
     * callbacks.
     */
    ObjectAnimator moveXAnimPanel2BluePost_54;
    ObjectAnimator moveYAnimPanel2BluePost_54;
    ObjectAnimator fadeAnimPanel2BluePost_54;
    ObjectAnimator moveXAnimCommentSpace_54;
    ObjectAnimator moveYAnimCommentSpace_54;
    ObjectAnimator fadeAnimCommentSpace_54;
    ObjectAnimator moveYAnimSusanComment2_54;
    ObjectAnimator moveXAnimSusanComment2_54;
    ObjectAnimator fadeAnimSusanComment2_54;
    ObjectAnimator moveXAnimPanel4Grey_54;
    ObjectAnimator moveXAnimPanel4Grey2_54;
    ObjectAnimator moveYAnimPanel4Grey_54;
    ObjectAnimator moveYAnimPanel4Grey2_54;
    ObjectAnimator fadeAnimPanel4Grey_54;
    ObjectAnimator fadeAnimPanel4Grey2_54;
    ObjectAnimator fadeAnimPhone_54;
    ObjectAnimator fadeAnimScreenBlur_54;
    ObjectAnimator fadeAnimScreenClear_54;
    ObjectAnimator fadeAnimMessage_54;

    // Cancels every onboarding animator that has been created so far.
    private void cancelScrollAnimations() {
        // cancel() leaves each animated property at whatever partial value it had reached. It does
        // not jump to the end value the way end() would, so views can be left half-faded or
        // half-moved. Any listener receives onAnimationCancel and then onAnimationEnd
        // synchronously during the call, in the order of these lines. Cancelling an animator that
        // never started or has already finished does nothing, so this method can be called
        // repeatedly. It has to run on a Looper thread, normally the main thread, because
        // ValueAnimator.cancel throws otherwise.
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
        // Every animator in the _12 group is cancelled here. A forward and a reverse animator on
        // the same view can both be live if a transition was started before the previous one
        // ended.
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
        // Cancelling the reverse group after the forward group means listeners on _21 animators
        // run last for these views.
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
        // Scale animators are cancelled before the move and fade animators of the same view. Any
        // listener that reads the view's position or alpha on cancel will see those still in
        // flight.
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
        // The _45 group spans the most views, including phone, screen and message. All of them
        // stop together here, so any view whose listener restores visibility on end will have that
        // listener run at this point.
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
        // Within this group, the Y move is cancelled before the X move for some views and after it
        // for others. Listeners that depend on one axis having already stopped must not rely on
        // this ordering.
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
        // This animator belongs with the _43 group but is cancelled last. Its position only
        // changes when its cancel and end callbacks fire relative to the rest.
        if (scaleXAnimSusanComment1_43 != null) scaleXAnimSusanComment1_43.cancel();
    }

}

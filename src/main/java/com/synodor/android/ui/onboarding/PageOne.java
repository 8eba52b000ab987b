/*
 * Plays a scripted onboarding scene once. A note grows and drops, two message bubbles pop up and
 * then collapse as the note rises, loading dots fade in and out, the note drops again, and two
 * like icons pop up. onCreateView binds the views and posts startAnimations to run after layout,
 * because initAnimations reads the note's y and height to build its travel path. All animators are
 * kept in fields, so completeAnimation can fast-forward the assembled sequence and
 * onConfigurationChanged can rebuild them.
 */
package com.synodor.android.ui.onboarding;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synodor.android.R;

public class PageOne extends OnBoardingPage{

    DotsTextView loadingDots;
    View center, personOne, personTwo, personThree, noteView, personTwoMessage, personThreeMessage;
    private ObjectAnimator showLoadingDots, hideLoadingDots, moveNoteToTop, moveNoteToBottom, messagePopupOne, messagePopTwo, hidePopUpTwo, hidePopUpThree, showPopUpTwo, showPopUpThree;
    private ObjectAnimator likePopupOne, likePopupTwo;
    View personTwoLike, personThreeLike;

    /**
     * A ValueAnimator with no target or listener, so running it changes nothing on screen; it acts
     * as a pause whose length is its duration.
     */
    private ValueAnimator oneSecondDelay;
    private AnimatorSet hidePopUps;
    AnimatorSet animatorSet;
    /**
     * Together with the null check on animatorSet, this keeps onCreateView from scheduling the
     * scene more than once for this instance.
     */
    boolean animated = false;
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_page_one, container, false);

        loadingDots = (DotsTextView)(view.findViewById(R.id.loadingDots));
        loadingDots.setAlpha(0);
        center = view.findViewById(R.id.imageViewCenter);
        personOne = view.findViewById(R.id.personOne);
        personTwo = view.findViewById(R.id.personTwo);
        personThree = view.findViewById(R.id.personThree);
        noteView = view.findViewById(R.id.note);
        personTwoMessage = view.findViewById(R.id.personTwoMessage);
        personThreeMessage = view.findViewById(R.id.personThreeMessage);
        personTwoLike = view.findViewById(R.id.personTwoLike);
        personThreeLike = view.findViewById(R.id.personThreeLike);

        // Start after layout so the note view has its position and size
        if (!animated && animatorSet == null){
            animated = true;
            // post queues the start behind the pending layout pass; before layout the note's getY
            // and getHeight return 0, which would give a zero-length drop.
            personOne.post(new Runnable(){
                public void run(){
                    startAnimations();
                }
            });
        }

        return view;
    }

    void startAnimations(){
        animatorSet = new AnimatorSet();
        initAnimations();
        // Arguments are evaluated left to right, so the first delay is set to 500 ms before any
        // clone is taken, and the unadjusted clone also pauses 500 ms. The timeline is
        // 500+1000+500+500+500+800+1000 (hidePopUps)+500+2000+500+1000+500+500+500, about 10.3 s
        // in total.
        animatorSet.playSequentially(oneSecondDelay.setDuration(500), moveNoteToBottom.setDuration(1000),
                oneSecondDelay.clone(),messagePopupOne.setDuration(500),messagePopTwo.setDuration(500),
                oneSecondDelay.clone().setDuration(800), hidePopUps,showLoadingDots.setDuration(500),
                oneSecondDelay.clone().setDuration(2000),hideLoadingDots.clone().setDuration(500),
                moveNoteToBottom.clone(),oneSecondDelay.clone().setDuration(500),likePopupOne.setDuration(500),likePopupTwo.setDuration(500));
        // The parent set plays only animatorSet, so starting it runs the whole sequence.
        AnimatorSet animatorSetParent = new AnimatorSet();
        animatorSetParent.playSequentially(animatorSet);
        animatorSetParent.start();
    }

    private void initAnimations() {

        // Base pause; each place that uses it overrides the duration or inherits one set earlier.
        oneSecondDelay = ValueAnimator.ofFloat(0,1).setDuration(1000);

        showLoadingDots = ObjectAnimator.ofPropertyValuesHolder(loadingDots, PropertyValuesHolder.ofFloat("alpha", 0,1)).setDuration(1000);
        hideLoadingDots = ObjectAnimator.ofPropertyValuesHolder(loadingDots, PropertyValuesHolder.ofFloat("alpha", 1,0)).setDuration(1000);

        // Grows the note from 0.6 to 1.2 scale and from 0.3 to full alpha while it moves down 1.5
        // heights. For example, y 100 and height 40 move from 100 to 160. Integer division
        // truncates half the height, so height 41 adds 41+20=61.
        moveNoteToBottom = ObjectAnimator.ofPropertyValuesHolder(noteView,
                PropertyValuesHolder.ofFloat("scaleX",.6f,1.2f),
                PropertyValuesHolder.ofFloat("scaleY",.6f,1.2f),
                PropertyValuesHolder.ofFloat("alpha",.3f,1f),
                PropertyValuesHolder.ofFloat("y",noteView.getY(),noteView.getY()+noteView.getHeight()+(noteView.getHeight()/2))
        );
        moveNoteToBottom.setInterpolator(new JellyBounceInterpolator());

        // Exact reverse of the drop, back to the y captured when this was built.
        moveNoteToTop = ObjectAnimator.ofPropertyValuesHolder(noteView,
                PropertyValuesHolder.ofFloat("scaleX",1.2f,.6f),
                PropertyValuesHolder.ofFloat("scaleY",1.2f,.6f),
                PropertyValuesHolder.ofFloat("alpha",1f,.3f),
                PropertyValuesHolder.ofFloat("y",noteView.getY()+noteView.getHeight()+(noteView.getHeight()/2),noteView.getY())
        );
        moveNoteToTop.setInterpolator(new JellyBounceInterpolator());

        moveNoteToTop.setDuration(1000);

        messagePopupOne = ObjectAnimator.ofPropertyValuesHolder(personTwoMessage,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(1000);

        messagePopTwo = ObjectAnimator.ofPropertyValuesHolder(personThreeMessage,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(1000);

        messagePopupOne.setInterpolator(new JellyBounceInterpolator());
        messagePopTwo.setInterpolator(new JellyBounceInterpolator());


        likePopupOne = ObjectAnimator.ofPropertyValuesHolder(personThreeLike,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(1000);

        likePopupTwo = ObjectAnimator.ofPropertyValuesHolder(personTwoLike,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(1000);

        likePopupOne.setInterpolator(new JellyBounceInterpolator());
        likePopupTwo.setInterpolator(new JellyBounceInterpolator());

        hidePopUpTwo = ObjectAnimator.ofPropertyValuesHolder(personTwoMessage,
                PropertyValuesHolder.ofFloat("scaleX",1,0),
                PropertyValuesHolder.ofFloat("scaleY",1,0),
                PropertyValuesHolder.ofFloat("alpha",1,0)).setDuration(1000);

        hidePopUpThree = ObjectAnimator.ofPropertyValuesHolder(personThreeMessage,
                PropertyValuesHolder.ofFloat("scaleX",1,0),
                PropertyValuesHolder.ofFloat("scaleY",1,0),
                PropertyValuesHolder.ofFloat("alpha",1,0)).setDuration(1000);

        showPopUpTwo = ObjectAnimator.ofPropertyValuesHolder(personTwoMessage,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(1000);

        showPopUpThree = ObjectAnimator.ofPropertyValuesHolder(personThreeMessage,
                PropertyValuesHolder.ofFloat("scaleX",0,1),
                PropertyValuesHolder.ofFloat("scaleY",0,1),
                PropertyValuesHolder.ofFloat("alpha",0,1)).setDuration(1000);

        // All three run together, and the set ends when the longest child ends, at 1000 ms; person
        // two's bubble is gone after 500 ms.
        hidePopUps = new AnimatorSet();
        hidePopUps.playTogether(moveNoteToTop.setDuration(1000),hidePopUpTwo.setDuration(500)
                ,hidePopUpThree.setDuration(1000)
        );

        // Keeps the dots hidden until their fade-in when the animators are rebuilt.
        loadingDots.setAlpha(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the animator fields from the views' positions and sizes after the change; a
        // later startAnimations call uses the rebuilt instances.
        initAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the menu visible each time the page resumes.
        setMenuVisibility(true);
    }

    // Restarts a running animation with zero duration so it jumps to its end state
    @Override
    public void completeAnimation() {
        // Returns without action when the scene was never built or has already finished.
        if (animatorSet == null || !animatorSet.isRunning()){
            return;
        }
        animatorSet.cancel();
        // setDuration on an AnimatorSet applies to every child, so the restart runs each step in
        // zero time, in order, and leaves every view at its final values. The children keep
        // duration 0 afterward.
        animatorSet.setDuration(0);
        animatorSet.start();
    }
}

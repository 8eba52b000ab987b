package com.synodor.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.EnterExitAnimation;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;

/**
 * Detail screen for one resource, shown inside a slide-to-dismiss panel. It animates its card open
 * and closed and reacts to feed, group and user events for that resource only.
 */
public class DetailFragment extends ConvoBaseFragment implements
        FeedManagerListener,
        UserManagerCallback,
        GroupManagerListener,
        ConvoLinkMovementMethodListener,
        DetailAdapterStateListner,
        OnClickReplyEmail,
        OnEmailActionListener,
        RewardsBadgeView.OnRewardTouchListener {
    /**
     * Shared by every instance, which is fine because the interpolator keeps no state.
     */
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    int initialColor = 0, finalColor = 1;
    View view=null;
    private SlideToDismissPanelLayout mLayout;
    private RelativeLayout dragLayout, cardLayout, mMainLayout;
    private View bottomContainer, topBar;
    private ImageButton backButton;
    private RTCommunicationManager rtCommunicationManager;
    private ConvoLinkMovementMethodListener convoLinkMovementMethodListener;
    private String commentText;
    private boolean shouldAnimateClosing = true;
    public AnimationData animationData;
    protected CommentBox commentBox;
    protected DetailAdapter detailAdapter;
    protected ListView detailListView;

    private String snippetConversationId, commentToScroll = null;
    private int mTargetBottom, fromTop = 0, fromBottom = 0;
    private int mTargetTop;

    private boolean isFromCommentPanel = false;
    private Conversation snippetConversation = null;
    View textSnippetTooltipContainer;
    Toast tooltipMessageToast = null;
    Context context;

    public View getViewByPosition(int pos, android.widget.ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount();

        // Positions outside the visible range are built from the adapter
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // The child index is taken one below the offset from the first visible row. For
            // example, first visible 3 and pos 5 give child 1.
            final int childIndex = pos - 1 - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    private void animateOpenClose(final android.widget.ListView dropView, int startTop, int translateDist, int startBot, int botTranslationDist, boolean isOpen, final View detailContainer, final boolean isOpeningFromComment, final int lastListItemHeight, final int cardHeight,final View detailIView) {
        // The fraction runs from 0 to 1 over 350 ms. onAnimationFinish runs once the animation
        // ends.
        ValueAnimator animator=ValueAnimator.ofFloat(0,1f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> updateDetailIVewAnimation(valueAnimator,isOpen,startTop,translateDist,startBot,botTranslationDist,detailContainer,detailIView,cardHeight,isOpeningFromComment,lastListItemHeight,dropView));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationFinish();
            }
        });
        animator.setDuration(350);
        animator.start();
    }

    private void updateDetailIVewAnimation(ValueAnimator animation, boolean isOpen, int startTop, int translateDist, int startBot, int botTranslationDist, View detailContainer, View detailIView, int cardHeight, boolean isOpeningFromComment, int lastListItemHeight, android.widget.ListView dropView) {
        float animationProgress = animation.getAnimatedFraction();
        // Linear interpolation from startTop. For example, startTop 100, distance 200 and progress
        // 0.5 give 200 when opening and 0 when closing.
        int top = isOpen ? startTop + (int) (translateDist * animationProgress) : startTop - (int) (translateDist * animationProgress);
        int botTop = isOpen ? startBot + (int) (botTranslationDist * animationProgress) : startBot - (int) (botTranslationDist * animationProgress);
        detailContainer.setTop(top);
        detailContainer.setBottom(botTop);
        float f;
        int h;
        // The inner view starts a full card height below the container top and reaches it at the
        // end. For example, card 300 at progress 0.25 gives 225, plus 7 dp.
        f = cardHeight - (cardHeight * animationProgress);
        h = (int) f;
        detailIView.setTop(h + top +
                (int) UnitConversionUtils.dipToPixels(context,7));
        if (isOpeningFromComment) {
            // Opening shrinks the offset from lastListItemHeight to 0. Closing grows it to twice
            // that height.
            float c=isOpen?lastListItemHeight - (lastListItemHeight * animationProgress):lastListItemHeight + (lastListItemHeight * animationProgress);
            int contentTranslation = (int) c;
            // The list is kept above the card, so only the part uncovered by the growing container
            // shows.
            dropView.setTop(-(dropView.getMeasuredHeight() + cardHeight - contentTranslation +
                    (int) UnitConversionUtils.dipToPixels(context,7) - (botTop - top)));
        }
    }

    public void preProcessExitAnimatonData(Runnable endAction) {
        if (!animationData.isFromMainFeed && animationData.getIsOpeningFromComment()) {
            animateCloseToBottom();
        }else if (animationData.getIsOpeningFromComment()) {
            // With no comment to scroll to, this targets the last row. Negative positions are
            // handled as "not found" below.
            int pos = commentToScroll == null ? detailAdapter.getCount() - 1 : getPositionFromCommentId(commentToScroll);
            int totalListHeight = UIUtils.getTotalHeightofListView(detailListView);
            int lastListHeight = UIUtils.getLastListItemHeight(detailListView);
            // This is the empty space under short content, and 0 once content fills the list. For
            // example, a 1000 px list holding 700 px of rows gives 300.
            int remainingListHeight = (detailListView.getMeasuredHeight() > totalListHeight ? detailListView.getMeasuredHeight() - totalListHeight : 0);
            // The padding also covers how much taller the last row is than the collapsed comments
            // area.
            int translation = remainingListHeight + (lastListHeight - animationData.getCommentsHeight());
            if (animationData.isFromMainFeed) {
                if (pos > 0) {
                    detailListView.setSelection(detailAdapter.getCount() - 1);
                } else {
                    detailListView.setSelection(0);
                }
                runExitAnimation(endAction,translation);
            } else if (pos < 0) {
                // No target comment, so the exit shrinks to the card without the comments area.
                // Clearing the flag matters because runExitAnimation reads it when it builds the
                // animation.
                fromTop=fromTop-(animationData.getHeight()-animationData.getCommentsHeight());
                fromBottom=fromBottom-(animationData.getCommentsHeight());
                animationData.setIsOpeningFromComment(false);
                detailListView.setSelection(0);
                runExitAnimation(endAction,translation);
            } else {
                detailListView.setSelection(pos);
                // The 200 ms delay gives the list time to lay out the new selection before the
                // row's top is read.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view = getViewByPosition(pos, detailListView);
                        if (view != null) {
                            // This is the distance from the row's top to the list's bottom. Its
                            // gap from the collapsed comments height is added to the exit padding.
                            int top = detailListView.getMeasuredHeight() - view.getTop();
                            runExitAnimation(endAction,translation + Math.abs(top-animationData.commentsHeight));
                        } else {

                            // The row could not be found, so this falls back like the
                            // negative-position case. It also removes the strip and carousel
                            // heights and uses no extra padding.
                            fromTop=fromTop-(animationData.getHeight()-animationData.getCommentsHeight()-animationData.getCommentsStripHeight()-animationData.getCrousalHeight());
                            fromBottom=fromBottom-animationData.getCommentsHeight()-animationData.getCrousalHeight()-animationData.getCommentsStripHeight();
                            animationData.setIsOpeningFromComment(false);
                            detailListView.setSelection(0);
                            runExitAnimation(endAction);
                        }
                    }
                }, 200);
            }
        } else {
            detailListView.setSelection(0);
            runExitAnimation(endAction);
        }
    }

    public void runExitAnimation(Runnable endAction){
        runExitAnimation(endAction,0);
    }

    public void runExitAnimation(Runnable endAction, int paddingTop) {
        // Targets are the current bounds minus fromTop and fromBottom. Earlier adjustments to
        // those fields must therefore happen before this call.
        Animation exitAnimation=new EnterExitAnimation(detailListView, mTargetTop, mTargetTop-fromTop, mTargetBottom,mTargetBottom-fromBottom, false, dragLayout, animationData.getIsOpeningFromComment(), paddingTop, topBar.getHeight(),topBar,context);
        exitAnimation.setInterpolator(new DecelerateInterpolator());
        exitAnimation.setDuration(400);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        cardLayout.startAnimation(exitAnimation);
        ObjectAnimator translateYDownAnimator=ObjectAnimator.ofFloat(bottomContainer, View.TRANSLATION_Y, 0, bottomContainer.getHeight());
        // The top bar leaves by the same distance the card's top travels.
        ObjectAnimator translateYTopAnimator=ObjectAnimator.ofFloat(topBar, View.TRANSLATION_Y, 0, -(mTargetTop-fromTop));
        ObjectAnimator bgAnimator= ObjectAnimator.ofObject(mMainLayout,"backgroundColor", new ArgbEvaluator(), context.getResources().getColor(R.color.transparent_modal_view_bg),context.getResources().getColor(R.color.full_transparent_modal_view_bg));
        AnimatorSet set=new AnimatorSet();
        set.setInterpolator(sDecelerator);
        // The hardware layer is used only while the set runs and is reset in onAnimationEnd.
        if(getView()!=null) {
            getView().setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        set.setDuration(400);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (getView() != null) {
                    getView().setLayerType(View.LAYER_TYPE_NONE, null);
                }
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.playTogether(translateYTopAnimator,bgAnimator,translateYDownAnimator);
        set.start();
    }

    private void dismissCommentBoxDown(final Runnable endAction) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(bottomContainer, View.TRANSLATION_Y, 0, bottomContainer.getHeight());
        oa.setInterpolator(sDecelerator);
        oa.setDuration(300);
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Runs unconditionally, so callers must pass a non-null Runnable even when there
                // is nothing to do.
                endAction.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oa.start();
    }

    public void handleReplyCommentLink() {
        handleReplyCommentLink(true);
    }

    /**
     * "comment" focuses the box, and links starting with "reply" are delegated. The saved text is
     * restored only into an empty box, so a draft is never overwritten.
     */
    public void handleReplyCommentLink(boolean shouldClearReplyCommentLink) {
        if (!TextUtils.isEmpty(replyCommentLink) && commentBox != null) {
            boolean isEmpty = commentBox.isEmpty();
            if (replyCommentLink.equals("comment")) {
                commentBox.setFocus(true, false);
            } else if (replyCommentLink.startsWith("reply")) {
                handleIsReplyLink(replyCommentLink, true);
            }
            if (isEmpty && !TextUtils.isEmpty(commentText))
                commentBox.setText(commentText);
            // Clearing makes the link and its text apply once. Pass false to keep them for a later
            // call.
            if (shouldClearReplyCommentLink) {
                replyCommentLink = null;
                commentText = null;
            }
        }
    }

    public void lockCommentDrawer() {
        mLayout.setDrawerLockMode(1);
    }

    public void unlockCommentDrawer() {
        mLayout.setDrawerLockMode(0);
    }

    public void initDetailViewCallBacks(View rootView) {

        mLayout.setPanelSlideListener(new SlideToDismissPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                dismissTooltip();
                detailAdapter.removeToolTip();
                if (commentBox.isGiphyViewVisible())
                    commentBox.dismissGiphyView();
                // The background fade starts once slideOffset passes 0.6 and is full at 1.0. For
                // example, 0.8 gives (0.8 - 0.6) / 0.4 = 0.5, and anything below 0.6 gives 0.
                float startingAlphaVal = 0.6f;
                float currentVal = slideOffset - startingAlphaVal;
                float percentage = currentVal > 0 ? currentVal / 0.4f : 0;
                int val = UIUtils.getProgressiveColor(finalColor, initialColor, percentage);
                mMainLayout.setBackgroundColor(val);
            }

            @Override
            public void onPanelStartHide(View panel) {
                // Anchor 0 removes the ABOVE rule, so the panel is no longer laid out above
                // another view while it hides.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ABOVE, 0);
                mLayout.setLayoutParams(lp);
                UIUtils.runEnterAnimationBackAlpha(mMainLayout, UIUtils.getBackGroundColor(mMainLayout), DetailFragment.this.getResources().getColor(R.color.full_transparent_modal_view_bg));
                // An empty action is passed because dismissCommentBoxDown always runs its
                // argument.
                dismissCommentBoxDown(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onPanelCollapsed(View panel) {}

            @Override
            public void onPanelExpanded(View panel) {}

            @Override
            public void onPanelAnchored(View panel) {}

            @Override
            public void onPanelHidden(View panel) {
                // The panel is already gone, so the closing animation is turned off before
                // finishing.
                shouldAnimateClosing = false;
                if (commentBox != null)
                    commentBox.cancelEditConversation(null);
                dismissTooltip();
                DetailFragment.super.finish();
            }

            @Override
            public void onScrollStart(View panel) {
                disableScrollToBottom();
            }
        });
    }

    private void dismissTooltip() {
        if (tooltipMessageToast != null)
            tooltipMessageToast.cancel();
        if (textSnippetTooltipContainer != null) {
            textSnippetTooltipContainer.setVisibility(View.GONE);
        }
    }

    public String getReplyCommentLink() {
        return replyCommentLink;
    }

    public void setReplyCommentLink(String replyCommentLink) {
        this.replyCommentLink = replyCommentLink;
    }

    private String replyCommentLink = null;



    private boolean isReplyFromNotification = false;
    public void setReplyFromNotification(boolean isReplyFromNotification) {
        this.isReplyFromNotification = isReplyFromNotification;
    }

    protected Activity parentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
    }

    @Override
    public void onDetach() {
        // The cached detail is reset before detaching so the next open reloads it. Secondary
        // conversations are unfrozen and dropped.
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        if (factory != null) {
            FeedManager fm = factory.getFeedManager();
            if (fm != null) {
                DetailResponse itemDetail = fm.getItemDetail(resourceId);
                if (itemDetail != null) {
                    itemDetail.setUpdated(true);
                    itemDetail.setFreezeSeconcaryConversations(false);
                    itemDetail.setSecondaryConversations(null);
                }
            }
        }
        super.onDetach();
        this.parentActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Everything below is skipped when no factory instance exists.
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        if (factory != null) {
            if (rtCommunicationManager != null) {
                rtCommunicationManager.disconnect();
            }
            FeedManager fm = factory.getFeedManager();
            DetailResponse itemDetail = fm.getItemDetail(resourceId);
            if (itemDetail != null) {
                itemDetail.setLoadingConversations(false);
                itemDetail.setShowLoadingConversations(false);
            }
            // Unregistering stops feed, group and connectivity callbacks from reaching a destroyed
            // fragment.
            fm.unregisterListener(this);
            factory.getGroupManager().unregisterListener(this);
            factory.getNetworkConnectivityManager().unregisterListener(this);
        }
    }


    public boolean isFromCommentPanel() {
        return isFromCommentPanel;
    }

    public void setFromCommentPanel(boolean isFromCommentPanel) {
        this.isFromCommentPanel = isFromCommentPanel;
    }

    public void setConvoLinkMovementMethodListener(ConvoLinkMovementMethodListener linkMovementMethodListener) {
        this.convoLinkMovementMethodListener = linkMovementMethodListener;
    }

    private void showLikesPanel(String resourceId) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        ConvoMain.context.openLikesFragment(detailResponse, null, true, null, resourceId);
    }

    /**
     * Empty by default, so the equals checks below never compare against null on this side.
     */
    protected String resourceId = "";

    @Override
    public void onPostDeleteFailed(String resourceId) {
        if (this.resourceId.equals(resourceId)) {
        }
    }

    @Override
    public void onCommentDeleted(Boolean showDeletedPlaceholder, String resourceId, String conversationId) {
        if (this.resourceId.equals(resourceId)) {
            FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
            if (showDeletedPlaceholder) {
                // The deleted comment may match either the stored snippet id or the snippet
                // conversation's uid. Either match cancels its playback.
                if (snippetConversationId != null && snippetConversationId.equals(conversationId)) {
                    cancelPlayback(null, -1, null);
                } else if (snippetConversation != null && conversationId.equals(snippetConversation.getCitemUid())) {
                    cancelPlayback(null, -1, null);
                }
            } else if (detailResponse != null) {
                Conversation conversation = feedManager.getConversationWithId(detailResponse.getResourceId(), conversationId);
                if (conversation != null)
                    conversation.setBlurred(false);
            }
            // The list is refreshed for any comment deletion on this resource.
            detailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPostDeleted(String resourceId) {
        if (this.resourceId.equals(resourceId)) {
            // A visible screen closes itself after 500 ms, posted through the back button so it
            // runs on the UI thread. A hidden one only refreshes.
            if (this.isVisible()) {
                backButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 500);
            } else
                updateUi();
        }
    }

    @Override
    public void onStarUpdateSuccess(DetailResponse itemDetail) {
        updateUi();
    }

    @Override
    public void onMuteUpdateSuccess(DetailResponse itemDetail) {
        updateUi();
    }

    @Override
    public void onNotificationUpdateSuccess(DetailResponse itemDetail) {
        updateUi();
    }


}

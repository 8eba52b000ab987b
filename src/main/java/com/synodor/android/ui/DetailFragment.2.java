package com.synodor.android.ui;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.LikeCommentStrip;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.rtc.delegate.RTCommunicationManagerEventListener;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class DetailFragment extends ConvoBaseFragment implements FeedManagerListener, UserManagerCallback, GroupManagerListener,
        ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {

    int initialColor = 0;
    int finalColor = (initialColor + 1);
    View view = null;
    /**
     * When true, the detail is built through loadDetailItem instead of the server detail load.
     */
    boolean feedItemIsEmptyShell = false;
    private boolean hasAnimated = false;
    private boolean shouldAnimateClosing = true;
    protected String resourceId = "";
    public AnimationData animationData;
    private int mTargetBottom;
    private int mTargetTop;
    DetailResponse detailResponse;
    protected ListView detailListView;
    private RelativeLayout mMainLayout;
    private SlideToDismissPanelLayout mLayout;
    private FrameLayout giphyViewContainer;
    protected DetailAdapter detailAdapter;
    private View topBar;
    private LikeCommentStrip likeCommentStrip;
    private RelativeLayout dragLayout;
    Context context;

    //animation up views
    private int fromTop = 0;
    private int fromBottom = 0;
    FeedItem feedItem = null;
    private View bottomContainer;
    private View commentBinderCustomHangingContianer;
    protected CommentBox commentBox;
    private boolean isKeyboardVisible = false;
    private int emailType = 0;
    private String commentSnippetConversationId;
    private String snippetConversationId;
    private View customView;
    private PopupWindow popupWindow;
    private ImageView tooltipimg;
    SimpleDraweeView lockUserDp;
    View lockCancel;
    TextView lockMessage;
    private ImageView lockView;
    private String resourceType;
    private ProgressBar titleProgressBar;
    private RTCommunicationManager rtCommunicationManager;
    private View rootView;
    boolean isEmailReply = false;
    private boolean animationEnded = false;
    /**
     * These three flags together gate openEditMode.
     */
    boolean lockAcquired = false;
    boolean noteResponseRetrieved = false;
    private Conversation snippetConversation = null;
    boolean openEditViewAfterDetailsLoaded = false;

    /**
     * Post-open setup runs when the enter animation completes. Adapter flags flip here so rows
     * switch from their pre-animation state, and the detail load starts only after that.
     */
    public void onAnimationFinish()
    {
        animationEnded = true;
        initGiphyView();
        computeTooltipDisplayPreInfo();
        // Setting LAYER_TYPE_NONE drops any off-screen layer kept for the animation.
        if(getView() != null)
            getView().setLayerType(View.LAYER_TYPE_NONE, null);
        likeCommentStrip.animateLayoutChanges(true);
        detailAdapter.setIsBeforeAnimation(false);
        detailAdapter.setIsShowCommentsLoadingSpinner(false);
        detailAdapter.setInitFullCommentView(true);

        handleReplyCommentLink(true);

        hasAnimated = true;

        // When opening from a comment, the cached detail is shown at once if it has complete text.
        // Otherwise the view waits for the load below.
        if(animationData!=null && animationData.isOpeningFromComment) {
            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
            if(detailResponse != null) {
                ItemDetail detailItem = detailResponse.getItem();
                if(detailItem != null) {
                    String completeText = detailItem.getCompleteText();
                    if (completeText != null && !completeText.isEmpty()) {
                        populateContentView(detailResponse);
                    }
                }
            }
        }

        registerListners();

        //loading detail itself
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        if(feedItem != null) {
            if(feedItemIsEmptyShell) {
                // empty shell item: load it as a detail item instead of from the server
                feedManager.loadDetailItem(feedItem, true, false, false);
            }else{
                DetailResponse details = feedManager.getItemDetail(resourceId);
                // The cached detail, which may be null, is handed to the server load with the
                // item.
                feedManager.loadDetailFromServer(feedItem, true, details);
            }
        }
        detailAdapter.notifyDataSetChanged();

        if(commentBox != null) {
            commentBox.setListener(getCommentBoxListener());
        }

        // Connecting comes last, and the title spinner stays up until connected() or a lock
        // result.
        initRTCommuncationManager();
    }

    private void openEditMode(DetailResponse detailResponse) {
        // Edit mode opens only once all three flags are set: the lock is held, a note response is
        // cached, and an edit was requested. The call that sets the last flag triggers it,
        // whatever the order. Clearing the request flag afterwards makes it run once per request.
        if(lockAcquired && noteResponseRetrieved && openEditViewAfterDetailsLoaded){
            if(detailResponse.getItem() != null && detailResponse.getItem().getDraft() == 1 && EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin())){
                ConvoMain.editEmailPost(detailResponse, rtCommunicationManager);
            }else{
                // Non-draft, non-email items are cast to NoteResponse. The only caller shown
                // checks instanceof NoteResponse first, so keep that precondition.
                ConvoMain.openEditPostWithNoteResponse((NoteResponse) detailResponse, rtCommunicationManager, true);
            }
            openEditViewAfterDetailsLoaded = false;
        }
    }

    /**
     * This builds the reply data from the note with getNotePostCommentData(false).
     */
    final void openIntegrationReplyView(DetailResponse detailResponse , int isEmailREWithBody){
        ConvoMain.showIntegrationEmailFragment(detailResponse, getNotePostCommentData(false), isEmailREWithBody);
    }

    private void openIntegrationReplyView(DetailResponse detailResponse ,PostCommentData data, int isEmailREWithBody){
        ConvoMain.showIntegrationEmailFragment(detailResponse, data, isEmailREWithBody);
    }

    private void initRTCommuncationManager(){
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(getContext());
        titleProgressBar.setVisibility(View.VISIBLE);
        // One manager per resource, keyed by type and id joined with an underscore. Type T and id
        // 7 give "T_7".
        rtCommunicationManager = factory.getRTCommunicationManager(resourceType + "_" +resourceId);
        rtCommunicationManager.addListener(new RTCommunicationManagerEventListener() {
            @Override
            public void connected() {
                titleProgressBar.setVisibility(View.GONE);

                Lock lock = rtCommunicationManager.queryLock(resourceId);

                shouldOpenInEditMode(lock);

                // The lock banner is cleared on connect only when it is showing and the queried
                // lock has status 30.
                if(lockView.getVisibility() == View.VISIBLE && lock.getStatus() == 30){
                    hideLock();
                }
            }

            @Override
            public void disconnected() {
            }

            @Override
            public void acquireLockResult(Lock lock) {

                // Ignore lock results while editing
                if(rtCommunicationManager.isEditing()) {
                    return;
                }

                // Lock results are applied through rootView.post, so the view and flag changes run
                // on the view's UI thread.
                rootView.post(() -> {
                    titleProgressBar.setVisibility(View.GONE);
                    // Status 1 counts as acquired. Any other status shows the already-locked alert
                    // instead.
                    if(lock.getStatus() == 1){
                        lockAcquired = true;
                        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
                        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
                        // Only a cached, non-deleted note goes on to edit mode. A missing detail
                        // shows the not-connected alert. Any other response type does nothing.
                        if(detailResponse instanceof NoteResponse && !detailResponse.getItem().isDeleted()){
                            noteResponseRetrieved = true;
                            openEditMode(detailResponse);
                        }else if(detailResponse == null){
                            DialogsUtil.showNotConnectedToServerAlert(getContext());
                        }
                    }else{
                        postAlreadyLockedAlert(lock);
                    }
                });
            }

            @Override
            public void resourceLocked(Lock lock) {
                // Another user holds the lock. The banner shows their picture and first name, or
                // "Unknown User" when the id is not in the user manager.
                rootView.post(() -> {
                    popupWindow.dismiss();
                    FrescoLoader.setHierarchy(lockUserDp,null, 1 , ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                    String userId = lock.getUserId();
                    User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(userId);
                    if(user != null){
                        FrescoLoader.setImages(lockUserDp, UserUtils.getUserImageUrl(user, null), ImageUtil.getDrawableWithNameInitials(context, user));
                        lockMessage.setText(user.getFirstName() + " is editing this post.");
                    }else{
                        FrescoLoader.setImages(lockUserDp, null, ImageUtil.getDrawableWithNameInitials(context, "Unknown User"));
                        lockMessage.setText("Unknown User is editing this post.");
                    }
                    lockView.setVisibility(View.VISIBLE);
                    lockView.setOnClickListener(v -> {
                        // The arrow position needs the popup laid out, so it is computed in a
                        // layout callback rather than before showAsDropDown.
                        customView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                            int[] coordinates = new int[2];
                            tooltipimg.getLocationOnScreen(coordinates);
                            int tooltipimgPosition = coordinates[0];
                            int[] coordinates2 = new int[2];
                            lockView.getLocationOnScreen(coordinates2);
                            int lockPosition = coordinates2[0];
                            // This shifts the tooltip arrow to sit under the lock icon. Lock at
                            // x=300, tooltip at x=100 and lock width 50 give (300-100)+10-25=185.
                            int Firstoffset = ((lockPosition - tooltipimgPosition ) + (int) (lockView.getWidth()/5) - 25);
                            // The first test holds only when width/5 is non-zero, so the arrow
                            // moves only for a lock at least 5 px wide and a non-zero offset.
                            if((tooltipimgPosition + ((int) (lockView.getWidth()/5))) != tooltipimgPosition&& Firstoffset != 0){
                                tooltipimg.setTranslationX((int) Firstoffset);
                            }
                        });
                        popupWindow.showAsDropDown(lockView);
                    });

                    lockCancel.setOnClickListener(view -> {
                        popupWindow.dismiss();
                    });
                });

            }

            @Override
            public void resourceReleased(Lock lock) {
                rootView.post(() -> {
                    hideLock();
                });
            }
        });
        rtCommunicationManager.connect();
    }

    private void hideLock() {
        popupWindow.dismiss();
        lockView.setVisibility(View.GONE);
    }

    /**
     * Requests the edit lock for this detail view if it should open in edit mode and
     * rtCommunicationManager is connected; otherwise shows the matching alert.
     * @param lock Lock object containing status of current resource lock
     */
    private void shouldOpenInEditMode(Lock lock) {
        // This hides the title spinner only when it is showing. Callers may reach here with it
        // already gone.
        if(titleProgressBar!=null && titleProgressBar.getVisibility()==View.VISIBLE) {
            titleProgressBar.setVisibility(View.GONE);
        }
        if(openEditViewAfterDetailsLoaded){
            // view will be open in edit mode after this,  when acquire lock result will be called.
            if(rtCommunicationManager.isConnected()){
                // The lock is requested only for status 30 or 1. The outcome arrives later in
                // acquireLockResult, which may then open edit mode.
                if(lock.getStatus() == 30 || lock.getStatus() == 1){
                    rtCommunicationManager.acquireLock(resourceId);
                }else {
                    //Post already locked alert
                    postAlreadyLockedAlert(lock);
                }
            }else{
                //Not connected to server alert
                DialogsUtil.showNotConnectedToServerAlert(getContext());
            }
        }
    }

    /**
     * The panel starts at the tapped item's screen span and grows to its laid-out bounds. At
     * density 2, screen y 500, height 200 and a 100 px top bar: fromBottom = 500+200-48 = 652 and
     * fromTop = 500-32-100-14 = 354.
     */
    private void runEnterAnimation() {
        mLayout.setPivotX(0);
        mLayout.setPivotY(0);
        final int[] listLocation = new int[2];
        detailListView.getLocationOnScreen(listLocation);

        // This stays false until onAnimationFinish runs.
        hasAnimated = false;
        mTargetTop = dragLayout.getTop();
        mTargetBottom = dragLayout.getBottom();

        if(animationData.getIsOpeningFromComment()) {
            fromBottom = animationData.getScreenLocationY() + animationData.getCommentsHeight() - (int) UnitConversionUtils.dipToPixels(context, 24);
            fromTop = animationData.getScreenLocationY() - (int) UnitConversionUtils.dipToPixels(context, 16) - topBar.getHeight() - (int) UnitConversionUtils.dipToPixels(context, 14);
        } else {
            fromBottom = animationData.getScreenLocationY() + animationData.getHeight() - (int) UnitConversionUtils.dipToPixels(context, 24);
            fromTop = animationData.getScreenLocationY() - (int) UnitConversionUtils.dipToPixels(context, 16) - topBar.getHeight() - (int) UnitConversionUtils.dipToPixels(context, 7);
        }

        dragLayout.setTop(fromTop);
        dragLayout.setBottom(fromBottom);

        int listH = 0;
        if(animationData.getIsOpeningFromComment())
        {
            int TotalListHeight = UIUtils.getTotalHeightofListView(detailListView);

            if (detailListView.getMeasuredHeight() > TotalListHeight) {

                // listH is the empty space below the list content when the content is shorter than
                // the list, otherwise 0.
                listH = detailListView.getMeasuredHeight() - TotalListHeight;

            }

            // When opening from a comment, the list is pushed up so its lower end lines up with
            // the comment span being expanded.
            detailListView.setTop(-(detailListView.getMeasuredHeight() - listH + (int) UnitConversionUtils.dipToPixels(context, 7) - (fromBottom - fromTop) + topBar.getHeight()));
        }

        animateOpenClose(detailListView, fromTop, mTargetTop - fromTop, fromBottom, mTargetBottom - fromBottom, true, dragLayout, animationData.getIsOpeningFromComment(), listH, topBar.getHeight(), topBar);

        ObjectAnimator.ofFloat(bottomContainer,View.TRANSLATION_Y,new float[]{bottomContainer.getHeight(), 0});
    }

    private AbsListView.LayoutParams createListViewLayoutParams(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return new AbsListView.LayoutParams(lp.width, lp.height);
    }

    /**
     * When the transition gives no animation, one is loaded from nextAnim so a listener can run
     * the post-open setup. This path runs below HONEYCOMB never, and with nextAnim 0 never.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation result = super.onCreateAnimation(transit, enter, nextAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (result == null && nextAnim != 0) {
                result = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            }
            if (result != null) {
                result.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        UIUtils.runEnterAnimationBackAlpha(mMainLayout,finalColor,initialColor);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    // This mirrors onAnimationFinish, with differences. It keeps the comments
                    // spinner on and loads through loadDetailItem. It also opens the snippet
                    // thread and the email reply view.
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        animationEnded = true;
                        initGiphyView();
                        computeTooltipDisplayPreInfo();
                        likeCommentStrip.animateLayoutChanges(true);
                        detailAdapter.setIsBeforeAnimation(false);
                        detailAdapter.setIsShowCommentsLoadingSpinner(true);
                        detailAdapter.setInitFullCommentView(true);
                        hasAnimated = true;
                        registerListners();

                        //loading detail itself
                        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
                        if(feedItem != null) {
                            if(feedItemIsEmptyShell) {
                                feedManager.loadDetailItem(feedItem, true, false, false);
                            }else{
                                feedManager.loadDetailItem(feedItem, false);

                            }
                            detailAdapter.notifyDataSetChanged();
                        }

                        if(!TextUtils.isEmpty(commentSnippetConversationId)) {
                            showThread(commentSnippetConversationId, true);
                        }

                        if(commentBox != null) {
                            commentBox.setListener(getCommentBoxListener());
                        }
                        // The cached detail is re-read after loading starts and passed on for the
                        // email reply.
                        detailResponse = feedManager.getItemDetail(resourceId);

                        if(isEmailReply){
                            openIntegrationReplyView(detailResponse, emailType);
                        }
                    }
                });
            }
        }

        return result;
    }

    /**
     * getActivity() needs the fragment attached. Each call adds a new GiphyView to the container.
     */
    private void initGiphyView() {
        if(isAdded()) {
            final GiphyView giphyView = new GiphyView(getActivity());
            giphyViewContainer.addView(giphyView);

            // The cast holds because the container is a FrameLayout, so addView assigns
            // FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) giphyView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            giphyView.setLayoutParams(params);

            giphyView.setListener(new GiphyView.Listener() {
                @Override
                public void onGiphyItemClicked(String url, GiphyResponseDataItem item) {
                    if (commentBox != null) {
                        commentBox.showGiphyView(false, true);
                        commentBox.addFile(FileUtils.getFileFromGiphyData(item), null);
                    }
                }

                @Override
                public void onGiphyViewShown() {
                    if (commentBox != null) {
                        commentBox.giphyPickerShown(true);
                    }
                }

                @Override
                public void onGiphyViewDismissed(boolean fromClick) {
                    if (commentBox != null) {
                        commentBox.giphyPickerShown(false);
                    }
                }

                @Override
                public void onSearchFieldDoneClicked() {

                }

                @Override
                public void onSearchFieldBackClicked() {

                }
            });

            commentBox.setEventListener(new CommentBox.EventListener() {
                @Override
                public void showGiphyPicker(boolean watchForGiphy) {
                    giphyView.show(watchForGiphy);
                }

                @Override
                public void showGiphyKeyboard(boolean show) {
                    giphyView.showKeyboard(show);
                }
            });
        }
    }

    public void listScrollToBottom()
    {
        // The list's bottom coordinate is passed as the scroll offset.
        smoothScrollToPositionFromTop(animationData,detailListView,detailListView.getBottom());
    }

    public void listScrollToTop()
    {
        smoothScrollToPositionFromTop(animationData,detailListView,0,true);
    }

    /**
     * With animationData, listeners are dropped first and the exit runs through
     * preProcessExitAnimatonData. A visible keyboard is hidden, and the exit waits two 200 ms
     * posts. Without animationData, the panel slides out to the bottom.
     */
    @Override
    public void finish() {

        if(animationData != null) {
            unRegisterListners();
            if(isKeyboardVisible) {
                hideKeyboard();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        while (isKeyboardVisible) {
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                preProcessExitAnimatonData(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This is cleared before super.finish() so the close is
                                        // not animated a second time.
                                        shouldAnimateClosing = false;
                                        if(commentBox != null) {
                                            commentBox.cancelEditConversation(null);
                                        }
                                        dismissTooltip();
                                        DetailFragment.super.finish();
                                    }
                                });
                            }
                        }, 200);
                    }
                }, 200);
            } else {
                preProcessExitAnimatonData(new Runnable() {
                    @Override
                    public void run() {
                        shouldAnimateClosing = false;
                        if(commentBox != null) {
                            commentBox.cancelEditConversation(null);
                        }
                        dismissTooltip();
                        DetailFragment.super.finish();
                    }
                });
            }

        } else {
            hideKeyboard();
            Runnable performClosingAnimation = new Runnable() {
                @Override
                public void run() {
                    animateCloseToBottom();
                }
            };

            // An open hanging comment is collapsed first, and the slide-out runs as its completion
            // callback.
            if(commentBinderCustomHangingContianer != null && commentBinderCustomHangingContianer.getVisibility() == View.VISIBLE) {
                showHangingComment(false, performClosingAnimation);
                snippetConversation = null;
            } else {
                performClosingAnimation.run();
            }
        }
    }

    /**
     * Snippet state is cleared before the hanging comment collapses. A position of -1 leaves the
     * list selection unchanged.
     */
    private void cancelPlayback(Conversation conversation, int position, Runnable performClosingAnimation) {
        snippetConversation = null;
        snippetConversationId = null;
        showHangingComment(false, performClosingAnimation);
        if(position != -1) {
            detailListView.setSelection(position);
        }
        detailAdapter.cancellNoteSnippet();
    }

    /**
     * super.finish() runs only when the slide-out ends, so the fragment stays until the panel is
     * off-screen.
     */
    private void animateCloseToBottom() {

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        mLayout.startAnimation(anim);

        // The backdrop fades from the modal tint to fully transparent alongside the slide.
        UIUtils.runEnterAnimationBackAlpha(mMainLayout,getResources().getColor(R.color.transparent_modal_view_bg),getResources().getColor(R.color.full_transparent_modal_view_bg));
        dismissCommentBoxDown(new Runnable() {
            @Override
            public void run() {

            }
        });
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                //remove tool tips from view
                detailAdapter.removeToolTip();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                //do real close out
                if(commentBox != null) {
                    commentBox.cancelEditConversation(null);
                }

                dismissTooltip();

                DetailFragment.super.finish();
            }
        });
    }
}

package com.synodor.android.ui;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.DetailAdapter;
import com.synodor.android.ui.binders.MultiScrollListener;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.LikeCommentStrip;
import com.synodor.android.ui.widget.ListView;
import com.synodor.android.ui.widget.SlideToDismissPanelLayout;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.view.SimpleDraweeView;

public class DetailFragment extends ConvoBaseFragment
        implements FeedManagerListener, UserManagerCallback, GroupManagerListener, ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener {
    public static String conversationToDelete = "";
    public DetailFragment.AnimationData animationData;
    View lockTooltipLayout;
    SimpleDraweeView lockUserDp;
    TextView lockMessage;
    View lockCancel;
    protected ListView detailListView;
    FeedItemFile pendingMediaFile;
    private String commentSnippetConversationId;
    private String commentText;
    private ImageButton backButton;
    private ImageView lockView;
    private RecyclerView.OnItemTouchListener recyclerviewTouchlistner;
    private ConvoLinkMovementMethod convoLinkMovementMethod;
    Context context;
    Resources res;
    protected Activity parentActivity;
    private View rootView;
    protected CommentBox commentBox;
    DetailResponse detailResponse;
    private String resourceType;
    private ConvoFile annotationOnFile;
    private View deletedView;
    private String pendingSubResourceId;
    private TextView title;
    private boolean scrollToComments = false;
    private ImageView tooltipimg;

    int initialColor = 0;
    int finalColor = 1;
    private View topBar;
    private View bottomContainer;
    private MultiScrollListener scrolls;
    private ProgressBar titleProgressBar;
    View view = null;
    boolean feedItemIsEmptyShell = false;
    protected String contextFileId = "";
    protected String contextCommentId = "";
    private boolean openLikes = false;
    private String conversationToHighlight = null;
    private String commentToScroll = null;
    private boolean commentsOnly = false;
    private String replyCommentLink = null;
    private ConvoLinkMovementMethodListener convoLinkMovementMethodListener;
    private boolean isReplyFromNotification = false;
    private boolean isReplying = false;
    private boolean hasAnimated = false;
    private boolean shouldAnimateClosing = true;
    protected String resourceId = "";
    private File markupFile;
    private int fromTop = 0;
    private int fromBottom = 0;
    private PopupWindow popupWindow;
    FeedItem feedItem = null;
    private int contentHeight = 0;
    private boolean isKeyboardVisible = false;
    Toast tooltipMessageToast = null;
    private boolean isNoteSnippetTooltipAllowed = true;
    int repositionTries = 3;
    private int emailType = 0;
    private String selectedText = "";
    private boolean isPopUpShow = false;
    OnclickReplyOptionListener onclickReplyOptionListener;
    boolean isEditingComment = false;
    String conversationID = "";
    boolean isEmailReply = false;
    private CommentBox.Listener commentBoxListener = null;
    private boolean animationEnded = false;
    boolean lockAcquired = false;
    boolean noteResponseRetrieved = false;
    int count = 0;
    private boolean isFromCommentPanel = false;
    private Conversation editingConversation = null;
    private Conversation snippetConversation = null;
    private String tooltipDisplayPreInfo = null;
    private CommentSnippetListener snippetListener = new CommentSnippetListener() {

        @Override
        public void onTextSelectedForNoteSnippet(SnippetData data, Conversation conversation) {
            if (null != commentBox) {
                // A snippet taken from a comment also turns the new comment into a reply to that
                // comment's author and highlights the source comment.
                if (null != data && ((SnippetText) data.getData()).isFromComments()) {
                    detailAdapter.setHighlightColorForCommentSnippet(conversation, data);
                    commentBox.setReplyData(conversation.getCitemUid(), conversation.getFromUser());
                    isReplying = true;
                }

                // Posted so the snippet and focus are applied after the current UI pass, once the
                // reply state set above is in place.
                commentBox.post(new Runnable() {
                    @Override
                    public void run() {
                        commentBox.setSnippetData(data);
                        commentBox.setFocus();
                    }
                });

                UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
                    @Override
                    public void run() {
                        detailAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    };
    private boolean prevCanComment = true;
    boolean openEditViewAfterDetailsLoaded = false;
    private boolean areResponseConversationPropertiesReset = false;
    private Runnable unhighlightRunnable = new Runnable() {
        @Override
        public void run() {
            // This can run after the adapter is gone, so it does nothing in that case. Otherwise
            // it clears both the flag and the id so no row stays highlighted.
            if (detailAdapter != null) {
                detailAdapter.setHighLightFlag(false);
                detailAdapter.setHighLightConversationId("");
                detailAdapter.notifyDataSetChanged();
            }
        }
    };
    protected DetailAdapter detailAdapter;
    private LikeCommentStrip likeCommentStrip;
    private View.OnClickListener likeClickListener;
    private View.OnClickListener dateClickListener;
    private CommentBinderCustom commentBinderCustomHanging;
    private View commentBinderCustomHangingContianer;
    private FrameLayout giphyViewContainer;
    private boolean feedItemDetailLoaded = false;
    private boolean feedItemConversationsLoaded = false;
    private String threadId = null;
    private CommentBinderCustom.CommentActionListener commentActionListener = null;
    private UIUpdatedCallBack uiUpdatedCallBack = null;
    private Boolean showHidePostNotSharedViewPrevious = null;
    FeedItemFile finalFile = null;
    private SlideToDismissPanelLayout mLayout;
    private String snippetConversationId;
    private String snippetConversationIdPending;
    private RTCommunicationManager rtCommunicationManager;
    EmailIntegrationManager emailIntegrationManager;
    SnippetData snippetPdfData;
    private View customView;
    ProgressBar progress;
    private View viewOnlyTooltipContainer;
    View textSnippetTooltipContainer;
    View textSnippetTooltipContainerInner;
    TextView textSnippetTooltipArrowHead;
    private RelativeLayout mMainLayout;
    private View.OnClickListener commentClickListener;
    private View.OnClickListener moreOptionsClickListener;
    private View.OnClickListener commentsClickListener;
    private View.OnClickListener likesClickListener;
    private View.OnClickListener viewAllCommentsClickListener;
    protected View.OnClickListener loadMoreCommentsClickListener;
    private RelativeLayout dragLayout;
    private RelativeLayout mDetailContentLayout;
    private RelativeLayout cardLayout;
    private ConnectivityStatusStrip connectivityStatusStrip;
    private ConvoLinkMovementMethod convoLinkMovementMethodInternal;
    private boolean showAllAddresses;
    private int mTargetTop;
    private int mTargetBottom;

    private static final String LOG_TAG = "DetailFragment";
    /**
     * Static, so it is shared by all instances and holds whatever the most recently created view
     * received as saved state.
     */
    public static Bundle bundle;

    private static final int ANIM_DURATION = 350;
    private static final int ANIM_DURATION_CLOSE = 400;

    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final AccelerateInterpolator sAccelerater = new AccelerateInterpolator();

    private static final int KEYBOARD_HIEGHT = 100;

    private static final int ANIM_DURATION_TOP_BOTTOM_BAR = 300;

    private static final int DIFFERENCE_OF_HEIGHT_WEBVIEW = 30;

    private static final int LISTVIEW_DEVIDER_HEIGHT = 24;

    private static Paint paint;

    static float sAnimatorScale = 1;
    private static int tooltipTextViewWidth;

    private static int tooltipTextViewPadding;

    private static Rect bounds;

    public DetailFragment() {
        super();
        // Marks this fragment as shown over the screen beneath it rather than replacing it.
        setOverlay(true);
    }

    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    private boolean isPostStarted;

    public boolean isPostStarted() {
        return isPostStarted;
    }

    public void setPostStarted(boolean postStarted) {
        isPostStarted = postStarted;
    }

    public void setOnclickReplyOptionListener(OnclickReplyOptionListener listener) {
        this.onclickReplyOptionListener = listener;
    }

    /**
     * Per-channel linear mix: ratio 0 gives color1 and 1 gives color2. For example, red 200 and 0
     * at ratio 0.25 give 150. Fractions are truncated, and the result is always fully opaque
     * because Color.rgb drops the inputs' alpha.
     */
    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public interface UIUpdatedCallBack {
        public void uiUpdated();
    }

    public void setEmailReply(boolean emailReply) {
        isEmailReply = emailReply;

    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    String link;

    public void setLink(String link) {
        this.link = link;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.detail_fragment, container, false);
        emailIntegrationManager = EmailIntegrationManager.getInstance(getActivity(), this);
        emailIntegrationManager.setOnClickReplyEmail(this);
        hideKeyboard();
        bundle = savedInstanceState;
        final View activityRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    activityRootView.getRootView().getHeight();
                    activityRootView.getHeight();
                    UnitConversionUtils.dipToPixels(context, KEYBOARD_HIEGHT);
                });
        initUiWidgetsAndListeners(rootView);
        detailAdapter.setCommentActionListener(commentActionListener);
        detailAdapter.setCallback((commentBoxHeight, action) -> {

            if (action == 0 || action == 1) {
                // Negative offset so that list row 1 ends up above the comment box. For example, a
                // 300px box and a 120px hanging comment give -180.
                int scrollto = -commentBoxHeight + commentBinderCustomHanging.getMeasuredHeight();
                // Action 0 jumps to row 1 first so the smooth scroll starts close to its target.
                // Action 1 scrolls smoothly from wherever the list is.
                if (action == 0) {
                    detailListView.post(() -> detailListView.setSelection(1));
                }
                // The longer wait while the keyboard is up leaves time for the resize to settle,
                // so the offset is applied to the final list height.
                detailListView.postDelayed(() -> detailListView.smoothScrollToPositionFromTop(1, scrollto, 200), SoftKeyboard.isKeyboardShown() ? 500 : 200);

            } else if (action == 2 || action == 3) {
                if (isNoteSnippetTooltipAllowed()) {
                    textSnippetTooltipContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tooltip may still be GONE and unmeasured, so it is measured with
                            // UNSPECIFIED specs to get its natural height before positioning.
                            textSnippetTooltipContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            int tipheight = textSnippetTooltipContainer.getMeasuredHeight();
                            int yOffset = 0;

                            if (action == 3) {
                                Layout layout = commentBinderCustomHanging.commentTextView.getLayout();
                                SnippetText snippetText = commentBinderCustomHanging.getConversation().getSnippetText();
                                if (snippetText != null) {
                                    String selectedText1 = snippetText.getSelectedText();
                                    int start = commentBinderCustomHanging.commentTextView.getText().toString().indexOf(selectedText1);
                                    int line1 = layout.getLineForOffset(start);
                                    int y1 = layout.getLineTop(line1);

                                    // yOffset is still 0 here, so this works out to -tipheight +
                                    // y1 + 3: the tooltip sits just above the line holding the
                                    // snippet. For example, a 60px tooltip over a line whose top
                                    // is at 40px gives -17.
                                    yOffset = -tipheight - (yOffset - y1) + 3;
                                }
                            }
                            // A computed offset of exactly 0 counts as "not set", so action 2, a
                            // missing snippet, or a result that happens to be 0 all place the
                            // tooltip one full hanging-comment height above.
                            if (yOffset == 0) {
                                yOffset = -commentBinderCustomHanging.getHeight();
                            }


                            // Copied into a final local because the inner Runnable can only
                            // capture effectively final values.
                            int finalYOffset = yOffset;
                            textSnippetTooltipContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    textSnippetTooltipContainer.setTranslationY(finalYOffset);

                                    textSnippetTooltipContainer.setAlpha(0.0f);
                                    textSnippetTooltipContainer.setVisibility(View.VISIBLE);
                                    // Fades in over 200ms. When that ends, it waits 3s, fades out
                                    // over 200ms and is set to GONE so it stops taking layout
                                    // space and touches.
                                    textSnippetTooltipContainer.animate()
                                            .alpha(1.0f)
                                            .setDuration(200)
                                            .setInterpolator(new FastOutLinearInInterpolator())
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);

                                                    textSnippetTooltipContainer.animate().alpha(0f).setDuration(200)
                                                            .setStartDelay(3000)
                                                            .setInterpolator(new FastOutSlowInInterpolator())
                                                            .setListener(new AnimatorListenerAdapter() {
                                                                @Override
                                                                public void onAnimationEnd(Animator animation) {
                                                                    super.onAnimationEnd(animation);
                                                                    textSnippetTooltipContainer.setVisibility(View.GONE);
                                                                }
                                                            });
                                                }
                                            });

                                }
                            });
                        }
                    });
                }


            }
        });
        context = getActivity();
        // The keyboard is requested only when it is not already up, so re-focusing does not
        // trigger a second show request.
        commentBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                handleFocusOnCommentBox();
                if (!SoftKeyboard.isKeyboardShown()) {
                    SoftKeyboard.showKeyBoardWithTouch(context, commentBox.textView, 100);
                }
            }
        });

        commentBox.setOnTextViewClickListner(v -> disableScrollToBottom());
        // Returns false so the touch still reaches the text field's own handling (cursor
        // placement, selection).
        commentBox.setTextFieldTouchListener((v, event) -> {
            disableScrollToBottom();
            return false;
        });
        FeedStatus();

        giphyViewContainer = (FrameLayout) rootView.findViewById(R.id.giphy_view_container);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        initialColor = getResources().getColor(R.color.transparent_modal_view_bg);
        finalColor = getResources().getColor(R.color.full_transparent_modal_view_bg);

        convoLinkMovementMethodInternal = new ConvoLinkMovementMethod(context, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView widget, String url) {
                // "MORE" is a marker link, not a real URL. It expands the full address list and
                // rebuilds the header instead of being forwarded.
                if (url.equals("MORE")) {
                    showAllAddresses = true;
                    populateHeaderView(rootView);
                    return;
                }

                if (convoLinkMovementMethod != null) {
                    convoLinkMovementMethod.handleLink(url);
                }
            }
        });
        topBar = rootView.findViewById(R.id.top_bar);
        initDetailViewCallBacks(rootView);
        // The enter animation runs only on a fresh creation (no saved state) and only when the
        // opener supplied animation data.
        if (bundle == null && animationData != null) {
            mLayout.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the animation starts exactly once. Running it from
                            // pre-draw means the views are already measured but nothing has been
                            // shown yet. Returning true lets that frame draw.
                            mLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            runEnterAnimation();
                            return true;
                        }
                    });

        }

        likeCommentStrip = (LikeCommentStrip) rootView.findViewById(R.id.like_comment_strip);
        likeCommentStrip.showBottomSeparator(false);

        customView = LayoutInflater.from(context).inflate(R.layout.tool_tip_for_edit_lock, null);

        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key input, including back, while it is open.
        popupWindow.setFocusable(true);
        lockTooltipLayout = customView.findViewById(R.id.lock_pop_up);
        lockUserDp = (SimpleDraweeView) customView.findViewById(R.id.lock_user_dp);
        lockMessage = (TextView) customView.findViewById(R.id.lock_message);
        lockCancel = customView.findViewById(R.id.lock_cancel);
        tooltipimg = (ImageView) customView.findViewById(R.id.tooltipimg);
        if (null != snippetPdfData)
            commentBox.setSnippetData(snippetPdfData);

        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
        // Acknowledge posts are liked automatically when someone other than the creator opens them
        if (null != feedItem && feedItem.getLikeInfo() != null
                && !feedItem.getLikeInfo().likedByMe
                && null != userManager.getThisUser().getUserId()
                && !feedItem.getCreatedBy().equals(userManager.getThisUser().getUserId())
                && feedItem.getData().getIs_acknowledge_post()) {
            ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().toggleLikePost(feedItem);
        }
        if (null != feedItem && feedItem.getData().getIs_acknowledge_post()) {
            updateLikeCommentStrip(true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Acknowledge posts get the strip update as soon as a cached detail exists, whether or not
        // this is a detail view.
        DetailResponse item = ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(resourceId);
        if (item != null && item.getItem() != null) {
            if (item.getItem().getIs_acknowledge_post()) {
                updateLikeCommentStrip(true);
            }
        }
        if (isDetailView()) {
            likeCommentStrip.setClickListeners(likeClickListener, commentClickListener, moreOptionsClickListener);
            updateLikeCommentStrip();
        } else {
            likeCommentStrip.setVisibility(View.GONE);
        }
        updatePermissionsUi();
        // Puts the text chosen before the view existed into the comment box.
        commentBox.setText(selectedText);
    }

    private void updateLikeCommentStrip() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        if (detailResponse != null) {
            if (user != null) {
                likeCommentStrip.isLiked(detailResponse.getLikeByMe(user.getUserId()));
            }

            // Items from an email origin always get an "Email: " prefix, whatever their title
            // holds.
            if (EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin())) {
                setEmailTitleText(detailResponse, detailResponse.getItem().getTitle());
            } else {
                // An item with an empty title falls back to the base feed item's title. If there
                // is no base item, the title view keeps its current text.
                if ((detailResponse.getItem()!=null) && (detailResponse.getItem().getTitle().equals(""))) {
                    if(detailResponse.getBaseFeedItem()!=null){
                        title.setText(HtmlParserUtil.htmlToTextTitle(detailResponse.getBaseFeedItem().getTitle(), false));
                    }
                } else {
                    title.setText(HtmlParserUtil.htmlToTextTitle(detailResponse.getItem().getTitle(), false));
                }
            }
            // The comment control follows the item's current permission every time the strip is
            // refreshed.
            likeCommentStrip.updateCommentVisibility(detailResponse.getItem().canComment(true));
        }
    }

    private void setEmailTitleText(DetailResponse detailResponse, String title) {
        // A showTitle of "0" hides the subject and shows "(No Subject)" instead. A missing
        // showTitle shows the subject.
        if (detailResponse.getItem().getShowTitle() != null && detailResponse.getItem().getShowTitle().equals("0")) {
            this.title.setText("Email: (No Subject)");
        } else {
            this.title.setText("Email: " + title);
        }
    }

    private void updateLikeCommentStrip(boolean canPost) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        // The result is not used; visibility here depends only on canPost and the item's comment
        // permission.
        ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        if (detailResponse != null) {
            likeCommentStrip.updateLikeVisibility(canPost, detailResponse.getItem().canComment(true));
        }
    }

    public CommentBox.Listener getCommentBoxListener() {
        // Created once on first request and reused, so every caller shares the same listener
        // instance.
        if (commentBoxListener == null)

        {
            commentBoxListener = new CommentBox.Listener() {
                @Override
                public void snippetCancelled() {
                    detailAdapter.removeHighlight();
                    detailAdapter.removeCommentSnippet();
                    DetailResponse item = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
                    if (item != null) {
                        // Comment permission is restored only when no comment is being edited, so
                        // cancelling a snippet mid-edit leaves the edit mode's input state
                        // untouched.
                        if (editingConversation == null) {
                            detailAdapter.caComment(item.getItem().canComment(true));
                        }

                    }

                    // Every listener path clears isEditingComment, so cancelling, publishing or
                    // dropping a snippet always leaves edit mode.
                    isEditingComment = false;
                }

                @Override
                public void publishedEditedComment(Conversation pendingConversation) {
                    updateEditConversation(pendingConversation);
                    isEditingComment = false;
                }

                @Override
                public void cancelledEditComment(Conversation conversation) {
                    DetailResponse item = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
                    if (item != null) {
                        detailAdapter.caComment(item.getItem().canComment(true));
                    }
                    updateEditConversation(conversation);
                    isEditingComment = false;
                }

                public void updateEditConversation(Conversation conversation) {
                    // Only acts on conversations that belong to this resource; the blur and the
                    // pending edit are left alone for any other resource.
                    if (conversation.getResourceId().equals(resourceId)) {
                        DetailResponse itemDetail = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
                        if (itemDetail != null) {
                            itemDetail.cancelEditComment(conversation.getCitemUid());
                        }
                        conversation.setBlurred(false);
                        detailAdapter.notifyDataSetChanged();
                    }
                    isEditingComment = false;

                }
            };
        }
        return commentBoxListener;
    }

}

/*
 * Hosts the detail screen for one resource: the item content and its comments in one list driven
 * by DetailAdapter, a hanging comment pinned above the list for snippet playback, a comment box,
 * and a slide-to-dismiss panel around them. onCreateView builds the widgets and listeners through
 * initUiWidgetsAndListeners. An opening animation then runs, either a ValueAnimator that grows the
 * card from the tapped view's position or the fragment transition, and its end registers manager
 * listeners and, when a feed item is set, asks the feed manager to load the item. Results arrive
 * in onFeedItemDetailLoaded and onFeedItemConversationDetailLoaded, in either order. The two share
 * flags such as feedItemDetailLoaded, conversationToHighlight and snippetConversationId, so
 * scrolling, highlighting and snippet playback happen on whichever callback comes last. Editing
 * the post needs a real-time lock, and the editor opens only once lockAcquired,
 * noteResponseRetrieved and openEditViewAfterDetailsLoaded all hold.
 */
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
import com.synodor.android.callback.FeedStatus;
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
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import com.synodor.android.ConvoMain;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.UserUtils;
import com.synodor.rtc.delegate.RTCommunicationManagerEventListener;
import com.synodor.rtc.model.Lock;
import com.facebook.drawee.drawable.ScalingUtils;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import com.synodor.android.ui.widget.EnterExitAnimation;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import com.synodor.android.Callback;
import com.synodor.android.managers.FeedItemMoreOptionsDialog;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UrlUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import java.util.List;
import org.jsoup.helper.StringUtil;
import android.view.animation.TranslateAnimation;
import com.synodor.android.ui.widget.OnSwipeTouchListener;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.util.FeedDisplayUtils;
import java.util.ArrayList;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.synodor.android.model.resource.link.LinkItemDetail;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.CustomTextUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import android.content.DialogInterface;
import androidx.fragment.app.Fragment;
import com.synodor.android.model.comments.ConversationThreadData;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.ui.gallery.GalleryFragment;
import java.util.Iterator;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import com.synodor.android.model.file.Files;
import com.welrelor.notification.StatusBarNotification;
import org.jivesoftware.smack.util.StringUtils;
import androidx.appcompat.app.AlertDialog;
import com.synodor.android.emailIntegtration.model.EmailOptionDataModel;
import com.synodor.android.emailIntegtration.model.EmailOptionsRequestModel;
import com.synodor.android.emailIntegtration.model.ResendEmailRequestModel;
import com.synodor.android.emailIntegtration.model.ResendOptionDataModel;
import com.synodor.android.listeners.NoteManagerCallback;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.Contact;
import java.util.Map;

/*Detail fragment is used to show feed items 
 * details*/
/**
 * Detail screen for one resource, shown inside a slide-to-dismiss panel. It animates its card open
 * and closed and reacts to feed, group and user events for that resource only.
 *
 * A fragment that shows one item's header, conversation list and comment box. It reacts to feed,
 * user and group manager callbacks and to link, email and reward touches.
 *
 * Detail screen for one feed item: the item content, its comment list and a comment box. The
 * fragment listens to feed, user, group, link, email and reward callbacks, and the two "loaded"
 * callbacks may arrive in either order.
 *
 * Detail screen for one resource, identified by resourceId. Of the many listener callbacks, only
 * connectivity changes, group updates and group readiness act here; the rest are empty.
 */
public class DetailFragment extends ConvoBaseFragment
        implements FeedManagerListener, UserManagerCallback, GroupManagerListener, ConvoLinkMovementMethodListener, DetailAdapterStateListner, OnClickReplyEmail, OnEmailActionListener, RewardsBadgeView.OnRewardTouchListener, FeedStatus {
    public static String conversationToDelete = "";
    /**
     * Set by the caller through setAnimationData before the view is built. When it is non-null and
     * there is no saved state, onCreateView runs the card enter animation from the position it
     * records, and finish runs the matching exit animation instead of sliding the panel to the
     * bottom.
     */
    public DetailFragment.AnimationData animationData;
    /**
     * Views of the edit-lock popup, found in the tool_tip_for_edit_lock layout in onCreateView;
     * resourceLocked fills in the lock holder's picture and name, and lockCancel dismisses the
     * popup.
     */
    View lockTooltipLayout;
    SimpleDraweeView lockUserDp;
    TextView lockMessage;
    View lockCancel;
    /**
     * Holds the item's header rows followed by its comments. Adapter positions below
     * detailAdapter.getTopViewsCount() belong to the item, so a comment's list row is its
     * conversation index plus that count.
     */
    protected ListView detailListView;
    FeedItemFile pendingMediaFile;
    /**
     * When it is set before the fragment transition ends, onCreateAnimation opens the thread for
     * this conversation as soon as the transition finishes.
     */
    private String commentSnippetConversationId;
    /**
     * Text written into the comment box by handleReplyCommentLink, but only when the box was
     * empty; it is cleared together with replyCommentLink once the link is handled.
     */
    private String commentText;
    private ImageButton backButton;
    private ImageView lockView;
    /**
     * Given to the adapter for its nested RecyclerViews. It locks the slide drawer for ACTION_MOVE
     * and unlocks it for any other action, and it never consumes the event.
     */
    private RecyclerView.OnItemTouchListener recyclerviewTouchlistner;
    /**
     * Link handler for the item text and the deleted-post message. FILTER:USER:<id> and
     * FILTER:GROUP:<id> links apply a feed filter, GO_BACK links run onBackPressed, and any other
     * link goes to UrlUtils.handleLink.
     */
    private ConvoLinkMovementMethod convoLinkMovementMethod;
    Context context;
    Resources res;
    protected Activity parentActivity;
    private View rootView;
    protected CommentBox commentBox;
    /**
     * Refreshed from the feed manager when the fragment transition ends and handed to the email
     * reply view. Most other methods look the detail up again by resourceId rather than read this
     * field.
     */
    DetailResponse detailResponse;
    /**
     * Forms the key of the real-time manager together with resourceId, as resourceType + "_" +
     * resourceId; for example, type "note" and id "42" give "note_42". It also decides whether the
     * more-options menu offers editing.
     */
    private String resourceType;
    /**
     * The file that the new comment annotates. When it is null, getNotePostCommentData(true)
     * clears the file fields. When it is set, updatePostCommentDataForContext starts from it and
     * takes contextCommentId from its conversation uid.
     */
    private ConvoFile annotationOnFile;
    /**
     * Placeholder shown in place of the comment area when the post is deleted or not accessible.
     * It is also the view the five-second unhighlight timer is posted on and removed from.
     */
    private View deletedView;
    /**
     * Id of a file waiting to be opened. openSubResource sets it when the file is not yet in the
     * loaded data, the two load callbacks retry it, and it is cleared once a player or gallery
     * opens.
     */
    private String pendingSubResourceId;
    private TextView title;
    /**
     * Asks for a scroll to the first comment row once both the detail and its conversations have
     * loaded. It is reset to false when it is used.
     */
    private boolean scrollToComments = false;
    private ImageView tooltipimg;

    /**
     * Replaced in onCreateView by the transparent_modal_view_bg and full_transparent_modal_view_bg
     * colours. The panel-slide and transition listeners blend between these two values.
     */
    int initialColor = 0;
    int finalColor = 1;
    private View topBar;
    private View bottomContainer;
    /**
     * Fans list scroll events out to several listeners: the panel's own scroll listener, the
     * thumbnail prefetcher, and one-shot listeners added by smoothScrollToPositionFromTop.
     */
    private MultiScrollListener scrolls;
    private ProgressBar titleProgressBar;
    View view = null;
    /**
     * When true, the item is loaded with loadDetailItem(feedItem, true, false, false) after the
     * opening animation, instead of the normal load call used on each path.
     */
    boolean feedItemIsEmptyShell = false;
    /**
     * File and comment that the next comment is attached to. A non-empty contextFileId makes
     * getNotePostCommentData fill in the file fields, and a non-empty contextCommentId makes it
     * reuse the comment box's own PostCommentData instead of a new one.
     */
    protected String contextFileId = "";
    protected String contextCommentId = "";
    /**
     * Opens the likes drawer once the detail loads, unless a conversation is waiting to be
     * highlighted; openLikesDrawer resets it.
     */
    private boolean openLikes = false;
    /**
     * Comment id to scroll to and highlight once it is among the loaded conversations; null or
     * empty means none. It is cleared after a highlight under the conditions in
     * scrollAndHighlightSelectedConversation, when the comment turns out to be deleted, or when a
     * comment is being published.
     */
    private String conversationToHighlight = null;
    /**
     * Copy of the highlight target that is kept after conversationToHighlight is cleared, so the
     * exit animation can still find that comment's row.
     */
    private String commentToScroll = null;
    private boolean commentsOnly = false;
    /**
     * Either "comment", which focuses the box, or a link that starts with "reply", which starts a
     * reply. It is handled after the open animation or in onResume.
     */
    private String replyCommentLink = null;
    /**
     * Outer listener that receives like links, count links and the external links this fragment
     * does not handle itself; it must be set before such a link is tapped.
     */
    private ConvoLinkMovementMethodListener convoLinkMovementMethodListener;
    /**
     * While true, loadConversationsTillConversationId keeps requesting pages even when the detail
     * reports no more comments. It is cleared after a reply link has been handled.
     */
    private boolean isReplyFromNotification = false;
	/**
	 * Reply mode of the comment box; reset on back when the comment box is empty.
	 *
	 * Passed through when post-comment data is built on each refresh.
	 */
    private boolean isReplying = false;
    /**
     * True once the card animation or the transition has ended, or after dontAnimate. onResume
     * waits for it before it handles a pending reply link.
     */
    private boolean hasAnimated = false;
    /**
     * Returned by shouldAnimateClosing. It is set false just before each call to the base finish
     * that follows this fragment's own close animation.
     */
    private boolean shouldAnimateClosing = true;
	// id of post
    /**
     * Empty by default, so the equals checks below never compare against null on this side.
     *
     * Starts empty rather than null, so the null checks on it pass before it is assigned.
     */
    protected String resourceId = "";
    private File markupFile;
    //animation up views
    private int fromTop = 0;
    /**
     * fromTop and fromBottom are the screen top and bottom the card grows from when opening and
     * returns to when closing. runEnterAnimation derives them from animationData, and
     * preProcessExitAnimatonData may move them before the exit animation runs.
     */
    private int fromBottom = 0;
    /**
     * Edit-lock popup shown under lockView. It is dismissed by its cancel view, when the lock is
     * released, and before it is refilled for a new lock holder.
     */
    private PopupWindow popupWindow;
	// item rendered.
    FeedItem feedItem = null;
    /**
     * Content height in device pixels that the dummy WebView reports through
     * JavaScriptInterface.resize. It is held back from the adapter while auto-scroll is on, and
     * disableScrollToBottom applies it later.
     */
    private int contentHeight = 0;
    private boolean isKeyboardVisible = false;
    /**
     * Created on the first tap of the view-only info button and reused after that; dismissTooltip
     * cancels it.
     */
    Toast tooltipMessageToast = null;
    /**
     * Switch the caller sets for the note snippet tooltip. The method of the same name also
     * requires the list to sit at its very top and SnippetTooltipHandler to agree.
     */
    private boolean isNoteSnippetTooltipAllowed = true;
    /**
     * Attempts left for the re-select loop that runs after a smooth scroll goes idle; it is reset
     * to 3 each time.
     */
    int repositionTries = 3;
    /**
     * Passed to the email reply view as isEmailREWithBody when the fragment opens as an email
     * reply.
     */
    private int emailType = 0;
    /**
     * Put into the comment box in onViewCreated; it starts empty, so by default the box is
     * cleared.
     */
    private String selectedText = "";
    /**
     * Flipped on each tap of the post date and passed to the date tooltip popup, so taps alternate
     * between showing and hiding it.
     */
    private boolean isPopUpShow = false;
    OnclickReplyOptionListener onclickReplyOptionListener;
    /**
     * True while a comment is being edited in the box. While it is true, onPause leaves the
     * comment box running instead of pausing it.
     */
    boolean isEditingComment = false;
    /**
     * Id of the comment that was last opened for editing through the comment action listener.
     */
    String conversationID = "";
    /**
     * When true, the email reply view opens as soon as the fragment transition ends.
     */
    boolean isEmailReply = false;
    /**
     * Created once by getCommentBoxListener, so every attach to the comment box uses the same
     * instance.
     */
    private CommentBox.Listener commentBoxListener = null;
    /**
     * Set when either opening path ends. The thumbnail prefetch scroll listener does nothing
     * before then.
     */
    private boolean animationEnded = false;
    /**
     * These are two of the three conditions openEditMode needs. lockAcquired is set by a lock
     * result with status 1 and cleared by postAlreadyLockedAlert; noteResponseRetrieved is set
     * when a note detail is known.
     */
    boolean lockAcquired = false;
    boolean noteResponseRetrieved = false;
    int count = 0;
    private boolean isFromCommentPanel = false;
    /**
     * Comment currently being edited. While it is set, commenting in the list stays on only if the
     * comment has no comment image or has files.
     */
    private Conversation editingConversation = null;
    /**
     * Conversation whose snippet the hanging comment shows. It is cleared when playback is
     * cancelled, and playback is cancelled if this conversation disappears from the loaded data.
     */
    private Conversation snippetConversation = null;
    /**
     * First line of the view-only tooltip, "Locked by <name>", built by
     * computeTooltipDisplayPreInfo. It stays null while the item can be commented on or the user
     * who changed the permissions is unknown.
     */
    private String tooltipDisplayPreInfo = null;
    /**
     * Receives text picked for a note snippet. A snippet taken from a comment also highlights its
     * source comment and turns the box into a reply to that comment's author. The snippet is then
     * set and the box focused in a posted task, and the list is redrawn on the UI thread.
     */
    private CommentSnippetListener snippetListener = new CommentSnippetListener() {

        @Override
        public void onTextSelectedForNoteSnippet(SnippetData data, Conversation conversation) {
            if (null != commentBox) {
                // The payload is read as SnippetText, and only comment-sourced text snippets take
                // the reply path; any other snippet is just placed in the box.
                if (null != data && ((SnippetText) data.getData()).isFromComments()) {
                    detailAdapter.setHighlightColorForCommentSnippet(conversation, data);
                    commentBox.setReplyData(conversation.getCitemUid(), conversation.getFromUser());
                    isReplying = true;
                }

                // Posted to the comment box's message queue, so it runs after the current callback
                // has returned.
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
    /**
     * Set when the user picks Edit post or Edit draft, or through
     * setOpenEditViewAfterDetailsLoaded. openEditMode clears it once the editor opens, so each
     * request opens the editor once.
     */
    boolean openEditViewAfterDetailsLoaded = false;
    /**
     * Records whether the loading flags on the detail were cleared for the current conversation
     * load, inside the UI-thread task or right after posting it, so that they are cleared at least
     * once.
     */
    private boolean areResponseConversationPropertiesReset = false;
    /**
     * Clears the adapter's highlight flag and id and redraws. startTimerToUnhighlightComment posts
     * it five seconds after a highlight, and cancelUnhighlightTimer removes it.
     */
    private Runnable unhighlightRunnable = new Runnable() {
        @Override
        public void run() {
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
    /**
     * Comment view pinned above the list during snippet playback. Its comment_position tag holds
     * the list row to return to when playback ends, or -1 for none.
     */
    private CommentBinderCustom commentBinderCustomHanging;
    private View commentBinderCustomHangingContianer;
    private FrameLayout giphyViewContainer;
    /**
     * Record which of the two load callbacks has already arrived, so the second one to arrive can
     * scroll to a highlighted comment or to the comments section.
     */
    private boolean feedItemDetailLoaded = false;
    private boolean feedItemConversationsLoaded = false;
    /**
     * Conversation whose thread is open or waiting to open. It is kept while more pages load, and
     * onFeedItemConversationDetailLoaded retries showThread with it.
     */
    private String threadId = null;
    private CommentBinderCustom.CommentActionListener commentActionListener = null;
    /**
     * Called at the end of every UI refresh done by updateUi, on the UI thread.
     */
    private UIUpdatedCallBack uiUpdatedCallBack = null;
	/**
	 * when the post is not yet viewed and commenting is disabled, we should show a different set of elements
	 * */
    private Boolean showHidePostNotSharedViewPrevious = null;
    /**
     * File found by openSubResource, kept in a field so the task posted to the main looper can
     * read it.
     */
    FeedItemFile finalFile = null;
    private SlideToDismissPanelLayout mLayout;
	/**
	 * snippetConversationId names the comment whose note snippet is being shown.
	 * snippetConversationIdPending holds a snippet tap that arrived before the detail loaded, and
	 * onFeedItemDetailLoaded prefers it and plays it back.
	 */
	private String snippetConversationId = null;
	private String snippetConversationIdPending = null;
    /**
     * Real-time channel keyed by resourceType_resourceId that reports edit locks on this resource.
     * It connects after the card animation or on demand from the more-options menu, and onDestroy
     * disconnects it.
     */
    private RTCommunicationManager rtCommunicationManager;
    EmailIntegrationManager emailIntegrationManager;
    /**
     * Snippet passed in from the PDF view. onCreateView puts it into the comment box, and
     * getNotePostCommentData adds its text to every PostCommentData it builds.
     */
    SnippetData snippetPdfData;
    private View customView;
    ProgressBar progress;
    /**
     * Shown in place of the comment box when the user cannot comment; its info button shows who
     * locked the item and when.
     */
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
	/*loadMoreCommentsClickListener is invoked when a user taps 
	 * load more comments in the detail adapter*/
    protected View.OnClickListener loadMoreCommentsClickListener;
    private RelativeLayout dragLayout;
    private RelativeLayout mDetailContentLayout;
    private RelativeLayout cardLayout;
    private ConnectivityStatusStrip connectivityStatusStrip;
    /**
     * Link handler for the addressee line. A "MORE" link redraws the header with every addressee,
     * and any other link is passed to convoLinkMovementMethod.
     */
    private ConvoLinkMovementMethod convoLinkMovementMethodInternal;
    private boolean showAllAddresses;
    /**
     * Final top and bottom of dragLayout, read before the enter animation moves it. The exit
     * animation runs from these back to fromTop and fromBottom.
     */
    private int mTargetTop;
    private int mTargetBottom;

    private static final String LOG_TAG = "DetailFragment";
    /**
     * Static, so it is shared by all instances and holds whatever the most recently created view
     * received as saved state.
     *
     * Static, so it is shared by every instance and handed to each adapter this class creates.
     */
    public static Bundle bundle;

    private static final int ANIM_DURATION = 350;
    private static final int ANIM_DURATION_CLOSE = 400;

    /**
     * Shared interpolator used by the exit AnimatorSet and by the comment box slide-down.
     */
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final AccelerateInterpolator sAccelerater = new AccelerateInterpolator();

    private static final int KEYBOARD_HIEGHT = 100;

    private static final int ANIM_DURATION_TOP_BOTTOM_BAR = 300;

    private static final int DIFFERENCE_OF_HEIGHT_WEBVIEW = 30;

    private static final int LISTVIEW_DEVIDER_HEIGHT = 24;

    /**
     * Text-measuring state shared by all instances and set up lazily by linesCount on its first
     * call; a null bounds means it has not been set up yet.
     */
    private static Paint paint;

    static float sAnimatorScale = 1;
    private static int tooltipTextViewWidth;

    private static int tooltipTextViewPadding;

    private static Rect bounds;

    private boolean isPostStarted;

    String link;

    /**
     * Each instance is created as an overlay. The caller then supplies resourceId, feedItem and
     * the optional animation data through setters before the view is created.
     */
    public DetailFragment() {
        super();
        setOverlay(true);
    }

    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    public boolean isPostStarted() {
        return isPostStarted;
    }

    public void setPostStarted(boolean postStarted) {
        isPostStarted = postStarted;
    }

    public void setOnclickReplyOptionListener(OnclickReplyOptionListener listener) {
        this.onclickReplyOptionListener = listener;
    }

    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color2) * ratio) + (Color.red(color1) * inverseRatio);
        float g = (Color.green(color2) * ratio) + (Color.green(color1) * inverseRatio);
        float b = (Color.blue(color2) * ratio) + (Color.blue(color1) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Lets a caller learn that a UI refresh has just finished; updateUi calls it on the UI thread.
     */
    public interface UIUpdatedCallBack {
        public void uiUpdated();
    }

    public void setEmailReply(boolean emailReply) {
        isEmailReply = emailReply;

    }

    /**
     * Must be set before onCreateView. Every manager lookup, listener filter and lock key in this
     * class uses it.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Builds and wires the view in a fixed order: the email manager, then the widgets and adapter,
     * then the adapter callbacks, the comment box listeners, the link handlers, the panel
     * callbacks, the enter animation and the lock popup. The adapter calls right after
     * initUiWidgetsAndListeners rely on it having created detailAdapter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.detail_fragment, container, false);
        emailIntegrationManager = EmailIntegrationManager.getInstance(getActivity(), this);
        emailIntegrationManager.setOnClickReplyEmail(this);
        hideKeyboard();
        // Stores the saved state in the shared static field. The adapter created next receives it,
        // and a non-null value skips the card enter animation further down.
        bundle = savedInstanceState;
        final View activityRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    activityRootView.getRootView().getHeight();
                    activityRootView.getHeight();
                    UnitConversionUtils.dipToPixels(context, KEYBOARD_HIEGHT);
                });
        // Creates detailAdapter and every listener it needs; the calls below it depend on that.
        initUiWidgetsAndListeners(rootView);
        detailAdapter.setCommentActionListener(commentActionListener);
        // The adapter reports actions 0 and 1 to scroll content row 1 just above the comment box,
        // and actions 2 and 3 to show the note snippet tooltip.
        detailAdapter.setCallback((commentBoxHeight, action) -> {

            if (action == 0 || action == 1) {
                // The offset is negative, so row 1 ends above the list's top edge. For example, a
                // 300 px comment box and a 120 px hanging comment give -180, and row 1's top
                // settles 180 px above the list's top.
                int scrollto = -commentBoxHeight + commentBinderCustomHanging.getMeasuredHeight();
                if (action == 0) {
                    // Action 0 jumps to row 1 first, so the smooth scroll below starts close to
                    // its target.
                    detailListView.post(() -> detailListView.setSelection(1));
                }
                // Waits 500 ms instead of 200 ms while the soft keyboard is shown, then scrolls
                // over 200 ms.
                detailListView.postDelayed(() -> detailListView.smoothScrollToPositionFromTop(1, scrollto, 200), SoftKeyboard.isKeyboardShown() ? 500 : 200);

            } else if (action == 2 || action == 3) {
                if (isNoteSnippetTooltipAllowed()) {
                    textSnippetTooltipContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Measured with UNSPECIFIED specs so the tooltip's natural height is
                            // known before it is placed.
                            textSnippetTooltipContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            int tipheight = textSnippetTooltipContainer.getMeasuredHeight();
                            int yOffset = 0;

                            // Action 3 places the tooltip at the line of the hanging comment where
                            // the snippet text starts, using that line's top in the text layout.
                            if (action == 3) {
                                Layout layout = commentBinderCustomHanging.commentContenttxt.getLayout();
                                SnippetText snippetText = commentBinderCustomHanging.getConversation().getSnippetText();
                                if (snippetText != null) {
                                    String selectedText1 = snippetText.getText();
                                    int start = commentBinderCustomHanging.commentContenttxt.getText().toString().indexOf(selectedText1);
                                    int line1 = layout.getLineForOffset(start);
                                    int y1 = layout.getLineTop(line1);

                                    // yOffset is still 0 at this point, so this works out to
                                    // -tipheight + y1 + 3. For example, a 90 px tooltip and a line
                                    // top of 40 px give -47.
                                    yOffset = -tipheight - (yOffset - y1) + 3;
                                }
                            }
                            // Action 2, a snippet text that is missing, or a computed offset of
                            // exactly 0 lift the tooltip by the hanging comment's full height.
                            if (yOffset == 0) {
                                yOffset = -commentBinderCustomHanging.getHeight();
                            }


                            int finalYOffset = yOffset;
                            textSnippetTooltipContainer.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Fades in over 200 ms, stays for three seconds, fades out
                                    // over 200 ms and is then removed from layout.
                                    textSnippetTooltipContainer.setTranslationY(finalYOffset);

                                    textSnippetTooltipContainer.setAlpha(0.0f);
                                    textSnippetTooltipContainer.setVisibility(View.VISIBLE);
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
        // context is first assigned here, after initUiWidgetsAndListeners has run; anything in
        // that method that reads it before this point reads null.
        context = getActivity();
        // When the box gains focus, a subclass can react through handleFocusOnCommentBox, and the
        // keyboard is requested for the text field if it is not shown yet.
        commentBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                handleFocusOnCommentBox();
                if (!SoftKeyboard.isKeyboardShown()) {
                    SoftKeyboard.showKeyBoardWithTouch(context, commentBox.textView, 100);
                }
            }
        });

        // Any tap or touch in the text field stops the list from sticking to the bottom. The touch
        // listener returns false, so the field still handles the touch itself.
        commentBox.setOnTextViewClickListner(v -> disableScrollToBottom());
        commentBox.setTextFieldTouchListener((v, event) -> {
            disableScrollToBottom();
            return false;
        });
        // Registers a note manager callback that shows and hides the upload spinner for this item.
        FeedStatus();

        giphyViewContainer = rootView.findViewById(R.id.giphy_view_container);
        progress = rootView.findViewById(R.id.progress);
        // Read after initUiWidgetsAndListeners and used by the panel-slide and transition
        // listeners as the two ends of the background fade.
        initialColor = getResources().getColor(R.color.transparent_modal_view_bg);
        finalColor = getResources().getColor(R.color.full_transparent_modal_view_bg);

        convoLinkMovementMethodInternal = new ConvoLinkMovementMethod(context, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView widget, String url) {
                // The addressee line ends with a "MORE" link when names were cut off; tapping it
                // redraws the header with every addressee.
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
        // The card animation runs only on a fresh open that has a source position. The pre-draw
        // listener removes itself, so it fires once, after layout has given dragLayout and the
        // list their sizes.
        if (bundle == null && animationData != null) {
            mLayout.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            runEnterAnimation();
                            return true;
                        }
                    });

        }

        likeCommentStrip = rootView.findViewById(R.id.like_comment_strip);
        likeCommentStrip.showBottomSeparator(false);

        // Popup content for the edit lock, created once here and reused for every lock that is
        // reported.
        customView = LayoutInflater.from(context).inflate(R.layout.tool_tip_for_edit_lock, null);

        popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        lockTooltipLayout = customView.findViewById(R.id.lock_pop_up);
        lockUserDp = customView.findViewById(R.id.lock_user_dp);
        lockMessage = customView.findViewById(R.id.lock_message);
        lockCancel = customView.findViewById(R.id.lock_cancel);
        tooltipimg = customView.findViewById(R.id.tooltipimg);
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
        // Acknowledge posts pass canPost as true to the like strip, together with the item's
        // comment permission, whether or not the like was toggled above.
        if (null != feedItem && feedItem.getData().getIs_acknowledge_post()) {
            updateLikeCommentStrip(true);
        }
        return rootView;
    }

    /**
     * Runs after onCreateView. It refreshes the like strip from the cached detail, wires the
     * strip's buttons in detail view or hides the strip otherwise, applies permissions, and writes
     * selectedText into the box.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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
        commentBox.setText(selectedText);
    }

    /**
     * Refreshes the like state, the title and the comment button from the cached detail, and does
     * nothing until that detail exists.
     */
    private void updateLikeCommentStrip() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        if (detailResponse != null) {
            if (user != null) {
                likeCommentStrip.isLiked(detailResponse.getLikeByMe(user.getUserId()));
            }

            // Posts of email origin get an "Email:" title. Other posts use the item's title,
            // falling back to the base feed item's title when the item title is empty.
            if (EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin())) {
                setEmailTitleText(detailResponse, detailResponse.getItem().getTitle());
            } else {
                if ((detailResponse.getItem()!=null) && (detailResponse.getItem().getTitle().equals(""))) {
                    if(detailResponse.getBaseFeedItem()!=null){
                        title.setText(HtmlParserUtil.htmlToTextTitle(detailResponse.getBaseFeedItem().getTitle(), false));
                    }
                } else {
                    title.setText(HtmlParserUtil.htmlToTextTitle(detailResponse.getItem().getTitle(), false));
                }
            }
            likeCommentStrip.updateCommentVisibility(detailResponse.getItem().canComment(true));
        }
    }

    /**
     * A showTitle of "0" hides the subject, so the title reads "Email: (No Subject)". Any other
     * value, including null, shows the subject after "Email: ".
     */
    private void setEmailTitleText(DetailResponse detailResponse, String title) {
        if (detailResponse.getItem().getShowTitle() != null && detailResponse.getItem().getShowTitle().equals("0")) {
            this.title.setText("Email: (No Subject)");
        } else {
            this.title.setText("Email: " + title);
        }
    }

    /**
     * Passes canPost together with the item's comment permission to the like strip, and does
     * nothing until the detail is cached.
     */
    private void updateLikeCommentStrip(boolean canPost) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        if (detailResponse != null) {
            likeCommentStrip.updateLikeVisibility(canPost, detailResponse.getItem().canComment(true));
        }
    }

    /**
     * Returns one shared listener that undoes edit and snippet state when the box reports a
     * cancelled snippet, a published edit or a cancelled edit; each of these paths ends with
     * isEditingComment set to false.
     */
    public CommentBox.Listener getCommentBoxListener() {
        if (commentBoxListener == null)

        {
            commentBoxListener = new CommentBox.Listener() {
                @Override
                public void snippetCancelled() {
                    // Cancelling a snippet drops both the note highlight and the comment snippet,
                    // then restores commenting in the list unless an edit is still in progress.
                    detailAdapter.removeHighlight();
                    detailAdapter.removeCommentSnippet();
                    DetailResponse item = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
                    if (item != null) {
                        if (editingConversation == null) {
                            detailAdapter.caComment(item.getItem().canComment(true));
                        }

                    }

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

                // Acts only on comments of this resource. It ends the edit in the cached detail,
                // un-blurs the comment and redraws the list.
                public void updateEditConversation(Conversation conversation) {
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

    /**
     * Runs at the end of the card open animation. The adapter leaves its pre-animation state
     * before the reply link is handled, listeners are registered before the load is requested so
     * the load callbacks reach this fragment, and the real-time manager connects last.
     */
    public void onAnimationFinish()
    {
        animationEnded = true;
        initGiphyView();
        computeTooltipDisplayPreInfo();
        // Drops any hardware layer left on the root view now that the animation is over.
        if(getView() != null)
            getView().setLayerType(View.LAYER_TYPE_NONE, null);
        likeCommentStrip.animateLayoutChanges(true);
        detailAdapter.setIsBeforeAnimation(false);
        detailAdapter.setIsShowCommentsLoadingSpinner(false);
        detailAdapter.setInitFullCommentView(true);

        handleReplyCommentLink(true);

        hasAnimated = true;

        // When opened from a comment, the content is rendered into the dummy WebView so that its
        // height can be measured, but only if the item has complete text.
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
        // Unlike the transition path, a normal item is loaded from the server here, with the
        // cached detail passed along.
        if(feedItem != null) {
            if(feedItemIsEmptyShell) {
                // empty shell item: load it as a detail item instead of from the server
                feedManager.loadDetailItem(feedItem, true, false, false);
            }else{
                DetailResponse details = feedManager.getItemDetail(resourceId);
                feedManager.loadDetailFromServer(feedItem, true, details);
            }
        }
        detailAdapter.notifyDataSetChanged();

        if(commentBox != null) {
            commentBox.setListener(getCommentBoxListener());
        }

        initRTCommuncationManager();
    }

    /**
     * Opens the editor only when all three flags hold, so it can be called from both the lock
     * result and the detail load and act on whichever comes last. Email drafts open the email
     * editor; anything else is cast to NoteResponse, so the detail must be a note.
     */
    private void openEditMode(DetailResponse detailResponse) {
        if(lockAcquired && noteResponseRetrieved && openEditViewAfterDetailsLoaded){
            if(detailResponse.getItem() != null && detailResponse.getItem().getDraft() == 1 && EmailIntegrationEnum.isEmailReplyEnable(detailResponse.getItem().getOrigin())){
                ConvoMain.editEmailPost(detailResponse, rtCommunicationManager);
            }else{
                ConvoMain.openEditPostWithNoteResponse((NoteResponse) detailResponse, rtCommunicationManager, true);
            }
            openEditViewAfterDetailsLoaded = false;
        }
    }

    /**
     * Builds fresh comment data without file-annotation fields and opens the email view with
     * emailType as its mode.
     */
    final void openIntegrationReplyView(DetailResponse detailResponse , int isEmailREWithBody){
        ConvoMain.showIntegrationEmailFragment(detailResponse, getNotePostCommentData(false), isEmailREWithBody);
    }

    /**
     * Takes prepared comment data; onClickReplyEmail passes mode 1 for reply, 2 for reply all and
     * 3 for forward.
     */
    private void openIntegrationReplyView(DetailResponse detailResponse ,PostCommentData data, int isEmailREWithBody){
        ConvoMain.showIntegrationEmailFragment(detailResponse, data, isEmailREWithBody);
    }

    /**
     * Creates the real-time manager for this resource, shows the title spinner until it connects,
     * and attaches a listener whose lock callbacks post to rootView before they touch views.
     */
    private void initRTCommuncationManager(){
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(getContext());
        titleProgressBar.setVisibility(View.VISIBLE);
        rtCommunicationManager = factory.getRTCommunicationManager(resourceType + "_" +resourceId);
        rtCommunicationManager.addListener(new RTCommunicationManagerEventListener() {
            @Override
            public void connected() {
                titleProgressBar.setVisibility(View.GONE);

                // On connect, the current lock decides whether a requested edit may go ahead, and
                // a lock status of 30 hides the lock icon if it is showing.
                Lock lock = rtCommunicationManager.queryLock(resourceId);

                shouldOpenInEditMode(lock);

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

                rootView.post(() -> {
                    titleProgressBar.setVisibility(View.GONE);
                    // Status 1 sets lockAcquired. A note detail that is not deleted then counts as
                    // retrieved and may open the editor, while a missing detail shows the
                    // not-connected alert. Any other status shows who holds the lock.
                    if(lock.getStatus() == 1){
                        lockAcquired = true;
                        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
                        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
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
                rootView.post(() -> {
                    // Dismisses any open popup before refilling it for the new lock holder, or for
                    // "Unknown User" when the holder is not known.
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
                        // Once the popup content has laid out, the arrow image is shifted so that
                        // it points at the lock icon.
                        customView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                            int[] coordinates = new int[2];
                            tooltipimg.getLocationOnScreen(coordinates);
                            int tooltipimgPosition = coordinates[0];
                            int[] coordinates2 = new int[2];
                            lockView.getLocationOnScreen(coordinates2);
                            int lockPosition = coordinates2[0];
                            // Offset = lock x - arrow x + one fifth of the icon width - 25. For
                            // example, a lock at 900, an arrow at 860 and a 50 px icon give 40 +
                            // 10 - 25 = 25. The shift is skipped when the icon is under 5 px wide,
                            // because the fifth rounds to 0, or when the offset is 0.
                            int Firstoffset = ((lockPosition - tooltipimgPosition ) + (lockView.getWidth()/5) - 25);
                            if((tooltipimgPosition + (lockView.getWidth()/5)) != tooltipimgPosition&& Firstoffset != 0){
                                tooltipimg.setTranslationX(Firstoffset);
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
        if(titleProgressBar!=null && titleProgressBar.getVisibility()==View.VISIBLE) {
            titleProgressBar.setVisibility(View.GONE);
        }
        if(openEditViewAfterDetailsLoaded){
            // view will be open in edit mode after this,  when acquire lock result will be called.
            if(rtCommunicationManager.isConnected()){
                // Statuses 30 and 1 let this client request the lock. The result arrives later in
                // acquireLockResult, which opens the editor.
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
     * Pins the card to where the tapped feed view sat, as recorded in animationData, then animates
     * dragLayout's top and bottom to their laid-out positions.
     */
    private void runEnterAnimation() {
        mLayout.setPivotX(0);
        mLayout.setPivotY(0);
        final int[] listLocation = new int[2];
        detailListView.getLocationOnScreen(listLocation);

        hasAnimated = false;
        // The laid-out positions are read before setTop and setBottom move the view.
        mTargetTop = dragLayout.getTop();
        mTargetBottom = dragLayout.getBottom();

        if(animationData.getIsOpeningFromComment()) {
            // When opening from a comment, the card's top sits 16 dp + 14 dp and the top bar's
            // height above the tapped view, and its bottom sits 24 dp short of the end of the
            // comments. For example, y = 800, comments 200 px, top bar 150 px and density 2 give
            // fromBottom = 800 + 200 - 48 = 952 and fromTop = 800 - 32 - 150 - 28 = 590.
            fromBottom = animationData.getScreenLocationY() + animationData.getCommentsHeight() - (int) UnitConversionUtils.dipToPixels(context, 24);
            fromTop = animationData.getScreenLocationY() - (int) UnitConversionUtils.dipToPixels(context, 16) - topBar.getHeight() - (int) UnitConversionUtils.dipToPixels(context, 14);
        } else {
            // Otherwise the card covers the tapped view's full height, with 7 dp instead of 14 dp
            // above it.
            fromBottom = animationData.getScreenLocationY() + animationData.getHeight() - (int) UnitConversionUtils.dipToPixels(context, 24);
            fromTop = animationData.getScreenLocationY() - (int) UnitConversionUtils.dipToPixels(context, 16) - topBar.getHeight() - (int) UnitConversionUtils.dipToPixels(context, 7);
        }

        dragLayout.setTop(fromTop);
        dragLayout.setBottom(fromBottom);

        int listH = 0;
        if(animationData.getIsOpeningFromComment())
        {
            // When the rows do not fill the list, listH is the empty space below them, and the
            // list is shifted up so that its last rows line up with the tapped comments.
            int TotalListHeight = UIUtils.getTotalHeightofListView(detailListView);

            if (detailListView.getMeasuredHeight() > TotalListHeight) {

                listH = detailListView.getMeasuredHeight() - TotalListHeight;

            }

            // Negative top = -(list height - empty space + 7 dp - card start height + top bar
            // height), which puts the list's last rows inside the small starting card.
            detailListView.setTop(-(detailListView.getMeasuredHeight() - listH + (int) UnitConversionUtils.dipToPixels(context, 7) - (fromBottom - fromTop) + topBar.getHeight()));
        }

        // Opens over 350 ms: the top travels mTargetTop - fromTop and the bottom travels
        // mTargetBottom - fromBottom, and onAnimationFinish runs at the end.
        animateOpenClose(detailListView, fromTop, mTargetTop - fromTop, fromBottom, mTargetBottom - fromBottom, true, dragLayout, animationData.getIsOpeningFromComment(), listH, topBar.getHeight(), topBar);

        ObjectAnimator.ofFloat(bottomContainer,View.TRANSLATION_Y,new float[]{bottomContainer.getHeight(), 0});
    }

    private AbsListView.LayoutParams createListViewLayoutParams(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        return new AbsListView.LayoutParams(lp.width, lp.height);
    }

    /**
     * Fragment-transition path, used instead of the card animation. Its end does the same setup as
     * onAnimationFinish, but it keeps the comments spinner on, uses the plain loadDetailItem,
     * opens any pending comment-snippet thread and may open the email reply view. It neither
     * handles a reply link nor connects the real-time manager.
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
                        // Fades the modal background between the two colours that onCreateView
                        // read.
                        UIUtils.runEnterAnimationBackAlpha(mMainLayout,finalColor,initialColor);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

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
                        // Refreshes the detailResponse field right before the email reply view may
                        // need it.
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
     * Adds a new GIF picker and links it both ways with the comment box: picks become a file in
     * the box, the picker reports when it is shown and dismissed, and the box can open the picker
     * or its keyboard. Nothing happens when the fragment is detached; onBackPressed empties the
     * container.
     */
    private void initGiphyView() {
        if(isAdded()) {
            final GiphyView giphyView = new GiphyView(getActivity());
            giphyViewContainer.addView(giphyView);

            // Layout params exist only after addView, so they are changed afterwards.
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
        // The last row of the list is passed as the target position.
        smoothScrollToPositionFromTop(animationData,detailListView,detailListView.getCount() - 1);
    }

    /**
     * Passes end as true, so the scroll runs whatever animationData holds.
     */
    public void listScrollToTop()
    {
        smoothScrollToPositionFromTop(animationData,detailListView,0,true);
    }

    /**
     * Closes with the exit animation that mirrors the card opening when animationData is set.
     * Otherwise it hides the keyboard, slides any hanging comment out first, and slides the panel
     * to the bottom. Both paths end in the base finish after cancelling an edit and dismissing
     * tooltips.
     */
    @Override
    public void finish() {

        if(animationData != null) {
            // Listeners are removed first, so manager callbacks stop reaching the fragment while
            // it closes.
            unRegisterListners();
            if(isKeyboardVisible) {
                hideKeyboard();
                // With the keyboard marked visible, the keyboard is hidden and the exit waits
                // through two chained 200 ms delays before preProcessExitAnimatonData runs.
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
                                        // Cleared so that shouldAnimateClosing reports false once
                                        // this fragment's own exit animation has run.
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

            // A visible hanging comment slides up first, and the panel slide-down starts only when
            // that animation ends.
            if(commentBinderCustomHangingContianer != null && commentBinderCustomHangingContianer.getVisibility() == View.VISIBLE) {
                showHangingComment(false, performClosingAnimation);
                snippetConversation = null;
            } else {
                performClosingAnimation.run();
            }
        }
    }

    /**
     * Ends snippet playback. It clears both snippet fields, slides the hanging comment out and
     * then runs the given runnable, scrolls back to position unless it is -1, and drops the
     * adapter's snippet state.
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
     * Slide-out close, used without animationData and for comment opens outside the main feed. The
     * panel slides down, the background fades, the comment box drops, and the base finish runs
     * when the panel animation ends.
     */
    private void animateCloseToBottom() {

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_bottom);
        mLayout.startAnimation(anim);

        UIUtils.runEnterAnimationBackAlpha(mMainLayout,getResources().getColor(R.color.transparent_modal_view_bg),getResources().getColor(R.color.full_transparent_modal_view_bg));
        dismissCommentBoxDown(new Runnable() {
            @Override
            public void run() {

            }
        });
        // Attached right after startAnimation; the animation only begins on the next drawn frame,
        // so this listener still receives the start callback.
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

    /**
     * Returns the row view for an adapter position: the live child when the row is on screen,
     * otherwise a new unattached view from the adapter, whose top is 0. A pos exactly one past the
     * last visible row takes the else branch and gets null, which preProcessExitAnimatonData
     * handles with its fallback.
     */
    public View getViewByPosition(int pos, android.widget.ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount();

        // Positions outside the visible range are built from the adapter
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // The child index is the offset from the first visible row. For example, first
            // visible 3 and pos 5 give child 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * Drives the opening with a 0-to-1 ValueAnimator and a decelerate curve. Every frame
     * recomputes positions in updateDetailIVewAnimation, and the end always calls
     * onAnimationFinish.
     */
    private void animateOpenClose(final android.widget.ListView dropView, int startTop, int translateDist, int startBot, int botTranslationDist, boolean isOpen, final View detailContainer, final boolean isOpeningFromComment, final int lastListItemHeight, final int cardHeight,final View detailIView) {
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

    /**
     * Moves the card edges with the animated fraction. For an opening with startTop 590,
     * translateDist 100 and fraction 0.5, the top is 640. The top bar starts a card height below
     * the top and ends 7 dp below it.
     */
    private void updateDetailIVewAnimation(ValueAnimator animation, boolean isOpen, int startTop, int translateDist, int startBot, int botTranslationDist, View detailContainer, View detailIView, int cardHeight, boolean isOpeningFromComment, int lastListItemHeight, android.widget.ListView dropView) {
        float animationProgress = animation.getAnimatedFraction();
        int top = isOpen ? startTop + (int) (translateDist * animationProgress) : startTop - (int) (translateDist * animationProgress);
        int botTop = isOpen ? startBot + (int) (botTranslationDist * animationProgress) : startBot - (int) (botTranslationDist * animationProgress);
        detailContainer.setTop(top);
        detailContainer.setBottom(botTop);
        float f;
        int h;
        f = cardHeight - (cardHeight * animationProgress);
        h = (int) f;
        detailIView.setTop(h + top +
                (int) UnitConversionUtils.dipToPixels(context,7));
        if (isOpeningFromComment) {
            // When opening from a comment, the list offset shrinks from lastListItemHeight to 0,
            // so the empty space under the rows closes up while the card grows.
            float c=isOpen?lastListItemHeight - (lastListItemHeight * animationProgress):lastListItemHeight + (lastListItemHeight * animationProgress);
            int contentTranslation = (int) c;
            dropView.setTop(-(dropView.getMeasuredHeight() + cardHeight - contentTranslation +
                    (int) UnitConversionUtils.dipToPixels(context,7) - (botTop - top)));
        }
    }

    /**
     * Chooses the exit path. Comment opens outside the main feed just slide down, and
     * animateCloseToBottom finishes by itself, so endAction is not run there. Comment opens from
     * the main feed jump to the last or first row and exit. A target comment that is not found
     * collapses fromTop and fromBottom to the card-only shape. Otherwise the target row is
     * selected and, 200 ms later, its position pads the exit. Non-comment opens scroll to the top
     * and exit.
     */
    public void preProcessExitAnimatonData(Runnable endAction) {
        if (!animationData.isFromMainFeed && animationData.getIsOpeningFromComment()) {
            animateCloseToBottom();
        }else if (animationData.getIsOpeningFromComment()) {
            // pos is the row of the comment that was scrolled to, or the last row when none was
            // requested; getPositionFromCommentId returns -1 when the comment is not loaded.
            int pos = commentToScroll == null ? detailAdapter.getCount() - 1 : getPositionFromCommentId(commentToScroll);
            int totalListHeight = UIUtils.getTotalHeightofListView(detailListView);
            int lastListHeight = UIUtils.getLastListItemHeight(detailListView);
            int remainingListHeight = (detailListView.getMeasuredHeight() > totalListHeight ? detailListView.getMeasuredHeight() - totalListHeight : 0);
            // translation is the empty space under the rows plus how much taller the last row is
            // than the tapped card's comments area. For example, 100 px of empty space, a 260 px
            // last row and 200 px of comments give 160.
            int translation = remainingListHeight + (lastListHeight - animationData.getCommentsHeight());
            if (animationData.isFromMainFeed) {
                if (pos > 0) {
                    detailListView.setSelection(detailAdapter.getCount() - 1);
                } else {
                    detailListView.setSelection(0);
                }
                runExitAnimation(endAction,translation);
            } else if (pos < 0) {
                // Shrinks the return rectangle to the card without its comments: fromTop moves up
                // by height - commentsHeight and fromBottom by commentsHeight, and the comment
                // flag is turned off.
                fromTop=fromTop-(animationData.getHeight()-animationData.getCommentsHeight());
                fromBottom=fromBottom-(animationData.getCommentsHeight());
                animationData.setIsOpeningFromComment(false);
                detailListView.setSelection(0);
                runExitAnimation(endAction,translation);
            } else {
                detailListView.setSelection(pos);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view = getViewByPosition(pos, detailListView);
                        if (view != null) {
                            // top is the distance from the row's top to the list's bottom, and its
                            // difference from commentsHeight is added to the padding.
                            int top = detailListView.getMeasuredHeight() - view.getTop();
                            runExitAnimation(endAction,translation + Math.abs(top-animationData.commentsHeight));
                        } else {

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

    /**
     * Plays a 400 ms EnterExitAnimation on the card, plus an AnimatorSet that slides the comment
     * box down, slides the top bar up by mTargetTop - fromTop and fades the background. endAction
     * runs only when the AnimatorSet ends; the card animation's own listener does nothing.
     */
    public void runExitAnimation(Runnable endAction, int paddingTop) {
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
        ObjectAnimator translateYTopAnimator=ObjectAnimator.ofFloat(topBar, View.TRANSLATION_Y, 0, -(mTargetTop-fromTop));
        ObjectAnimator bgAnimator= ObjectAnimator.ofObject(mMainLayout,"backgroundColor", new ArgbEvaluator(), context.getResources().getColor(R.color.transparent_modal_view_bg),context.getResources().getColor(R.color.full_transparent_modal_view_bg));
        AnimatorSet set=new AnimatorSet();
        set.setInterpolator(sDecelerator);
        // A hardware layer is used for the length of the set and removed at its end.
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

    /**
     * Slides bottomContainer down by its own height over 300 ms and then runs endAction; the
     * container is left in its moved position.
     */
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
     * Acts on the pending replyCommentLink: "comment" focuses the box, and links starting with
     * "reply" start a reply. commentText is written only into a box that was empty before the link
     * was handled. With shouldClearReplyCommentLink true, both values are cleared so the link runs
     * once.
     */
    public void handleReplyCommentLink(boolean shouldClearReplyCommentLink) {
        if (!TextUtils.isEmpty(replyCommentLink) && commentBox != null) {
            // Emptiness is read before handleIsReplyLink can change the box.
            boolean isEmpty = commentBox.isEmpty();
            if (replyCommentLink.equals("comment")) {
                commentBox.setFocus(true, false);
            } else if (replyCommentLink.startsWith("reply")) {
                handleIsReplyLink(replyCommentLink, true);
            }
            if (isEmpty && !TextUtils.isEmpty(commentText))
                commentBox.setText(commentText);
            if (shouldClearReplyCommentLink) {
                replyCommentLink = null;
                commentText = null;
            }
        }
    }

    /**
     * Called for move events from nested RecyclerViews and for reward badge types 0 and 2;
     * unlockCommentDrawer is called for the other touches.
     */
    public void lockCommentDrawer() {
        mLayout.setDrawerLockMode(1);
    }

    public void unlockCommentDrawer() {
        mLayout.setDrawerLockMode(0);
    }

    /**
     * Connects the slide-to-dismiss panel. Sliding clears tooltips and the GIF picker and fades
     * the background, starting to hide drops the comment box, and once the panel is hidden the
     * fragment finishes without another close animation.
     */
    public void initDetailViewCallBacks(View rootView) {

        mLayout.setPanelSlideListener(new SlideToDismissPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                dismissTooltip();
                detailAdapter.removeToolTip();
                if (commentBox.isGiphyViewVisible())
                    commentBox.dismissGiphyView();
                // Only the last 40% of the slide changes the colour. An offset of 0.8 gives (0.8 -
                // 0.6) / 0.4 = 0.5, and offsets at or below 0.6 give 0.
                float startingAlphaVal = 0.6f;
                float currentVal = slideOffset - startingAlphaVal;
                float percentage = currentVal > 0 ? currentVal / 0.4f : 0;
                int val = UIUtils.getProgressiveColor(finalColor, initialColor, percentage);
                mMainLayout.setBackgroundColor(val);
            }

            @Override
            public void onPanelStartHide(View panel) {
                // Removing the ABOVE rule frees the panel from the bottom container while it
                // hides.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ABOVE, 0);
                mLayout.setLayoutParams(lp);
                UIUtils.runEnterAnimationBackAlpha(mMainLayout, UIUtils.getBackGroundColor(mMainLayout), DetailFragment.this.getResources().getColor(R.color.full_transparent_modal_view_bg));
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

    /**
     * Cancels the view-only toast and hides the snippet tooltip; every close and slide path calls
     * it.
     */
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
    public void setReplyFromNotification(boolean isReplyFromNotification) {
        this.isReplyFromNotification = isReplyFromNotification;
    }

    /**
     * Keeps the activity until onDetach; most manager lookups in this class use it as their
     * context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parentActivity = activity;
    }

    /**
     * Marks the cached detail as updated and drops any frozen thread pagination before the
     * activity reference is cleared.
     */
    @Override
    public void onDetach() {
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

    /**
     * Disconnects the real-time manager, clears the loading flags on the cached detail, and
     * unregisters from the feed, group and connectivity managers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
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

    /**
     * Must be set before like, count or external comment links are tapped, since those are
     * forwarded to it.
     */
    public void setConvoLinkMovementMethodListener(ConvoLinkMovementMethodListener linkMovementMethodListener) {
        this.convoLinkMovementMethodListener = linkMovementMethodListener;
    }

    private void showLikesPanel(String resourceId) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        ConvoMain.context.openLikesFragment(detailResponse, null, true, null, resourceId);
    }

    @Override
    public void onPostDeleteFailed(String resourceId) {
        if (this.resourceId.equals(resourceId)) {
        }
    }

    /**
     * Acts only for this resource. With a placeholder shown, playback is cancelled if the deleted
     * comment is the one being played back. Without a placeholder, the comment is un-blurred if it
     * is still found.
     */
    @Override
    public void onCommentDeleted(Boolean showDeletedPlaceholder, String resourceId, String conversationId) {
        if (this.resourceId.equals(resourceId)) {
            FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
            if (showDeletedPlaceholder) {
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
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If visible, the fragment goes back after 500 ms; otherwise it just refreshes, so the deleted
     * placeholder shows the next time it appears.
     */
    @Override
    public void onPostDeleted(String resourceId) {
        if (this.resourceId.equals(resourceId)) {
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

	/**
	 * Finds every view, builds the click, link, file and comment-action listeners, and creates the
	 * adapter. The listeners must exist before createAdapter, which receives them. The adapter is
	 * attached to the list here only under the condition near the end.
	 */
	protected void initUiWidgetsAndListeners(View contentView) {
		/*Apply Styles*/
		applyStyling(contentView);
		/*Initialize Title*/
		title = contentView.findViewById(R.id.title);
		title.setText(getTitleText());

		lockView = contentView.findViewById(R.id.title_bar_lock);
		titleProgressBar = contentView.findViewById(R.id.title_bar_progress);
		lockView.setColorFilter(ContextCompat.getColor(getContext(),R.color.custom_action_bar_model_view_title_color));

		// set content of snippet tooltip bg, drop shadow and get it btn
		textSnippetTooltipContainer = contentView.findViewById(R.id.text_snippet_tooltip_container);
		textSnippetTooltipArrowHead = contentView.findViewById(R.id.arrow_head);
		textSnippetTooltipArrowHead.setTextColor(ThemeUtil.getTextColor(getActivity()));

		textSnippetTooltipContainerInner = contentView.findViewById(R.id.text_snippet_tooltip_container_inner);
		// Shared by the got-it and cross buttons. Only got-it sends the analytics event, and both
		// record the dismissal through SnippetTooltipHandler.
		View.OnClickListener snippetTooltipDismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailAdapter == null) {
					return;
				}
				if(v.getId() == R.id.btn_got_it)
					MixPanelEventSender.sendEvent("Tap On Snippet Creation Tooltip");
				textSnippetTooltipContainer.setVisibility(View.GONE);
				// dismiss tooltip view
				detailAdapter.noteSnippetTooltipDismissed();

				SnippetTooltipHandler.dismissedNoteSnippetTooltip(context,true,false);
			}
		};
		textSnippetTooltipContainerInner.findViewById(R.id.btn_got_it).setOnClickListener(snippetTooltipDismissListener);
		textSnippetTooltipContainerInner.findViewById(R.id.snippet_tooltip_cross_btn).setOnClickListener(snippetTooltipDismissListener);
		((TextView)contentView.findViewById(R.id.btn_got_it)).setTextColor(ThemeUtil.getTextColor(getActivity()));
		((TextView)contentView.findViewById(R.id.text_snippet_desc)).setText(Html.fromHtml(getResources().getString(R.string.note_snippet_tooltip_desc)));
		contentView.findViewById(R.id.gotit_shadpw).setBackgroundDrawable(
				ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(),R.drawable.snippet_take_it_bg_drop_shadow)));
		((RelativeLayout)contentView.findViewById(R.id.background)).setBackgroundDrawable(
				ThemeUtil.getDrawableColor(getActivity(),ContextCompat.getDrawable(getActivity(),R.drawable.dark_blue_rounder_corners_gradient_border)));

		// The hanging comment starts hidden together with its parent container; showHangingComment
		// toggles both.
		commentBinderCustomHanging = contentView.findViewById(R.id.comment);
		commentBinderCustomHanging.init(CommentBinderCustom.Type.Markup);
		commentBinderCustomHanging.setShowRewardView(false);
		commentBinderCustomHangingContianer = (View)commentBinderCustomHanging.getParent();
		commentBinderCustomHangingContianer.setVisibility(View.GONE);
		commentBinderCustomHanging.setVisibility(View.GONE);
		commentBinderCustomHanging.setTag(R.id.feed_item, feedItem);
		mLayout = contentView.findViewById(R.id.sliding_layout);
		mMainLayout = contentView.findViewById(R.id.mainLayoutDetail);
		dragLayout=contentView.findViewById(R.id.dragView);
		cardLayout = contentView.findViewById(R.id.card_layout);
		detailListView = contentView.findViewById(R.id.content_listview);
		detailListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mDetailContentLayout = contentView.findViewById(R.id.detail_item_content_dummy_parent);
		mDetailContentLayout.setVisibility(View.INVISIBLE);

		// The first listener lets the slide panel follow list scrolling; more listeners are added
		// later.
		scrolls = new MultiScrollListener();
		scrolls.addScrollListener(mLayout.getScrollListner());
		detailListView.setOnScrollListener(scrolls);

		viewOnlyTooltipContainer = contentView.findViewById(R.id.view_only_tooltip_container);
		StylesConfig.applyRegularFont((TextView)contentView.findViewById(R.id.view_only_message_tv));
		final int rightMargin = getResources().getDimensionPixelSize(R.dimen.tooltip_info_right_margin);
		final int bottomMargin = getResources().getDimensionPixelSize(R.dimen.tooltip_info_bottom_margin);
		// Toast layout inflated once and reused by the info button below.
		final View toastRoot = ConvoMain.context.getLayoutInflater().inflate(R.layout.view_only_tooltip_info,null);
		final TextView tooltipInfoMessage  = toastRoot.findViewById(R.id.info_tv);
		final ImageView tooltipImage = toastRoot.findViewById(R.id.tooltipimg);

		tooltipInfoMessage.setBackground(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(),R.drawable.tool_tip_text_bg)));
		tooltipImage.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(),ContextCompat.getDrawable(getActivity(),R.drawable.tooltip_triangle)));


		StylesConfig.applySmallFont(tooltipInfoMessage);
		viewOnlyTooltipContainer.findViewById(R.id.info_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DetailResponse response = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
				if(tooltipMessageToast == null) {
					tooltipMessageToast = new Toast(context);
					tooltipMessageToast.setView(toastRoot);
					tooltipMessageToast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, rightMargin, bottomMargin);
					tooltipMessageToast.setDuration(Toast.LENGTH_LONG);
				}
				//Show the permission change time unless the tooltip is already visible.
				if(response != null && tooltipMessageToast.getView().getWindowVisibility() != View.VISIBLE) {
					ItemDetail item = response.getItem();
					if(item != null){
						String message = tooltipDisplayPreInfo + "\n" + TimeUtils.getTimeStampForCommentTime(item.getPermissionsChangeDate());
						tooltipInfoMessage.setText(message);
						tooltipMessageToast.show();
					}
				}
			}
		});

		bottomContainer = contentView.findViewById(R.id.bottom_container);

		commentBox = contentView.findViewById(R.id.comment_box_view);
		// Disabled until a detail exists; initCommentBox and showHidePostNotSharedView enable it.
		commentBox.toggleEnabled(false);
		commentBox.setActivity(getActivity());
		// The back-key reset applies only to DetailFragment itself, not to its subclasses.
		if(getClass() == DetailFragment.class) {
			commentBox.setImeListener(new ImeListener() {
				@Override
				public void onKeyPreImeSpace() {
				}

				@Override
				public void onKeyPreImeBack() {
					if (!commentBox.hasText()) {  //No Text in comment box, reset to normal
						isReplying = false;
						contextFileId = null;
						commentBox.setPostCommentData(getNotePostCommentData(isReplying));
					}
				}
			});
		}

		ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(parentActivity);
		commentBox.setHandlers(instanceFactory.getMainThread(), instanceFactory.getCoreBackgroundHandler());
		commentBox.setSource(isDetailView() ? "Detail View": "Gallery");

		NetworkConnectivityManager networkConnectivityManager = ConvoInstanceFactory.getInstance(parentActivity).getNetworkConnectivityManager();
		connectivityStatusStrip = contentView.findViewById(R.id.connectivity_status_strip);
		connectivityStatusStrip.setStyleNotConnectedToInternet();
		// Shown while offline, and connectionStatusChanged keeps it in step afterwards.
		connectivityStatusStrip.setVisibility( networkConnectivityManager.isConnected() ? View.GONE : View.VISIBLE );
		networkConnectivityManager.registerListener(this);

		// Auto @-mention the replied user unless replying to a comment without a markup file
		commentBox.setAutoAtMentionRepliedUser( (TextUtils.isEmpty(contextCommentId)) || markupFile != null );
		// A context set before the view existed is applied now that the comment box can take it.
		if(!TextUtils.isEmpty(contextFileId)) {
			setContextData(contextFileId, contextCommentId);
		}

		//Set Initial Comment Data
		initCommentBox();

		likeClickListener = view -> ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().toggleLikePost(resourceId);

		// Dates come from the cached item detail when there is no feed item or it has no creator,
		// and from the feed item otherwise.
		dateClickListener = view -> {
			String lastModifiedDate, createdDate, lastSharedDate;
			DataToolTipPopUp tp;
			if (feedItem == null || feedItem.getCreatedBy().isEmpty()){
				ItemDetail itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId).getItem();
				createdDate = TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(itemDetail.getCreatedDate()).getTime());
				lastModifiedDate = itemDetail.isEdited() ?
						TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()) : "";
				boolean sharePost, detailsOpen;
				// last_shared_timestamp is parsed as epoch milliseconds and compared with the last
				// edit time. A share later than the last edit shows the share time; otherwise the
				// edit time is shown, or an empty string for unedited posts. detailsOpen uses the
				// same test and is passed to the popup.
				sharePost = itemDetail.getLast_shared_by() != null && !itemDetail.getLast_shared_by().isEmpty()
						&& itemDetail.getLast_shared_timestamp() != null && Long.parseLong(itemDetail.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime();
				detailsOpen =  itemDetail.getLast_shared_by() != null && !itemDetail.getLast_shared_by().isEmpty()
						&& itemDetail.getLast_shared_timestamp() != null && Long.parseLong(itemDetail.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime();
				if (sharePost) {
					lastSharedDate = TimeUtils.getTimeStampForPostToolTip(Long.parseLong(itemDetail.getLast_shared_timestamp()));
				}
				else {
					lastSharedDate = lastModifiedDate;
				}

				tp = new DataToolTipPopUp(context, view, createdDate, lastSharedDate, detailsOpen);
			} else {
				createdDate = TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(feedItem.getCreatedDate()).getTime());
				lastModifiedDate = feedItem.isEdited() ?
						TimeUtils.getTimeStampForPostToolTip(TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate()).getTime()) : "";
				boolean sharePost, detailsOpen;
				sharePost = feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty()
						&& feedItem.getLast_shared_timestamp() != null && Long.parseLong(feedItem.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate()).getTime();
				detailsOpen =  feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty()
						&& feedItem.getLast_shared_timestamp() != null && Long.parseLong(feedItem.getLast_shared_timestamp())
						> TimeUtils.getDateObjectFromDateString(feedItem.getLastModifiedDate()).getTime();
				if (sharePost) {
					lastSharedDate = TimeUtils.getTimeStampForPostToolTip(Long.parseLong(feedItem.getLast_shared_timestamp()));
				}
				else {
					lastSharedDate = lastModifiedDate;
				}

				tp = new DataToolTipPopUp(context, view, createdDate, lastSharedDate, detailsOpen);
			}
			// Passes the current state and then flips it, so taps alternate between showing and
			// hiding.
			tp.hideShowPopUpWindow(isPopUpShow);
			isPopUpShow = !isPopUpShow;
		};

		commentClickListener = view -> {
			disableScrollToBottom();
			commentBox.setFocus(true, false);
		};
		likesClickListener = view -> openLikesDrawer();
		commentsClickListener= view -> {
			disableScrollToBottom();
			detailListView.setSelection(detailAdapter.getTopViewsCount());
		};
		viewAllCommentsClickListener = view -> dismissThreadView();
		// Opening the menu first makes sure a real-time manager exists and is connecting; the menu
		// is shown only if that manager is already connected.
		moreOptionsClickListener = view -> {
			if(rtCommunicationManager == null || !rtCommunicationManager.isConnected() ){
				initRTCommuncationManager();
				rtCommunicationManager.connect();
			}
			if(rtCommunicationManager.isConnected()) {
				Context dialogContext = getContext();
				FeedItemMoreOptionsDialog feedItemMoreOptionsDialog = new FeedItemMoreOptionsDialog(dialogContext,resourceId, instanceFactory.getFeedManager(), instanceFactory.getAppSessionManager().getLoginData());

				if(ResourceUtils.isLink(resourceType)) {
					feedItemMoreOptionsDialog.shouldShowEditPostOption(false);
				}

				// Edit and notification actions are handled here and return false; any other
				// action returns true.
				feedItemMoreOptionsDialog.show(action -> {
							if ("Edit post".equals(action)  || "Edit draft".equals(action)) {
								// Edit requests need the resource lock. Statuses 30 and 1 request
								// it, and the editor opens from the lock result.
								openEditViewAfterDetailsLoaded = true;
								if (rtCommunicationManager == null)
									initRTCommuncationManager();

								if (rtCommunicationManager.isConnected()) {
									Lock lock = rtCommunicationManager.queryLock(resourceId);
									if (lock.getStatus() == 30 ||
											lock.getStatus() == 1) {
										rtCommunicationManager.acquireLock(resourceId);
                                        detailAdapter.dismissSelectionOptions();
									} else {
										postAlreadyLockedAlert(lock);
									}
								} else {
									DialogsUtil.showNotConnectedToServerAlert(getContext());
								}
								return false;
							}  else if ("Manage Notifications".equals(action)) {
									// Notification settings come from the cached detail when it is
									// loaded, and from the feed item otherwise.
									DetailResponse response = ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(resourceId);
									if (response != null && response.getItem() != null) {
										ConvoMain.context.showManagePostNotificationsFragment(
												feedItem.getAppInstanceId() + "",
												feedItem.getResourceId(),
												response.getItem().getNotification_settings(),
												response.getItem().getMuted() != 0);
									} else{
                                        ConvoMain.context.showManagePostNotificationsFragment(
                                                feedItem.getAppInstanceId() + "",
                                                feedItem.getResourceId(),
                                                feedItem.getNotification_settings(),
                                                feedItem.isMuted());
                                    }
									return false;
							}
							return true;
						}
						, new EmailReplyOptionsListener(DetailFragment.this, context)
				);
			}
		};

		// Reports touches without consuming them, since it returns false, so the RecyclerView
		// still scrolls.
		recyclerviewTouchlistner = new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				touchEventHandling(e);
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				super.onTouchEvent(rv, e);
				touchEventHandling(e);
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				super.onRequestDisallowInterceptTouchEvent(disallowIntercept);

			}
		};
		loadMoreCommentsClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				disableScrollToBottom();
				FeedManager feedmanager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
				DetailResponse response = feedmanager.getItemDetail(resourceId);
				// A highlight target is dropped only when no page is already loading.
				if(!response.isLoadingConversations()){
					conversationToHighlight = null;
				}
				loadMoreConversations(true);
				DetailAdapter.setLoadMoreClicked(true);
				detailAdapter.notifyDataSetChanged();
			}
		};
		// Every comment action first clears snippet state, cancels playback and closes any thread,
		// then stops there if the detail is still loading.
		commentActionListener = (commentBinder, snippet, conversationID, action, conversation) -> {
				detailAdapter.removeCommentSnippet();
				detailAdapter.cancellNoteSnippet();
				cancelPlayback(null,-1,null);
				detailAdapter.notifyDataSetChanged();
				FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
				dismissThreadView();
				DetailResponse response = feedManager.getItemDetail(resourceId);
				if(response.isLoading()) {
					return;
				}
				// Delete blurs the comment, sends the app instance id of the first loaded comment
				// with the request, and uses the comment's uid when the comment is found.
				if(CommentBinderCustom.CommentActionListener.Action.Delete.equals(action)) {
					Conversation convo = response.getConversations().getComments().get(0);
					Conversation comment = feedManager.getConversationWithId(response.getResourceId(), conversationID);
					String uID = conversationID;
					if(comment != null) {
						comment.setBlurred(true);
						uID = comment.getCitemUid();
					}
					feedManager.sendConversationDeleteRequest(conversationID,resourceId,Integer.toString(convo.getAppInstanceId()),uID);
					detailAdapter.notifyDataSetChanged();
				}else if(CommentBinderCustom.CommentActionListener.Action.Edit.equals(action)) {
					// Edit blurs the comment, loads it into the box and scrolls to it. Commenting
					// in the list stays on only if the comment has no comment image or has files.
					isEditingComment = true;
					this.conversationID = conversationID;
					Conversation comment = feedManager.getConversationWithId(response.getResourceId(), conversationID);
					if(comment != null) {
						response.editComment(conversationID);
						comment.setBlurred(true);
						if(commentBox != null){
							commentBox.editConversation(comment);
						}
						scrollAndHighlightSelectedConversation(conversationID,true,false,false);
						detailAdapter.notifyDataSetChanged();
						editingConversation = comment;
						detailAdapter.caComment(response.getItem().canComment(true) && (TextUtils.isEmpty(comment.getDisplayProperties().getCommentImageUrl()) || comment.hasFiles()));
					}
				}else if(CommentBinderCustom.CommentActionListener.Action.CancelUpdate.equals(action)) {
					if(commentBox != null) {
						commentBox.cancelEditConversation(conversationID);
					}
					editingConversation = null;
					detailAdapter.caComment(response.getItem().canComment(true));
				}else if(CommentBinderCustom.CommentActionListener.Action.NoteSnippetClick.equals(action)){
					// Subclasses other than the comment panel open the resource again instead of
					// playing the snippet back here.
					if (getClass() != DetailFragment.class && getClass() != CommentPanelFragment.class) {
						if(response != null && getResourceType() != null){
							ConvoMain.context.openResourceFromExternal(response.getFeedId(), resourceId,
									response.getResourceType(), null, conversationID, null,
									false, null, false, false, null, false, true, false, null,
									null, null, "");
						}
					} else if (feedItemDetailLoaded) {
						// Type-20 comments with a file type, or with a doc-format attachment, open
						// in the PDF gallery; other snippets play back in place. Before the detail
						// loads, the tap is kept in snippetConversationIdPending.
						if (conversation != null && conversation.getDisplayProperties() != null && (conversation.getDisplayProperties().getFileType() != null
								|| conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getFileFormat().equalsIgnoreCase("doc"))
								&& conversation.getType() == 20) {
							closeSameGalleryInstances();
							ConvoMain.context.openGalleryFragmentPdf(conversation, feedItem, feedItem.getResourceId(), annotationOnFile);

						} else {
							playbackNoteSnippet(snippet, conversationID, conversation, null);
						}
					} else {
						snippetConversationIdPending = conversationID;
						snippetConversationId = null;
					}
				}else if(CommentBinderCustom.CommentActionListener.Action.CommentSnippetClick.equals(action)) {
					showThread(conversationID,true);
				} else if (CommentBinderCustom.CommentActionListener.Action.Resend.equals(action)) {
					if(!isValidateIntegration()){
						DialogsUtil.showAlertDialogEmail(getActivity(), null,getResources().getString(R.string.email_error));
					}else {
						emailIntegrationManager.resendEmailRequest(createresendEmailRequestModel(conversationID, "comment"), Methods.RESEND_EMAIL_METHOD);
					}
				}
		};

		/*Used for taking out links from detail text view and to perform action */
		convoLinkMovementMethod = new ConvoLinkMovementMethod(parentActivity,new ConvoLinkMovementMethod.LinkClickHandler() {

			@Override
			public void handleLink(TextView view,String url) {
				if(url.startsWith("FILTER")){
					// For FILTER:USER:<id> or FILTER:GROUP:<id>, splitting on ':' puts the type in
					// token 1 and the id in token 2.
					String[] tokens = url.split(":");
					String type = tokens[1];
					String id = tokens[2];
					if(type.equals("USER")){
						ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(ConvoMain.context);
						User u = convoInstanceFactory.getUserManager().getUserFromId(id);
						if(u != null){
							ConvoMain.applyFilter(u);
						}
					}else if(type.equals("GROUP")){
						ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(ConvoMain.context);
						Group g = convoInstanceFactory.getGroupManager().getGroupFromId(id);
						if(g != null){
							ConvoMain.applyFilter(g);
						}
					}
				}else if(url.startsWith("GO_BACK")){
					onBackPressed();
				}else{
					UrlUtils.handleLink(parentActivity, url);
				}
			}
		});

		deletedView = contentView.findViewById(R.id.post_not_accessible_view);
		initDeletedView();

		backButton=contentView.findViewById(R.id.back_btn);
		backButton.setColorFilter( getResources().getColor(R.color.white) );
		backButton.setOnClickListener(view -> onBackPressed());

		// The slots that createAdapter names reply, edit, cancel-edit, delete and cancel-comment
		// receive the like, comment, likes, comments and more-options listeners.
		detailAdapter = createAdapter(parentActivity, resourceId, convoLinkMovementMethod, likeClickListener,
				commentClickListener, likesClickListener, commentsClickListener, moreOptionsClickListener, true, this,
				viewAllCommentsClickListener, snippetListener);
		detailAdapter.setParentFragment(this);
		detailAdapter.setDataToolTipListener(dateClickListener);
		detailAdapter.setLoadMoreCommentsClickListener(loadMoreCommentsClickListener);
		detailAdapter.setRecyclerviewTouchlistner(recyclerviewTouchlistner);
		detailAdapter.setConvoLinkMethod(new ConvoLinkMethod(getContext(), this));
		// File actions as used here: 4 annotates the file in a new comment, 3 shows download
		// options, 1 and 2 open media in the gallery (2 passing true), and 5 opens images in the
		// gallery or videos in a player overlay.
		detailAdapter.setFileClickCallback(new Callback<ConvoFile>() {
			@Override
			public void call(ConvoFile file, int actionType) {
				switch (actionType){
					case 4:
						commentBox.cancelEditConversation(null);
						disableScrollToBottom();
						setContextData(file.getFileId(), contextCommentId);
						commentBox.setFocus(true, false);
						break;
					case 3:
						showFileOptions(file);
						break;
					case 1:
					case 2: {
						// Files that are not images, playable video or audio fall back to the
						// download options.
						if(!file.isImage() && !file.isPlayableVideo() && !file.isAudio()){
							showFileOptions(file);
							return;
						}
						NoteResponse response;
						// Cast to NoteResponse, so opening the gallery here requires the item to
						// be a note.
						response = (NoteResponse)ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
						if(response.getFiles() != null) {
							ConvoMain.context.openImageInGallery(resourceId, file.getFileId(), "", "", false, false
									, null , false, response.getResourceType(), actionType == 2, false,null);
						}
						commentBox.dismissSnippetData();
						cancelPlayback(null,-1,null);
						break;
					}
					case 5:
						if(file.isImage()){
							NoteResponse response;
							response = (NoteResponse)ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
							if(response.getFiles() != null) {
								ConvoMain.context.openImageInGallery(resourceId, file.getFileId(), "", "", false, false
										, null , false, response.getResourceType(), actionType == 5, false,null);
							}
							commentBox.dismissSnippetData();
							cancelPlayback(null,-1,null);
						} else if(file.isPlayableVideo()){
							VideoViewFragmentExo videoViewFragmentExo = VideoViewFragmentExo.newInstance(file.isConvertedToSupportedFormat() ?
									FileUtils.generateConvertedVideoURL(feedItem.getResourceId(), file.getOriginalName(), feedItem.getResourceType(), file.getType()) :
									FileUtils.getFilePath(feedItem.getResourceId(), file.getOriginalName(), file.getAppInstanceId()), "Detail View");
							GalleryOverlayFragment galleryOverlayFragment = new GalleryOverlayFragment();
							videoViewFragmentExo.startCropOnLaunch();

							galleryOverlayFragment.setData(videoViewFragmentExo, file, feedItem);
							ConvoMain.addAndShowFragmentInCurrentTab(galleryOverlayFragment);
						}
						break;
				}
			}
		});

		lockView.setOnClickListener(view -> {});
		// The adapter is attached now when the base class will not animate the opening, when there
		// is no fragment animation type, or when a comment must be highlighted.
		if(!shouldAnimateOpening() || getFragmentAnimationType() == null || !StringUtil.isBlank(conversationToHighlight)){
			if((animationData != null && animationData.isOpeningFromComment) || !StringUtil.isBlank(conversationToHighlight)){
				// Always-scroll transcript mode keeps the list pinned to the bottom until the user
				// interacts, at which point disableScrollToBottom turns it off.
				detailListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			}
			detailListView.setAdapter(detailAdapter);

			if(!StringUtil.isBlank(conversationToHighlight)){
				scrollAndHighlightSelectedConversation(conversationToHighlight);
			}
			if(animationData != null && animationData.isOpeningFromComment)
				detailListView.setSelection(detailAdapter.getCount()-1);
		}


		ConvoInstanceFactory mConvoInstanceFactory=ConvoInstanceFactory.getInstance(parentActivity);
		final FeedManager feedManager = mConvoInstanceFactory.getFeedManager();
		final Handler bgHandler = mConvoInstanceFactory.getCoreBackgroundHandler();
		// Prefetches file thumbnails for notes on the background handler while header rows scroll
		// into view.
		scrolls.addScrollListener(new AbsListView.OnScrollListener() {
			private static final int PRE_LOAD_REQUESTS_COUNT = 3;

			@Override
			public void onScrollStateChanged(final AbsListView view, final int scrollState) {

			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				if (!animationEnded) {
					return;
				}
				bgHandler.post(new Runnable() {
					@Override
					public void run() {

						if (!isAdded()) {
							return;
						}

						try {
							DetailResponse response = feedManager.getItemDetail(resourceId);
							DetailAdapter adapter = detailAdapter;
							if (response != null && response.getResourceType() != null && ResourceUtils.isNote(response.getResourceType())) {
								NoteResponse note = (NoteResponse) response;
								List<ConvoFile> files = note.getFiles().getFiles();
								// For example, first visible 2 with 4 visible gives
								// lastVisibleIndex 5. With more than 5 top views, files from index
								// 3 on are scanned and the first three that have thumbnails are
								// prefetched.
								int lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
								int topViewsCount = detailAdapter.getTopViewsCount();

								// Prefetch thumbnails of the next few files below the visible ones
								if (files != null && files.size() > 0 && lastVisibleIndex >= PRE_LOAD_REQUESTS_COUNT && lastVisibleIndex < topViewsCount) {
									List<ConvoFile> preLoadFiles = files.subList(lastVisibleIndex - PRE_LOAD_REQUESTS_COUNT + 1, files.size());

									for (int i = 0, count = 0; i < preLoadFiles.size() && count < PRE_LOAD_REQUESTS_COUNT; ++i) {
										ConvoFile file = preLoadFiles.get(i);
										String thumbnailName = file.getThumbnailName();

										if (!TextUtils.isEmpty(thumbnailName)) {
											++count;
											ImageRequest request = file.getRequestThumb();

											// The thumbnail request is built once and stored on
											// the file, so later scrolls reuse it.
											if (request == null) {
												String url = file.getFileUrl(resourceId, context, null);
												request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
														.setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
														.build();

												file.setRequestThumb(request);
											}
											FrescoLoader.preFetch(parentActivity, request);
										}
									}
								}
							}
						} catch (Exception e) {
							// Errors are logged, and scrolling continues unaffected.
							Log.e("DetailFragment", e.getMessage(), e);
						}
					}
				});
			}
		});
	}


    /**
     * Forwards to the long form with each listener moved one parameter to the left, null for the
     * last two click listeners and the state listener, and multi-select off.
     */
    protected DetailAdapter createAdapter(Context context, String detailId,
                                          ConvoLinkMovementMethod convoLinkMovementMethod,
                                          View.OnClickListener replyListener, final View.OnClickListener longPressClickListener, View.OnClickListener editListener,
                                          View.OnClickListener deleteListener, View.OnClickListener noteAttachmentClickListener) {
        return createAdapter(context, detailId, convoLinkMovementMethod, longPressClickListener,
                editListener, deleteListener, null, null,
                false, null, noteAttachmentClickListener, snippetListener);
    }

    /**
     * Only cancelEditListener and deleteListener reach the adapter, in that order, together with
     * the state listener, the multi-select flag, the snippet and note-attachment listeners, and
     * the shared saved-state bundle.
     */
    protected DetailAdapter createAdapter(Context context, String detailId,
                                          ConvoLinkMovementMethod convoLinkMovementMethod,
                                          View.OnClickListener replyListener,
                                          View.OnClickListener editListener,
                                          View.OnClickListener cancelEditListener,
                                          View.OnClickListener deleteListener,
                                          View.OnClickListener cancelCommentListener,
                                          boolean isMultiSelect,
                                          DetailAdapterStateListner stateListener, View.OnClickListener noteAttachmentClickListener,
                                          CommentSnippetListener commentSnippetListener) {

        DetailAdapter detailAdapter = new DetailAdapter(context, detailId,
                convoLinkMovementMethod, cancelEditListener, deleteListener,
                stateListener, isMultiSelect, commentSnippetListener, noteAttachmentClickListener, bundle, this);
        detailAdapter.setIsCardLayout(true);
        detailAdapter.setOnRewardTouchListener(this);

        return detailAdapter;
    }

    /**
     * Locks the drawer while the finger moves and unlocks it on any other action.
     */
    private void touchEventHandling(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            lockCommentDrawer();
        } else {
            unlockCommentDrawer();
        }
    }

    /**
     * Clears lockAcquired and names the lock holder in the alert, or "someone" when the user is
     * unknown.
     */
    private void postAlreadyLockedAlert(Lock lockDetails) {
        lockAcquired = false;
        String by = lockDetails.getUserId();
        String commentor = "someone";
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(by);
        if (user != null)
            commentor = user.getName();
        DialogsUtil.showAlertDialog(getContext(), "Edit locked",
                "Seems like " + commentor + " is already editing this post. Please try again later.");
    }

    /**
     * Builds the file's path and shows the download dialog, using the file id or, when that is
     * empty, the file's id.
     */
    private void showFileOptions(ConvoFile file) {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
        String path = FileUtils.getFilePath(detailResponse.getItemId(), file.getOriginalName(), file.getAppInstanceId());
        boolean isDoc = file.getFileFormat().equalsIgnoreCase("doc");
        ConvoMain.context.downloadFile(null, path, file.getName(),
                file.getFileId() == null || file.getFileId().isEmpty() ? file.getId() : file.getFileId(),
                resourceId, detailResponse.getResourceType(), null, file.isImage() ? "images" : "files",
                false, false, true, false, false, null, isDoc,
                file.getOriginalName(), file.getNoOfPages(), file.isMobilePreviewAvailable(), -1, "", null).show();
    }

    /**
     * Plays back a snippet. If conversationHolder is null the conversation is looked up by
     * noteId and conversationId and highlighted; otherwise the snippet of conversationHolder
     * is played back.
     */
    private void playbackNoteSnippet(final String noteId, String conversationId, final Conversation conversationHolder, final Runnable snippetPlaybackDismissRunnable) {

        Conversation conversationItem;
        int finalPosition;
        int offsetPos;
        snippetConversationIdPending = null;
        boolean isComment = false;

        if (conversationHolder == null) {

            int position;
            FeedManager dataManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
            DetailResponse detailResponse = dataManager.getItemDetail(noteId);
            conversationItem = dataManager.getConversationWithId(noteId, conversationId);


            if (conversationItem == null) {
                // The conversation with this id is not found, so the playback is cancelled
                // and the UI restored
                cancelPlayback(null, -1, null);
                return;
            }

            conversationToHighlight = null;
            disableScrollToBottom();
            detailAdapter.highlightNoteSnippet(conversationItem);
            conversationToHighlight = null;

            disableScrollToBottom();

            // Outside highlight mode, the hanging comment remembers the row to return to (the
            // conversation position plus the header rows); in highlight mode it remembers -1.
            if (!isHighlightNoteSnippet()) {
                detailResponse.getConversations().getComments().size();
                position = dataManager.positionOfConversation(noteId, conversationId);
                finalPosition = position + detailAdapter.getTopViewsCount();
            } else {
                finalPosition = -1;
            }
            // This value is replaced below by the test on the snippet data.
            isComment = TextUtils.isEmpty(snippetConversationId);
            if (isComment) {
                ConvoMain.sendAnnotationPlaybackMixpanelEvent(null, "Post View");
            }
        } else {
            SnippetText snippetText = ((SnippetText) conversationHolder.getResourceLink().getCollaborationInfo().getSnippetData().getData());
            detailAdapter.playbackNoteSnippet(snippetText, false);
            conversationItem = conversationHolder;
            finalPosition = -1;
        }

        snippetConversation = conversationItem;

        // Only the lookup path stores a row; a conversation passed in stores -1.
        offsetPos = (conversationHolder == null)? finalPosition: -1;
        commentBinderCustomHanging.setTag(R.id.comment_position, offsetPos);
        final CommentBinderCustom.CommentItemViewHolder holder = new CommentBinderCustom.CommentItemViewHolder();
        holder.commentBinderCustom = commentBinderCustomHanging;

        final View.OnClickListener crossClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In highlight mode the cross closes the whole fragment instead of just the
                // hanging comment.
                if (isHighlightNoteSnippet()) {
                    finish();
                    return;
                }
                Integer offsetCommentPosition = (Integer) commentBinderCustomHanging.getTag(R.id.comment_position);
                DetailFragment.this.cancelPlayback(conversationHolder, offsetCommentPosition, snippetPlaybackDismissRunnable);
            }
        };

        // Swiping the hanging comment up or down acts like tapping its cross.
        commentBinderCustomHanging.setOnSwipeTouchListener(new OnSwipeTouchListener(parentActivity) {
            @Override
            public void onSwipeBottom() {
                super.onSwipeBottom();
                crossClickListener.onClick(commentBinderCustomHanging);
            }

            @Override
            public void onSwipeTop() {
                super.onSwipeTop();
                crossClickListener.onClick(commentBinderCustomHanging);
            }
        });

        CommentBinderCustom.populateCommentView(holder, conversationItem, false, false,
                null, null, false, false,
                false, false, false, false,
                CommentBinderCustom.Type.Markup, crossClickListener, false, false, false,
                false, false, null, null, null, false, null, false, false, false, feedItem);

        SnippetData snippetData = conversationItem.getResourceLink().getCollaborationInfo().getSnippetData();
        // A note snippet whose source is not "comment" slides the hanging comment in; any other
        // snippet slides it out. Either way the snippet is highlighted when the animation ends.
        if (snippetData.isNoteSnippet() && !(((SnippetText) snippetData.getData()).getSource().equalsIgnoreCase("comment"))) {
            isComment = true;
        } else {
            isComment = false;
        }

        final Conversation newItem = conversationItem;
        showHangingComment(isComment, new Runnable() {
            @Override
            public void run() {
                detailAdapter.highlightNoteSnippet(newItem);
            }
        });
    }


    /**
     * Method shows hanging comment above in detail view of an item.
     *
     * @param slideInOut Boolean to know if we want to slide in or slide out the hanging comment
     *                   i.e., Animating it from top or to top.
     */
    private void showHangingComment(boolean slideInOut, final Runnable runOnComplete) {
        if (!isAdded()) {
            return;
        }
        final boolean show = slideInOut;
        Animation hangingCommentAnimation = AnimationUtils.loadAnimation(parentActivity, show ? R.anim.slide_in_from_top : R.anim.slide_out_to_top);
        // 100 ms replaces whatever duration the animation resource declares.
        hangingCommentAnimation.setDuration(100);
        hangingCommentAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isAdded()) {
                    if (!show) {
                        commentBinderCustomHangingContianer.setVisibility(View.GONE);
                        commentBinderCustomHanging.setVisibility(View.GONE);
                    }
                    if (runOnComplete != null) {
                        runOnComplete.run();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        commentBinderCustomHanging.startAnimation(hangingCommentAnimation);
        // Made visible before the slide-in draws, and hidden only after the slide-out ends.
        if (slideInOut) {
            commentBinderCustomHangingContianer.setVisibility(View.VISIBLE);
            commentBinderCustomHanging.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Estimates the tooltip's line count: the text width at size 13 times density, plus both
     * paddings, divided by the tooltip width, plus one. For example, bounds 200, density 2,
     * padding 10 and width 300 give (400 + 20) / 300 + 1 = 2. A text exactly 300 px wide also
     * counts as 2 lines.
     */
    public int linesCount(String text) {
        if (!isAdded()) {
            return 0;
        }
        // The first call sets up the shared paint and sizes, and later calls reuse them.
        if (bounds == null) {
            bounds = new Rect();
            paint = new Paint();
            paint.setTextSize(13);
            paint.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.SourceSansProReg));
            tooltipTextViewPadding = getResources().getDimensionPixelSize(R.dimen.cant_comment_tooltip_tv_padding);
            tooltipTextViewWidth = getResources().getDimensionPixelSize(R.dimen.cant_comment_tooltip_tv_width);
        }

        paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        int widthInPx = (int) Math.ceil((bounds.width() * DeviceUtils.getDeviceDensity(context)));
        widthInPx += (2 * tooltipTextViewPadding);
        int count = (widthInPx / tooltipTextViewWidth) + 1;
        return count;
    }

    /**
     * Builds "Locked by <name>" for items the user cannot comment on, shortened until linesCount
     * says it fits on one line.
     */
    private void computeTooltipDisplayPreInfo() {
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
        DetailResponse detailResponse = instanceFactory.getFeedManager().getItemDetail(resourceId);
        if (detailResponse == null || detailResponse.getItem() == null) {
            return;
        }

        if (!detailResponse.getItem().canComment(true) && !TextUtils.isEmpty(detailResponse.getItem().getPermissionsChangedBy())) {
            User editPermissionGrander = instanceFactory.getUserManager().getUserFromId(detailResponse.getItem().getPermissionsChangedBy());

            if (editPermissionGrander != null) {
                String tooltipDisplayString = editPermissionGrander.getDisplayName();
                boolean isTextCrunch = false;
                // Shorten the name until the tooltip text fits on one line
                for (; linesCount("Locked by " + (isTextCrunch ? tooltipDisplayString + "..." : tooltipDisplayString)) > 1 && tooltipDisplayString.length() > 1; isTextCrunch = true) {
                    // Each pass drops two characters and marks the name as cut, so later
                    // measurements include the "..."; a 9-character name becomes 7, then 5, until
                    // it fits or at most one character is left.
                    tooltipDisplayString = tooltipDisplayString.substring(0, tooltipDisplayString.length() - 2);
                }
                tooltipDisplayPreInfo = "Locked by " + tooltipDisplayString;
                if (isTextCrunch) {
                    tooltipDisplayPreInfo = tooltipDisplayPreInfo + "...";
                }
            }
        }
    }

    /**
     * Registers with the feed and group managers only; the connectivity registration happens in
     * initUiWidgetsAndListeners.
     */
    public void registerListners() {
        ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().registerListener(this);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().registerListener(this);
    }

    /**
     * Also drops the connectivity listener and the adapter's draw listener; finish calls it as the
     * exit animation starts.
     */
    public void unRegisterListners() {
        ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().unregisterListener(this);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().unregisterListener(this);
        ConvoInstanceFactory.getInstance(parentActivity).getNetworkConnectivityManager().unregisterListener(this);
        detailAdapter.removeOnDrawListener();
    }

    /**
     * "expand" makes v visible and slides it in from one height above; any other value slides it
     * up and hides it when done. Either way it takes 300 ms with a mild accelerate curve.
     */
    public void expandOrCollapse(final View v, String exp_or_colpse) {
        TranslateAnimation anim = null;
        if (exp_or_colpse.equals("expand")) {
            anim = new TranslateAnimation(0.0f, 0.0f, -v.getHeight(), 0.0f);
            v.setVisibility(View.VISIBLE);
        } else {
            anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -v.getHeight());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(anim);
    }

    /**
     * True when there is nothing to check (no detail, item or integration details) or when the
     * integration reports itself valid; only a present integration that is invalid gives false.
     */
    final boolean isValidateIntegration() {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
        return (detailResponse == null || detailResponse.getItem() == null || detailResponse.getItem().getIntegration_details() == null
                || detailResponse.getItem().getIntegration_details().isValidIntegration());
    }

    /**
     * Null unless the detail, the item, the integration details and the webhook id are all
     * present.
     */
    final String getWebhookId() {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
        return (detailResponse != null && detailResponse.getItem() != null && detailResponse.getItem().getIntegration_details() != null && detailResponse.getItem().getIntegration_details().getWebhook_id() != null) ?
                detailResponse.getItem().getIntegration_details().getWebhook_id() : null;
    }

    private void applyStyling(View root) {
        View topBar = root.findViewById(R.id.top_bar);
        TextView title = topBar.findViewById(R.id.title);
        StylesConfig.applyHeaderWithOutColorStyle(title);
        topBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
    }

    protected int getLoadMoreBackgroundColor() {
        return context.getResources().getColor(R.color.pull_to_refresh_loading_background_color);
    }

    /**
     * Shows the box with fresh comment data, enables it only if the detail is cached, and attaches
     * any markup file with the file it annotates.
     */
    protected void initCommentBox() {


        commentBox.showCommentBox(getNotePostCommentData(false), false);
        final DetailResponse detailResponse = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
        commentBox.toggleEnabled(detailResponse != null);
        commentBox.addFile(markupFile, annotationOnFile);

        if (markupFile != null) {
            // Retry until the adapter is available
            new Runnable() {
                @Override
                public void run() {

                    if (detailAdapter != null) {
                        detailAdapter.caComment(false);
                    } else {
                        detailListView.postDelayed(this, 1000);
                    }
                }
            }.run();
            // Cleared so that a later call does not attach the same file again.
            markupFile = null;
        }

    }

    /**
     * Builds the data a new comment is posted with. It starts from the box's own data when
     * annotating or replying to a comment, otherwise from a new object, then fills in the item
     * fields, file fields, PDF snippet text and origin. With includeFileAnnotation and no
     * annotated file, the file fields are cleared.
     */
    private PostCommentData getNotePostCommentData(boolean includeFileAnnotation) {
        PostCommentData data = null;
        if (includeFileAnnotation || !TextUtils.isEmpty(contextCommentId)) {
            data = commentBox.getPostCommentData();
        } else {
            data = new PostCommentData();
        }
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
        data.setResourceID(resourceId);
        if (detailResponse != null) {
            //item details
            data.setNoteTitle(detailResponse.getItem().getTitle());
            data.setNoteCreatedBy(detailResponse.getItem().getCreatedBy());
            data.setFeedID(detailResponse.getFeedId());
            data.setResourceType(detailResponse.getResourceType());

            if (!TextUtils.isEmpty(contextFileId)) {
                // Comment is a file annotation
                data.setFileID(contextFileId);
                updatePostCommentDataForContext(contextFileId, data);
            }
        }
        if (snippetPdfData != null) {
            data.setSnippetData(((SnippetText) snippetPdfData.getData()).getText());
        }
        if (includeFileAnnotation) {
            if (annotationOnFile == null) {
                // Clear the file id of the comment
                data.setFileID(null);
                updatePostCommentDataForContext(null, data);
            }
        }
        // Set comment origin type
        if (detailResponse != null && detailResponse.getBaseFeedItem() != null) {
            data.setOrigin(detailResponse.getBaseFeedItem().getOrigin());
        }
        return data;
    }

    /**
     * Fills reply and file fields for a file annotation, taking the file from annotationOnFile,
     * then from the context comment's files, then from the note's own files when there is no
     * context comment. On a file's first annotation it also sets contextCommentId from that file's
     * conversation uid, and later calls reuse it.
     */
    private void updatePostCommentDataForContext(String fileId, PostCommentData data) {
        ConvoFile file = null;
        file = annotationOnFile;
        if (TextUtils.isEmpty(contextCommentId)) {
            if (annotationOnFile != null) { // First time we are annotating file so we don't have contextCommentId
                contextCommentId = annotationOnFile.getConversationUid();
            }
        }
        //First by considering contextCommentId look for comment and file on whom current annotation
        //will be posted
        if (!TextUtils.isEmpty(contextCommentId)) {
            Conversation commentItem = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getConversationWithId(resourceId, contextCommentId);
            if (commentItem != null) {
                data.setConversationID(commentItem.getCitemUid());
                data.setReplyTo(commentItem.getFromUser());
                if (!TextUtils.isEmpty(fileId)) {
                    file = commentItem.getFile(fileId);
                }
            }
        }
        //Look for file in current details list
        if (file == null && !TextUtils.isEmpty(fileId)) {
            if (TextUtils.isEmpty(contextCommentId)) { //only if annotation is for file in note
                file = getFileInNote(this.resourceId, fileId);
            }
        }

        if (file != null) {
            String fileName = file.getName();
            String fileCreatedBy = file.getCreatedBy();
            int version = file.getVerInt();
            // Images are typed "images"; other files keep their own type.
            String type = file.isImage() ? "images" : file.getType();
            data.setFileName(fileName);
            data.setFileCreatedBy(fileCreatedBy);
            data.setFileVersion(version);
            data.setFileType(type);
        }
    }

    /**
     * Searches the note's attachments in order by file id; returns null for non-notes, missing
     * lists or no match.
     */
    private ConvoFile getFileInNote(String noteId, String fileId) {
        DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(noteId);
        if (detailResponse != null && (detailResponse instanceof NoteResponse) && fileId != null) {
            NoteResponse noteResponse = (NoteResponse) detailResponse;
            if (noteResponse.getFiles() != null && noteResponse.getFiles().getFiles() != null) {
                List<ConvoFile> files = noteResponse.getFiles().getFiles();
                for (int i = 0; i < files.size(); i++) {
                    ConvoFile componentObject = files.get(i);
                    if (componentObject.getFileId().equals(fileId)) {
                        return componentObject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills the header: the star, the owner's name and picture, the "To ..." addressee line and
     * the edited line. populateHeaderView runs when the "MORE" link is tapped.
     */
    private void populateHeaderView(final View parentView) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        GroupManager groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();

        parentView.findViewById(R.id._top).setVisibility(View.GONE);

        if (resourceId != null) {
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);

            if (detailResponse != null) {
                ItemDetail detail = detailResponse.getItem();

                parentView.findViewById(R.id.star_view).setVisibility(detailResponse.isStarred() ? View.VISIBLE : View.GONE);

                // set owner name and dp
                String createdBy = detail.getCreatedBy();
                if (createdBy != null && !createdBy.isEmpty()) {
                    User createdUser = userManager.getUserFromId(detail.getCreatedBy());
                    TextView name = parentView.findViewById(R.id.owner_name_tv);
                    StylesConfig.applyRegularLargeFont(name);
                    SimpleDraweeView dp = parentView.findViewById(R.id.owner_dp_iv);
                    FrescoLoader.setHierarchy(dp, null, 1,
                            ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                    if (createdUser != null) {
                        FrescoLoader.setImages(dp, UserUtils.getUserImageUrl(createdUser, null), ImageUtil.getDrawableWithNameInitials(this.context, createdUser));
                        name.setText(createdUser.getDisplayName());
                    } else {
                        FrescoLoader.setImages(dp, null, ImageUtil.getDrawableWithNameInitials(this.context, "Unknown User"));
                        name.setText("Unknown User");
                    }
                }

                TextView addresseesText = parentView.findViewById(R.id.addressees_names_tv);
                addresseesText.setTextColor(StylesConfig.toTextColor);
                StylesConfig.applyRegularMediumFont(addresseesText);
                addresseesText.setLinkTextColor(ThemeUtil.getTextColor(getActivity()));
                addresseesText.setMovementMethod(convoLinkMovementMethodInternal);
                StringBuilder plainMapping = new StringBuilder();
                StringBuilder htmlMapping = new StringBuilder();
                plainMapping.append("To ");
                htmlMapping.append("To ");

                // Names are added one at a time. After each, the line with a "+N more" suffix is
                // measured, and if it needs more than one line (without showAllAddresses) the loop
                // stops and shows "+N more" for the rest. With five names where adding the third
                // overflows, the line shows two names and "+3 more".
                java.util.List<Mapping> mappingList = detailResponse.getMappings().getMappings();
                if (mappingList.size() > 0) {
                    for (int i = 0; i < mappingList.size(); i++) {
                        Mapping mapping = mappingList.get(i);
                        StringBuilder plainNameText = new StringBuilder();
                        StringBuilder htmlText = new StringBuilder();
                        String name = null;
                        boolean isAccessable = true;
                        if (mapping.isGroup()) {
                            Group group = groupManager.getGroupFromId(mapping.getPublishedTo());
                            name = group != null ? group.getDisplayName() : "Unknown Group";
                            isAccessable = group != null && group.isAccessible() && group.isPublishable();
                        } else if (mapping.isUser()) {
                            User user = userManager.getUserFromId(mapping.getPublishedTo());
                            // If the user is not created yet then check if that user is current user then show me
                            if(user == null && mapping.getPublishedTo().equals(userManager.getThisUser().getUserId())) {
                                user = userManager.getThisUser();
                            }
                            if (user != null) {
                                if (userManager.isThisUser(user)) {
                                    name = "Me";
                                } else {
                                    name = user.getDisplayName();
                                }
                            } else {
                                name = "Unknown User";
                            }

                            isAccessable = user != null && user.isAccessible();

                        }
                        // This plain first name is replaced by the HTML line after the loop.
                        if (i == 0) {
                            addresseesText.setText(name);
                        }
                        plainNameText.append(name);
                        String htmlName = name;
                        // Only accessible users and groups become filter links; the others stay
                        // plain text.
                        if (isAccessable) {
                            htmlName = FeedDisplayUtils.getFilterHtmlText(mapping.getType(), mapping.getPublishedTo(), name);
                        }
                        htmlText.append(htmlName);
                        if (i < mappingList.size() - 1) {
                            plainNameText.append(", ");
                            htmlText.append(", ");
                        }
                        int height = 0;
                        height = DetailAdapter.getHeight(this.context, plainMapping.toString() + plainNameText.toString() + "+" + (mappingList.size() - i - 1) + " more", 14, addresseesText.getWidth(), FontsUtil.getTypeFace(this.context, FontsUtil.Font.SourceSansProReg), height);
                        if (!showAllAddresses && height > 1) {
                            plainMapping.append("+" + (mappingList.size() - i) + " more");
                            htmlMapping.append(FeedDisplayUtils.getMoreHtmlText("+" + (mappingList.size() - i) + " more"));
                            break;
                        }
                        plainMapping.append(plainNameText);
                        htmlMapping.append(htmlText);
                    }
                    addresseesText.setText(Html.fromHtml(htmlMapping.toString()));
                    URLSpanNoUnderline.stripUnderlines(addresseesText);
                } else {
                    addresseesText.setText("");
                }

                TextView updateInfoText = parentView.findViewById(R.id.update_info_tv);
                StylesConfig.applyRegularMediumFont(updateInfoText);
                updateInfoText.setTextColor(StylesConfig.toTextColor);

                View edited_dp_container = parentView.findViewById(R.id.editor_dp_iv_container);
                SimpleDraweeView editorDp = parentView.findViewById(R.id.editor_dp_iv);
                FrescoLoader.setHierarchy(editorDp, null, 1,
                        ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                edited_dp_container.setVisibility(View.GONE);

                // The edited line appears when an edit date and an editor are set and the edit
                // date differs from the creation date; the editor's picture shows only when
                // someone other than the owner made the edit.
                if (!(detail.getLastEditDate() == null || detail.getLastEditDate().isEmpty())
                        && !(detail.getLastEditBy() == null || detail.getLastEditBy().isEmpty())
                        && !detail.getLastEditDate().equals(detail.getCreatedDate())) {
                    User editedUser = userManager.getUserFromId(detail.getLastEditBy());
                    if (editedUser != null) {
                        StringBuilder editedBy = new StringBuilder("Edited");
                        if (!editedUser.getUserId().equals(createdBy)) {
                            edited_dp_container.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDp, UserUtils.getUserImageUrl(editedUser, null), ImageUtil.getDrawableWithNameInitials(this.context, editedUser));
                            editedBy.append(" by ");
                            editedBy.append(editedUser.getDisplayName());
                        }
                        editedBy.append(", ");
                        if (!StringUtil.isBlank(detail.getLastEditDate())) {
                            updateInfoText.setText(editedBy + TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detail.getLastEditDate()).getTime()));
                        } else {
                            updateInfoText.setText(editedBy);
                        }

                    } else if (!StringUtil.isBlank(detail.getLastEditDate())) {
                        updateInfoText.setText(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detail.getLastEditDate()).getTime()));
                    }

                } else if (!StringUtil.isBlank(detail.getLastEditDate())) {
                    updateInfoText.setText(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detail.getLastEditDate()).getTime()));
                }
            }
        }
    }

    protected void loadMoreConversations() {
        loadMoreConversations(false);
    }

    /**
     * Requests the next page when more comments exist. Otherwise it replays the
     * conversation-loaded callback 20 ms later, so the spinner and highlight state settle as if a
     * load had finished.
     */
    protected void loadMoreConversations(boolean isCommentScreen) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        if (feedManager.getItemDetail(resourceId).hasMoreComments()) {
            feedManager.loadDetailConversations(resourceId, isCommentScreen);
        } else {
            detailListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onFeedItemConversationDetailLoaded(feedManager, feedManager.getItemDetail(DetailFragment.this.resourceId), DetailFragment.this.resourceId, false);
                }
            }, 20);
        }
    }


    /**
     * Clears tooltips first. If the GIF picker is open, it is dismissed and the fragment finishes
     * 300 ms later, after the picker container is emptied.
     */
    @Override
    public void onBackPressed() {
        dismissTooltip();
        detailAdapter.removeToolTip();
        if (commentBox.isGiphyViewVisible()) {
            commentBox.dismissGiphyView();
            commentBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    giphyViewContainer.removeAllViews();
                    finish();
                }
            }, 300);

        } else {
            giphyViewContainer.removeAllViews();
            finish();
        }
    }

    /**
     * Refreshes everything that depends on the cached detail on the UI thread: the list, an
     * optional jump to the last row, the callback, the deleted placeholder, the like strip, the
     * permissions and the box's comment data. It does nothing once the fragment is detached.
     */
    private void updateUi(final boolean scrollToBottom) {
        if (parentActivity != null) {
            UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
                @Override
                public void run() {
                    detailAdapter.notifyDataSetChanged();

                    if(scrollToBottom){
                        detailListView.setSelection(detailAdapter.getCount() - 1);
                    }

                    if(uiUpdatedCallBack != null){
                        uiUpdatedCallBack.uiUpdated();
                    }
                    updateDeletedUi();

                    if (isDetailView()) {
                        updateLikeCommentStrip();
                    }

                    updatePermissionsUi();
                    commentBox.setPostCommentData(getNotePostCommentData(isReplying));
                }
            });
        }
    }

    /**
     * Applies the comment permission to the box, the tooltip and the list, then chooses the
     * restricted and disabled share lists the comment box receives, from edit permission, sharing
     * and ownership.
     */
    private void updatePermissionsUi() {

        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);

        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);

        if (detailResponse != null) {
            boolean canComment = detailResponse.getItem().canComment(true);

            viewOnlyTooltipContainer.setVisibility(canComment ? View.GONE : View.VISIBLE);
            commentBox.setVisibility(canComment ? View.VISIBLE : View.GONE);

            // While editing, a comment that has a comment image and no files keeps commenting in
            // the list off.
            boolean canCommentOnEdit = canComment;
            if (editingConversation != null) {
                canCommentOnEdit = (TextUtils.isEmpty(editingConversation.getDisplayProperties().getCommentImageUrl())
                        || editingConversation.hasFiles()) & canComment;
            }
            detailAdapter.caComment(canCommentOnEdit);

            if(commentBox!=null){
                if (!canComment) {
                    commentBox.flushViews(true);
                    commentBox.showGiphyView(false,false);
                }

                // The first matching branch wins. Editors with sharing on get no lists, as do
                // editors who own the post and non-editors when sharing is on or they own the
                // post. An editor of someone else's post with sharing off gets mapped users and
                // groups, plus the creator, as a disabled list.
                if (detailResponse.getItem().canEdit(true) && detailResponse.getItem().isSharingEnable()) {
                    commentBox.setRestrictedShareList(null);
                    commentBox.setDisableShareList(null);
                } else if (detailResponse.getItem().canEdit(true) && !detailResponse.getItem().isSharingEnable()
                        && !detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId())) {
                    // Adds only publishable, accessible groups that members may post in, and
                    // accessible users; the creator is appended if not already present.
                    java.util.List<Mapping> mappingList = detailResponse.getMappings().getMappings();
                    java.util.List<ShareBase> disabledList = new ArrayList<>();
                    GroupManager groupManager = convoInstanceFactory.getGroupManager();
                    UserManager userManager = convoInstanceFactory.getUserManager();
                    User createdBy = userManager.getUserFromId(detailResponse.getCreatedBy());
                    for (Mapping mapping : mappingList) {
                        if (mapping.isGroup()) {
                            Group group = groupManager.getGroupFromId(mapping.getPublishedTo(), true);
                            if (group != null && group.isPublishable() && group.getMember_can_post_in_this_group() && group.isAccessible())
                                disabledList.add(group);
                        } else {
                            User user = userManager.getUserFromId(mapping.getPublishedTo());
                            if (user != null && user.isAccessible()) {
                                disabledList.add(user);
                            }
                        }
                    }
                    if (!disabledList.contains(createdBy))
                        disabledList.add(createdBy);

                    commentBox.setRestrictedShareList(null);
                    commentBox.setDisableShareList(disabledList);
                }
                else if (detailResponse.getItem().canEdit(true) && (detailResponse.getItem().isSharingEnable() || detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId()))) {
                    commentBox.setRestrictedShareList(null);
                    commentBox.setDisableShareList(null);
                } else if (!detailResponse.getItem().canEdit(true) && (detailResponse.getItem().isSharingEnable() || detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId()))) {
                    commentBox.setDisableShareList(null);
                    commentBox.setRestrictedShareList(null);
                } else if (!detailResponse.getItem().canEdit(true) && !detailResponse.getItem().isSharingEnable() && detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId())) {
                    commentBox.setDisableShareList(null);
                    commentBox.setRestrictedShareList(null);
                } else {
                    java.util.List<Mapping> mappingList = detailResponse.getMappings().getMappings();
                    java.util.List<ShareBase> disabledList = new ArrayList<>();
                    GroupManager groupManager = convoInstanceFactory.getGroupManager();
                    UserManager userManager = convoInstanceFactory.getUserManager();
                    for (Mapping mapping : mappingList) {
                        if (mapping.isGroup()) {
                            Group group = groupManager.getGroupFromId(mapping.getPublishedTo(), true);
                            if (group != null && group.isPublishable() && group.getMember_can_post_in_this_group() && group.isAccessible())
                                disabledList.add(group);
                        } else {
                            User user = userManager.getUserFromId(mapping.getPublishedTo());
                            if (user != null && user.isAccessible()) {
                                disabledList.add(user);
                            }
                        }
                    }
                    User createdBy = userManager.getUserFromId(detailResponse.getCreatedBy());
                    if (!disabledList.contains(createdBy))
                        disabledList.add(createdBy);
                    // The remaining case is a non-editor of someone else's post with sharing off,
                    // for which this first test holds, so the list becomes the disabled list.
                    if (!detailResponse.getItem().isSharingEnable() && !detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId())) {
                        commentBox.setDisableShareList(disabledList);
                        commentBox.setRestrictedShareList(null);
                    } else if (!detailResponse.getItem().isSharingEnable() && !detailResponse.getItem().getCreatedBy().equals(convoInstanceFactory.getUserManager().getThisUserId()) && detailResponse.getItem().canEdit(true)) {
                        commentBox.setRestrictedShareList(null);
                        commentBox.setDisableShareList(disabledList);

                    } else {
                        commentBox.setRestrictedShareList(disabledList);
                        commentBox.setDisableShareList(null);
                    }
                }
                commentBox.updateUi();
            }
        }
    }


    protected void updateUi() {
        updateUi(false);
    }

    public void setNoteSnippetTooltipAllowed(boolean isNoteSnippetTooltipAllowed) {
        this.isNoteSnippetTooltipAllowed = isNoteSnippetTooltipAllowed;
    }

    /**
     * Needs the caller's switch, a first list row drawn with its top at exactly 0 (the list at its
     * very top), and SnippetTooltipHandler's own decision.
     */
    private boolean isNoteSnippetTooltipAllowed() {
        return isNoteSnippetTooltipAllowed && detailListView.getChildAt(0) != null && detailListView.getChildAt(0).getTop() == 0 && SnippetTooltipHandler.isShowNoteSnippetTooltip(context, true);
    }

    /**
     * Reply links tapped in text always turn on automatic mention of the replied-to user.
     */
    @Override
    public void handleIsReplyLink(TextView textView, String conversationReplyLink) {
        if (null != commentBox) {
            commentBox.setAutoAtMentionRepliedUser(true);
        }
        handleIsReplyLink(conversationReplyLink, true);
    }

    /**
     * Any edit in progress is cancelled before the reply starts.
     */
    public void handleIsReplyLink(String conversationReplyLink, boolean isFromLink) {
        if (null != commentBox) {
            commentBox.cancelEditConversation(null);
        }
        replyComment(ConversationRenderUtils.getConversationReplyLinkDataFromConversationLink(conversationReplyLink),
                isFromLink);
        isReplyFromNotification = false;
    }

    /**
     * Turns the box into a reply. It sets the conversation and reply-to fields, keeps an existing
     * file annotation, closes any thread, and scrolls to the replied comment unless a file is
     * being annotated.
     */
    public void replyComment(ConversationRenderUtils.ConversationReplyLinkData conversationReplyLinkData, boolean isFromLink) {
        isReplying = true;
        updatePermissionsUi();
        PostCommentData postCommentData = commentBox.getPostCommentData();
        postCommentData.setConversationID(conversationReplyLinkData.conversationID);
        postCommentData.setReplyTo(conversationReplyLinkData.replyTo);
        if (!commentBox.hasFileAnnotation()) {
            postCommentData.setFileID(conversationReplyLinkData.fileId);
        }
        commentBox.showCommentBox(postCommentData, isFromLink);
        dismissThreadView();
        if (annotationOnFile == null) {
            scrollAndHighlightSelectedConversation(conversationReplyLinkData.conversationID);
        }
    }

    /**
     * Returns the position of the comment in the list
     * @param commentID     Id of the comment
     */
    private int getPositionFromCommentId(final String commentID) {
        final FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        int conversationsCount = 0;
        if (feedManager.getItemDetail(resourceId) != null) {
            conversationsCount = feedManager.getItemDetail(resourceId).getCommentCount();
        }

        int conversationPositionInList = feedManager.positionOfConversation(resourceId, commentID);
        int questionsCount = 1;
    	int positionInListView = -1;
        if (conversationPositionInList != -1) {
            // This simplifies to top views + questionsCount + index, so 3 header rows and a
            // comment at index 4 give row 8, whatever conversationsCount is.
            positionInListView = detailAdapter.getTopViewsCount() + conversationsCount
        			- ((conversationsCount - questionsCount) - conversationPositionInList);
        }
        return positionInListView;
    }

    /**
     * Runs when the item detail arrives. It may mark snippet tooltip anchors in the content and
     * records the detail as loaded. It then refreshes the UI, uses flags left by the conversation
     * callback to scroll or to open a pending file or snippet, and finally gives openEditMode its
     * chance.
     */
    @Override
    public void onFeedItemDetailLoaded(final DetailResponse detailResponse) {
        // Read before anything changes the list, because the check depends on the first row's
        // position.
        boolean noteSnippetTooltipAllowed = isNoteSnippetTooltipAllowed();

        UserManager userManager =  ConvoInstanceFactory.getInstance(context).getUserManager();
        if (detailResponse != null && !detailResponse.getLikeByMe(userManager.getThisUserId())
                && !detailResponse.getCreatedBy().equals(userManager.getThisUser().getUserId())) {
            // The same acknowledge auto-like as in onCreateView, now using the loaded detail.
            if (detailResponse.getItem().getIs_acknowledge_post()) {
                ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().toggleLikePost(feedItem);
            }
        }

        if (detailResponse != null &&
                detailResponse.getItem().getIs_acknowledge_post()) {
            updateLikeCommentStrip(true);
        }

        // Inserts two empty span markers around roughly the third to fifth words of the HTML,
        // skipping tags. In "one two three four five six ...", the start marker lands before
        // "three" and the end marker right after "five".
        if(noteSnippetTooltipAllowed) {
            try {
                String completeText = detailResponse.getItem().getCompleteText();
                if(completeText.length() > 50) {
                    int i = 0;
                    int characterCount = 0;

                    int startIndex = -1;
                    int endIndex = -1;

                    // The walk has no bound of its own; it ends by a break or by an exception handled below.
                    while (true) {
                        // A space or a closing paragraph only counts as a word border when it is not next to
                        // another space, a closing paragraph or an empty paragraph.
                        boolean nextIsBorder = true;
                        boolean previousIsBorder = true;

                        if(completeText.length() >= i && completeText.charAt(i + 1) == ' ') {
                            nextIsBorder = false;
                        } else if(completeText.length() >= i + 11 - 1 && completeText.substring(i + 4, i + 11).equals("<p></p>")) {
                            nextIsBorder = false;
                        } else if(completeText.length() >= i + 4 - 1 && completeText.substring(i, i + 4).equals("</p>")) {
                            nextIsBorder = false;
                        }

                        if(i != 0) {
                            if(completeText.charAt(i - 1) == ' ') {
                                previousIsBorder = false;
                            } else if(i >= 7 && completeText.substring(i - 7, i).equals("<p></p>")) {
                                previousIsBorder = false;
                            } else if(i >= 4 && completeText.substring(i - 4, i).equals("</p>")) {
                                previousIsBorder = false;
                            }
                        }

                        // A space at index 0 never counts, so leading whitespace does not start
                        // the count.
                        if(completeText.charAt(i) == ' ' && nextIsBorder && previousIsBorder) {
                            if(i != 0) {
                                characterCount++;
                            }
                        } else if(completeText.charAt(i) == '<') {
                            // A closing paragraph tag also ends a word.
                            if(completeText.length() > i + 2 && completeText.charAt(i + 1) == '/' && completeText.charAt(i + 2) == 'p') {
                                if(nextIsBorder && previousIsBorder && i != 0) {
                                    characterCount++;
                                }
                            }

                            // Jumps to the tag's closing '>', and the next pass steps past it.
                            i = completeText.indexOf('>', i);

                            if(characterCount >= 2) {
                                if(characterCount >= 5) {
                                    break;
                                }

                                endIndex = i;
                            } else {
                                startIndex = i + 1;
                            }

                            continue;
                        }

                        i++;

                        if(characterCount >= 2) {
                            if(characterCount >= 5) {
                                break;
                            }

                            endIndex = i;
                        } else {
                            startIndex = i + 1;
                        }
                    }

                    if(startIndex != -1 && endIndex != -1) {
                        // The end marker goes in first; startIndex is not after endIndex, so it
                        // still points to the same place afterwards.
                        String result = completeText.substring(0, endIndex) +
                                "<span id='txt_snippet_tooltip_end'></span>" + completeText.substring(endIndex);
                        result = result.substring(0, startIndex) +
                                "<span id='txt_snippet_tooltip_start'></span>" + result.substring(startIndex);
                        detailResponse.getItem().setCompleteText(result);
                    }
                }
            } catch(Exception e) {
                // Any failure logs at most 300 characters of the content and turns the tooltip off
                // for this load.
                String original = detailResponse.getItem().getCompleteText();
                original = original.length() > 300 ? original.substring(0, 300) : original;
                Log.e("DetailFragment", "original = " + original, e);
                noteSnippetTooltipAllowed = false;
            }
        }

        detailAdapter.setNoteSnippetTooltipAllowed(noteSnippetTooltipAllowed);

        feedItemDetailLoaded = true;
        // For comment opens, the content is rendered for measuring when the adapter has no WebView
        // height yet and the item has a non-null location.
        if (animationData != null && animationData.getIsOpeningFromComment()) {
	        if(detailAdapter.getContentWebViewHeight() <= 0
	                && detailResponse.getItem().getLocation()!=null){
	            populateContentView(detailResponse);
	        }
        }
        
        updateUi();
        // Likes open now only if no comment is waiting to be highlighted.
        if (openLikes && (StringUtil.isBlank(conversationToHighlight) || conversationToHighlight.isEmpty())) {
            openLikesDrawer();
        }
        // If the conversations loaded first, the pending highlight or the comments scroll runs
        // now.
        if (feedItemConversationsLoaded) {
            if (!StringUtil.isBlank(conversationToHighlight) && !conversationToHighlight.isEmpty()) {
                scrollAndHighlightSelectedConversation(conversationToHighlight);
            } else if (scrollToComments) {
                scrollToComments = false;
                scrollToCommentsSection();
            }
        }

        if(!TextUtils.isEmpty(pendingSubResourceId)) {
            openSubResource(detailResponse);
        }

        if (detailResponse != null && detailResponse.getItem() != null &&
                detailResponse.getItem() instanceof NoteItemDetail) {
            NoteItemDetail noteItemDetail = (NoteItemDetail) detailResponse.getItem();
            if (!TextUtils.isEmpty(noteItemDetail.getResourceType()) &&
                    ResourceUtils.isChat(noteItemDetail.getResourceType())) {
                rootView.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }

        // A pending snippet tap takes priority over the current snippet conversation; playback
        // waits 500 ms and is skipped while the detail is still loading.
        String snippetConversationId = TextUtils.isEmpty(snippetConversationIdPending) ?
                this.snippetConversationId : snippetConversationIdPending;
        if(!TextUtils.isEmpty(snippetConversationId) && detailResponse != null && !detailResponse.isLoading()) {
            final String snippetConversationIdFinal = snippetConversationId;

            detailListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playbackNoteSnippet(resourceId, snippetConversationIdFinal, null, null);
                }
            }, 500);
        }

        computeTooltipDisplayPreInfo();
        // Marks the detail as retrieved and tries openEditMode, which still needs the lock and an
        // edit request.
        noteResponseRetrieved = true;
        openEditMode(detailResponse);
    }

    public void setOpenEditViewAfterDetailsLoaded(boolean noteEditable){
        openEditViewAfterDetailsLoaded = noteEditable;
    }

    /**
     * Renders the item's text into the hidden dummy WebView so its height can be measured.
     * Paragraphs become line breaks, link items get their source link appended, the HTML is
     * cleaned with Jsoup's relaxed whitelist and styled, and onPageFinished reports the height
     * through JavaScriptInterface.
     */
    private void populateContentView(DetailResponse detailResponse){
    	View dummyLayout= rootView.findViewById(R.id.link_detail_layout_dummy);
        ItemDetail detailItem = detailResponse.getItem();

        if (detailItem != null) {

            boolean isLinkType = ResourceUtils.isLink(detailItem.getType());
            String text_completeText = detailResponse.getItem().getCompleteText();
            String text_previewText= detailResponse.getItem().getPreviewText();
            final WebView webView_detailView = rootView.findViewById(R.id.link_detail_WebView_dummy);
            webView_detailView.getSettings().setUseWideViewPort(false);
            webView_detailView.getSettings().setDefaultFontSize(15);
            webView_detailView.getSettings().setJavaScriptEnabled(true);
            // Falls back to the preview text when there is no complete text.
            if(text_completeText == null || text_completeText.isEmpty()) {
                text_completeText = text_previewText;
            }
            if(!StringUtil.isBlank(text_completeText)) {

                // For example, "<p>a</p><p>b</p>" becomes "a<br>b<br>".
                text_completeText = text_completeText.replaceAll("<p>", "").replaceAll("<\\/p>", "<br>");
                if (isLinkType) {
                    String link = ((LinkItemDetail) detailResponse.getItem()).getSource();
                    link = "<br>" + CustomTextUtils.createSimpleLink(link, link);
                    if (text_completeText != null)
                        text_completeText += link;
                    else
                        text_completeText = link;
                }


                dummyLayout.setVisibility(View.VISIBLE);
                WebSettings webViewSetting = webView_detailView.getSettings();
                webViewSetting.setUseWideViewPort(false);
                webViewSetting.setDefaultFontSize(15);
                webView_detailView.getSettings().setJavaScriptEnabled(true);
                webView_detailView.addJavascriptInterface(new JavaScriptInterface(), "Android");

                webView_detailView.loadDataWithBaseURL(null,
                        StylesConfig.applyHtmlBodyTextStyle(Jsoup.clean(text_completeText, Whitelist.relaxed()), context),
                        "text/html", "utf-8", null);
                // Every link tap in the page goes to the app's link handler instead of loading
                // inside the WebView.
                webView_detailView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView viewWeb, final String userUrl) {
                        // Open Url Handling
                        convoLinkMovementMethod.handleLink(userUrl);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Reports the rendered content height back through the JavaScript interface.
                        view.loadUrl("javascript:Android.resize(document.body.getBoundingClientRect().height)");
                        super.onPageFinished(view, url);
                    }
                });

                webView_detailView.setFocusable(true);
                webView_detailView.setFocusableInTouchMode(true);
                webView_detailView.setLongClickable(true);
            }
        }
    }

    /**
     * After a one-second delay, scrolls to the first row after the header rows, which is the first
     * comment.
     */
    private void scrollToCommentsSection() {
        detailListView.postDelayed(new Runnable() {

            public void run() {
                smoothScrollToPositionFromTop(animationData, detailListView, detailAdapter.getTopViewsCount());
            }
        }, 1000);

    }
    /**
     * Runs after a page of conversations loads, or fails when callFail is set, and is also
     * replayed by loadMoreConversations and by poll updates. It clears the loading flags,
     * highlights a pending comment and refreshes the list on the UI thread, then decides whether
     * snippet playback or a pending thread has to change.
     */
    @Override
    public void onFeedItemConversationDetailLoaded(final FeedManager manager, final DetailResponse detailResponse,
                                                   final String _resourceId, final boolean callFail) {

        // A pending file inside the highlighted comment is opened from that comment's files.
        if(!TextUtils.isEmpty(pendingSubResourceId) && !TextUtils.isEmpty(conversationToHighlight)) {
            openSubResource(manager.getConversationFiles(_resourceId, conversationToHighlight), false);
        }

        feedItemConversationsLoaded = true;
        areResponseConversationPropertiesReset = false;

        // While a comment is being published, any highlight request is dropped.
        if (detailResponse.isPublishingComment()) {
            conversationToHighlight = null;
        }
        if (null != parentActivity) {
            parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The UI work happens only for this resource, and callbacks for other items
                    // are ignored here.
                    if (null != _resourceId && resourceId.equals(_resourceId)) {
                        detailResponse.setLoadingConversations(false);
                        detailResponse.setShowLoadingConversations(false);
                        areResponseConversationPropertiesReset = true;
                        boolean conversationScrolled = false;

                        if (!callFail) {
                            if (!TextUtils.isEmpty(conversationToHighlight)) {
                                conversationScrolled = scrollAndHighlightSelectedConversation(conversationToHighlight,
                                        false, true, true);
                            }
                            // Only keep the list at the bottom when no comment was scrolled to.
                            conversationScrolled = detailListView.isAtBottom() && !conversationScrolled;
                        }
                        updateUi(conversationScrolled);

                        if (feedItemDetailLoaded) {
                            if (scrollToComments) {
                                scrollToComments = false;
                            }
                        }
                    }
                }
            });
        }

        // runOnUiThread runs the task at once when already on the UI thread; otherwise the flags
        // are cleared here before it runs.
        if (!areResponseConversationPropertiesReset) {
            detailResponse.setLoadingConversations(false);
            detailResponse.setShowLoadingConversations(false);
            areResponseConversationPropertiesReset = true;
        }
        // Playback stops if its conversation is no longer in the loaded data.
        if(snippetConversation != null &&
                manager.getConversationWithId(resourceId, snippetConversation.getCitemUid()) == null) {
            cancelPlayback(null, -1, null);
        }

        // Show thread view for a comment if it is pending to show.
        if(!TextUtils.isEmpty(threadId)) {
            showThread(threadId, false);
        }
    }

    /**
     * Opens the likes drawer for the item.
     */
    public void openLikesDrawer() {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        // Asks the likes view to load likes when they are not loaded yet, and clears the openLikes
        // request.
        ConvoMain.context.openLikesFragment(detailResponse, null, false, null, resourceId,
                !detailResponse.isLikesLoaded(), false);
        openLikes = false;
    }

    /**
     * Starts the timer that removes the comment highlight.
     */
    private void startTimerToUnhighlightComment() {
        if (null != deletedView) {
            deletedView.postDelayed(unhighlightRunnable, 5000);
        }
    }

    /**
     * Calling remove callback on deletedView. This will stop execution of {@link #unhighlightRunnable}
     */
    private void cancelUnhighlightTimer() {
        if (null != deletedView) {
            deletedView.removeCallbacks(unhighlightRunnable);
        }
    }

    /**
     * Links to a comment of this same item, other than comment-file links, are highlighted in
     * place. Everything else goes to the outer listener, and any pending highlight is dropped.
     */
    @Override
    public void handleIsWelrelorLink(TextView textView, String url) {
        UrlUtils.CommentReplyId commentReplyId = UrlUtils.isReplyCommentId(url);
        if (!UrlUtils.isCommentFileLink(url) && commentReplyId != null && commentReplyId.resourceId != null
                && commentReplyId.resourceId.equals(resourceId)) {
            // The link points to a comment of this item, so highlight it in place.
            scrollAndHighlightSelectedConversation(commentReplyId.replyCommentId, true, true, false);
        } else {
            conversationToHighlight = null;
            convoLinkMovementMethodListener.handleIsWelrelorLink(null, url);
        }
    }

    /**
     * Default form: no forced scroll, highlight on, and no text highlight.
     */
    public boolean scrollAndHighlightSelectedConversation(String conversationId){
        return scrollAndHighlightSelectedConversation(conversationId, false, true, false);
    }

    /**
     * Requests the page holding conversationId when more comments, or a notification reply, may
     * exist and no load is running, and returns true when a request was sent. With load true, the
     * id becomes the highlight target. If the comment is known to be deleted, or nothing more can
     * load, a toast says so unless a file is pending.
     */
    private boolean loadConversationsTillConversationId(String conversationId, boolean load) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
        DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
        boolean conversationLoading = false;
        if(detailResponse != null && !TextUtils.isEmpty(conversationId)) {
            boolean isMoreToLoad = detailResponse.hasMoreComments() || isReplyFromNotification;
            if(!detailResponse.isConversationDeleted(conversationId) && isMoreToLoad) {
                if(!detailResponse.isLoadingConversations()) {
                    conversationLoading = true;
                    if (load) {
                        conversationToHighlight = conversationId;
                    }
                    feedManager.loadCommentsPage(detailResponse, false, conversationId);
                }
            } else if(load && TextUtils.isEmpty(pendingSubResourceId)) {
                DialogsUtil.showToast(parentActivity, "That comment has been deleted.");
                if (conversationId.equals(conversationToHighlight)) {
                    conversationToHighlight = null;
                }
            }
        }
        return conversationLoading;
    }



    /**
     * Returns false when the post is blank or the comment is not loaded yet, in which case a page
     * load starts. Otherwise it turns on the highlight when correctScroll is set, starts the
     * five-second unhighlight timer, and scrolls after 200 ms, or 500 ms in detail view, where the
     * row is offset by the header rows.
     */
    public boolean scrollAndHighlightSelectedConversation(final String conversationId, final boolean forceScroll,
                                                          final boolean correctScroll,  boolean showHighlightedText) {
    	if(isShowBlankView()) {
            return false;
        }

    	final FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
    	
        int searchedConversationPosition = (feedManager.positionOfConversation(resourceId, conversationId));
        final DetailResponse response = feedManager.getItemDetail(resourceId);

        if(searchedConversationPosition == -1) {
            loadConversationsTillConversationId(conversationId, true);
            return false;
        }

        int delay = 200;

        if (isDetailView()) {
            delay = 500;
            searchedConversationPosition += detailAdapter.getTopViewsCount();
        }
        if (correctScroll) {
        	detailAdapter.setHighLightFlag(true);
            detailAdapter.setHighLightConversationId(conversationId);
        }
        // Start timer to unhighlight comment.
        startTimerToUnhighlightComment();
        detailAdapter.notifyDataSetChanged();

        final int _searchedConversationPosition = searchedConversationPosition;
        detailListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While replying with transcript scrolling off, isReplying decides whether the
                // scroll is forced; otherwise forceScroll does.
                if (isReplying && detailListView.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED) {
                    smoothScrollToPositionFromTop(animationData, detailListView, _searchedConversationPosition, isReplying);
                } else {
                    smoothScrollToPositionFromTop(animationData, detailListView, _searchedConversationPosition, forceScroll);
                }
            }
        }, delay);

        // The target is cleared only when it equals conversationId, in three cases: after the
        // animation outside the main feed with no load running; always when opened from the main
        // feed; and without animation data when no load is running and correctScroll is false.
        if((animationData != null && !animationData.isFromMainFeed && !response.isLoadingConversations()) &&
                hasAnimated && !StringUtil.isBlank(conversationToHighlight) && conversationToHighlight.equals(conversationId) ||
                ((!StringUtil.isBlank(conversationToHighlight) && conversationToHighlight.equals(conversationId) &&
                        animationData != null && animationData.isFromMainFeed)) ||
                !StringUtil.isBlank(conversationToHighlight) && conversationToHighlight.equals(conversationId) &&
                        animationData == null && !response.isLoadingConversations() && !correctScroll) {
            conversationToHighlight = null;
        }

        return true;
    }

    public void smoothScrollToPositionFromTop(AnimationData animationData, android.widget.ListView listView, final int searchedConversationPosition){
        smoothScrollToPositionFromTop(animationData, listView, searchedConversationPosition, false);
    }

	/**
	 * Scrolls so that position sits at the top. It acts only for filtered-search opens with a
	 * position above 0, with no animation data, or when end is true. It stops early if the row is
	 * already at the top, or is visible while the list cannot scroll further down.
	 */
	public void smoothScrollToPositionFromTop(AnimationData animationData, final android.widget.ListView pullView, final int position, boolean end) {
		if (position < 0) {
			return;
		}

		if ((animationData != null && animationData.isFilteredSearch() && position > 0) || animationData == null || end) {
			
			disableScrollToBottom();
			final View composeBox = getChildAtPosition(pullView, position);
			if (composeBox != null
					&& (composeBox.getTop() == 0 || 
							(composeBox.getTop() > 0 && !pullView.canScrollVertically(1)))) {
				return;
			}
			// After the smooth scroll settles, a one-shot listener re-selects the row, retrying up
			// to three times until it is the first visible row, then nudges it by its remaining
			// top offset so it sits flush.
			scrolls.addScrollListener(new AbsListView.OnScrollListener() {

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
						
						scrolls.removeListener(this);

						final Handler handler = new Handler();// Post job to monitor when the scroll action is finished.
						repositionTries = 3;
						handler.post(new Runnable() {
							@Override
							public void run() {
								view.setSelection(position);
								if (repositionTries-- <= 0) {
									return;
								}else if (view.getFirstVisiblePosition() != position) {
									handler.post(this);
								}else {
									final int top = view.getChildAt(0).getTop();
									if (top != 0)
										view.smoothScrollBy(top, 0);
								}
							}
						});
					}
				}
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			
			pullView.setOnScrollListener(scrolls);
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					pullView.getChildCount();
					pullView.smoothScrollToPositionFromTop(position, 0);
				}
			});
		}
	}

	/**
	 * Maps an adapter position to a visible child; for example, first visible 10 and position 12
	 * give child 2. Positions not currently on screen give null.
	 */
	public static View getChildAtPosition(android.widget.ListView pullView, final int position) {
		final int wantedChild = position - pullView.getFirstVisiblePosition();
		if (wantedChild < 0 || wantedChild >= pullView.getChildCount()) {
			return null;
		}
		return pullView.getChildAt(wantedChild);
	}

	/**
	 * Forwarded to the outer listener, and the thread view is closed as well.
	 */
	@Override
	public void handleIsLikeLink(TextView textView, String url) {
		this.convoLinkMovementMethodListener.handleIsLikeLink(null, url);
		dismissThreadView();
	}

	@Override
	public void handleIsCountLink(TextView textView, String url) {
		this.convoLinkMovementMethodListener.handleIsCountLink(null, url);
	}

	/**
	 * A thread tap opens the thread of the linked conversation; any other tap closes the thread
	 * view.
	 */
	@Override
	public void handleIsThreadLink(TextView textView, String url, boolean isThreadClick) {
		if (isThreadClick) {
			showThread(ConversationRenderUtils.getConversationLinkDataFromConversationLink(url).conversationID, true);
		} else {
			dismissThreadView();
		}
	}

	/**
	 * Shows only the thread that contains the given conversation. If the replied-to comment is not
	 * loaded yet, more pages are requested and threadId stays set for a retry. Otherwise it alerts
	 * and closes the thread when the replied-to comment is gone or the thread has one item, alerts
	 * when the quoted text is no longer in the replied comment, and else hands the thread to the
	 * adapter.
	 */
	private void showThread(String threadOpeningConversationID, boolean checkDeletedReplyToConversation) {
		
		threadId = null;
		FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
		final ConversationThreadData conversationThreadData = feedManager.getConversationThread(resourceId, threadOpeningConversationID);
		final List<Conversation> threadConversations = conversationThreadData.threadConversations;
		if (threadConversations.size() > 0) {
			
			Conversation lastConversation = null;
			SnippetData lastConversationReplySnippetData = null;
			for (Conversation conversation : threadConversations) {
				String feedCommentId = conversation.getCitemUid();
				if (feedCommentId.equals(threadOpeningConversationID)) {
					lastConversation = conversation;
					detailAdapter.setCommentSnippetId(conversation.getResourceLink().getCollaborationInfo().getRepliedToCommentId());
					detailAdapter.setSnippetData(conversation.getResourceLink().getCollaborationInfo().getSnippetData());
					lastConversationReplySnippetData = conversation.getResourceLink().getCollaborationInfo().getSnippetData();
					break;
				}
			}
			
			DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
			// The last entry is used as the comment being replied to, and the first entry as the
			// start of the thread.
			Conversation replyToCommentConversation = threadConversations.get(threadConversations.size() - 1);
			Conversation firstThreadConversation = threadConversations.get(0);
			threadId = threadOpeningConversationID;
			if (replyToCommentConversation.isReplied()
					&& (firstThreadConversation == replyToCommentConversation || firstThreadConversation
							.getResourceLink().getCollaborationInfo().getSnippetData() == null)) {
				if (loadConversationsTillConversationId(replyToCommentConversation.getResourceLink()
						.getCollaborationInfo().getRepliedToCommentId(), false)) {
					if (checkDeletedReplyToConversation) {
						// A copy of the loaded comments is stored as the frozen secondary list
						// while more pages load.
						List<Conversation> paginatedConversations = new ArrayList<Conversation>(detailResponse
								.getConversations().getComments());
						detailResponse.setSecondaryConversations(new DetailConversationResponse(
								detailResponse.getFeedId(), paginatedConversations));
						detailResponse.setFreezeSeconcaryConversations(true);
						UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
							@Override
							public void run() {
								detailAdapter.notifyDataSetChanged();
							}
						});
					}
					return;
				}
			}
			
			// The thread data is complete, so any frozen list is released.
			detailResponse.setFreezeSeconcaryConversations(false);
			detailResponse.setSecondaryConversations(null);
			
			if (checkConversationIsDeleted(detailResponse.getConversations().getComments(), lastConversation,
					lastConversationReplySnippetData) || threadConversations.size() == 1) {
				if (isVisible()) {
					DialogsUtil.showAlertDialog(parentActivity, "Oops!",
							"The comment that this thread is referring to is deleted by user.");
				}
				if (!TextUtils.isEmpty(threadId)) {
					dismissThreadView();
				}
				return;
			} else {
				
				if (checkDeletedReplyToConversation && lastConversationReplySnippetData != null
						&& lastConversationReplySnippetData.getData() instanceof SnippetText) {
					SnippetText text = (SnippetText) lastConversationReplySnippetData.getData();
					// If the replied comment no longer contains the quoted text, the comment
					// snippet is dropped and the user is told it was edited.
					if (!replyToCommentConversation.getCommentContentTextSpan().toString().contains(text.getText())) {
						detailAdapter.removeHighlight();
						showAlertDialogForEditedComment();
						detailAdapter.setCommentSnippetId(null);
						detailAdapter.setSnippetData(null);
						UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
							@Override
							public void run() {
								detailAdapter.notifyDataSetChanged();
							}
						});
						return;
					}
				}
			}

			final List<Conversation> nonThreadConversations = conversationThreadData.nonThreadConversations;

			UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
				@Override
				public void run() {
					detailAdapter.setThreadConversations(threadConversations, nonThreadConversations,
							conversationThreadData.firstThreadCommentPosition);
					detailAdapter.notifyDataSetChanged();
				}
			});
		} else {
			if (!TextUtils.isEmpty(threadOpeningConversationID)) {
				dismissThreadView();
			}
		}
	}

	/**
	 * Without snippet data the reply cannot be checked and counts as present; otherwise it counts
	 * as deleted unless some loaded conversation's uid matches the replied-to id.
	 */
	private boolean checkConversationIsDeleted(List<Conversation> conversations, Conversation threadOpeningConversation, SnippetData snippetData) {
		if (snippetData == null) {
			return false;
		}
		boolean isConversationDeleted = true;
		String repliedToCommentId = threadOpeningConversation.getResourceLink().getCollaborationInfo().getRepliedToCommentId();
		for (int index = 0; index < conversations.size(); index++) {
			Conversation conversation = conversations.get(index);
			if (conversation.getUid().equals(repliedToCommentId)) {
				isConversationDeleted = false;
				break;
			}
		}
		return isConversationDeleted;
	}

	private void showAlertDialogForEditedComment() {
		DialogsUtil.buildAlertDialog(parentActivity,
				"The comment that this thread is referring to is edited by user.", "Oops!", new DialogsUtil.DialogButtons(
						context.getString(R.string.ok), null, null) {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Returns the list to all conversations and forgets the thread.
	 */
	private void dismissThreadView() {
		disableFreezeSecondaryConversations();
		threadId = null;
		detailAdapter.setThreadConversations(null, null, -1);
		detailAdapter.setCommentSnippetId(null);
		detailAdapter.notifyDataSetChanged();
	}

	private void disableFreezeSecondaryConversations() {
		FeedManager feedManager = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
		DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
		if (detailResponse != null) {
			detailResponse.setFreezeSeconcaryConversations(false);
			detailResponse.setSecondaryConversations(null);
		}
	}
	
	/**
	 * Stores the context and, when the box exists, rewrites its comment data for that file and
	 * comment and shows it again; null values clear the file.
	 */
	public void setContextData(String contextFileId, String contextCommentId) {
		this.contextFileId = contextFileId;
		this.contextCommentId = contextCommentId;
		if(commentBox != null) {
			PostCommentData postCommentData = commentBox.getPostCommentData();
			postCommentData.setFileID(contextFileId);
			updatePostCommentDataForContext(contextFileId, postCommentData);
			this.commentBox.showCommentBox(postCommentData,false);
		}
	}

	/**
	 * Handles a comment of this resource that starts publishing, finishes or fails. For doc-format
	 * files, a finished image or text snippet closes the fragment after 500 ms and a publishing
	 * text snippet returns at once. Otherwise, publishing resets context and playback, the list
	 * refreshes, uploads with files show blurred, and failures remove the local copy.
	 */
	@Override
	public void onCommentPublishingStatusChanged(DetailResponse detailResponse, final boolean isPublishing, final boolean failed, Conversation headConversation,
												 Conversation conversation, final Runnable snippetPlaybackDismissRunnable) {
		if (!resourceId.equals(detailResponse.getResourceId())) {
			return;
		}
		
		editingConversation = null;
		if( contextFileId != null && !contextFileId.isEmpty() ) {
			setContextData(contextFileId,contextCommentId);
		}
		isReplying = false;
		ConvoFile convoFile = null;
		// When the path has exactly two levels, the second entry's uid names a file of the note.
		if(conversation!=null&&conversation.getResourceLink()!=null
				&&conversation.getResourceLink().getCollaborationInfo()!=null
				&&conversation.getResourceLink().getResourcePath()!=null
				&&conversation.getResourceLink().getResourcePath().getHierarchy()!=null
				&&conversation.getResourceLink().getResourcePath().getHierarchy().size() == 2
				&&conversation.getResourceLink().getResourcePath().getHierarchy().get(1)!=null
				&&conversation.getResourceLink().getResourcePath().getHierarchy().get(1).getUid()!=null
				&&detailResponse instanceof NoteResponse
				&&((NoteResponse)detailResponse).hasFile(conversation.getResourceLink().getResourcePath().getHierarchy().get(1).getUid())){
			convoFile = ((NoteResponse)detailResponse).getFile(conversation.getResourceLink().getResourcePath().getHierarchy().get(1).getUid());
		}
		if(convoFile==null&&conversation!=null&&conversation.getResourceLink()!=null
				&&conversation.getResourceLink().getCollaborationInfo()!=null
				&&conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment()!=null
				&&conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile()!=null){
			convoFile = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();
		}
		if(!isPublishing && !failed && convoFile != null && (convoFile.getFileFormat().equalsIgnoreCase("doc")) && conversation.getResourceLink().getCollaborationInfo().getSnippetData()!= null
				&& conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()!=null &&
				conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage)
		{
			// close this activity/fragment
			new Handler().postDelayed(this::close, 500);
			return;
		}
		else if(isPublishing && convoFile != null && (convoFile.getFileFormat().equalsIgnoreCase("doc")) && conversation.getResourceLink().getCollaborationInfo().getSnippetData()!= null
				&& conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()!=null &&
				conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText)
		{
			return;
		}
		boolean hasAnnotation = conversation != null && !TextUtils.isEmpty(conversation.getAnnotation());
		if(!isPublishing && !failed && convoFile != null && (convoFile.getFileFormat().equalsIgnoreCase("doc")) && conversation.getResourceLink().getCollaborationInfo().getSnippetData()!= null
				&& conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()!=null &&
				conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText)
		{
			// close this activity/fragment
			new Handler().postDelayed(this::close, 500);
			return;
		}
		if (isPublishing) {
			commentBox.setAutoAtMentionRepliedUser(TextUtils.isEmpty(contextCommentId));
			// Only DetailFragment itself drops the file context after publishing; subclasses keep
			// theirs.
			if (this.getClass() == DetailFragment.class) {
				setContextData(null, null);
			}
			
			detailAdapter.caComment(detailResponse.getItem().canComment(true));

			// An annotated comment plays back its own snippet, and a head comment with an updated
			// snippet replays that one; otherwise playback stops.
			if (hasAnnotation) {
				playbackNoteSnippet(resourceId, conversation.getCitemUid(), conversation, conversation == null ? null : snippetPlaybackDismissRunnable);
			} else if (headConversation != null && headConversation.getDisplayProperties().isSnippetUpdated()) {
				playbackNoteSnippet(resourceId, headConversation.getCitemUid(), headConversation, null);
			} else {
				cancelPlayback(null, -1, null);
			}
		}
		
		// A new top-level comment scrolls to the bottom unless it carries an annotation, and while
		// it publishes the last row is selected again after 700 ms.
		if (headConversation == null) {
			updateUi(!hasAnnotation);
			if (isPublishing && !hasAnnotation) {
				detailListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(isAdded() && detailListView != null && detailAdapter != null){
							detailListView.setSelection(detailAdapter.getCount()-1);
						}
					}
				}, 700);
				
			}
		} else {
			updateUi(false);
		}
		if (isPublishing && detailResponse.getResourceId().equals(resourceId)) {
			commentBox.flushViews(true);
		}

		// A local copy with files is added to the list once, counted, and blurred while uploading.
		if (isPublishing && conversation != null && conversation.getFiles() != null && conversation.getFiles().size() > 0) {
			conversation.setPublishing(true);
			filesPreviewWhileUploading(detailResponse, conversation);
		}

		if (failed) {
			deleteItemOnFail(detailResponse, conversation);
		}
	}

	private void removeSameGalleryInstances(){
		List<Fragment> listFragment = ConvoMain.fragmentsStack.get("VIEW_FEEDS");
		Iterator<Fragment> iterator = listFragment.iterator();
		while (iterator.hasNext()){
			Fragment fragment = iterator.next();
			if(fragment instanceof GalleryFragment){
				if (((GalleryFragment)fragment).getResourceId().equalsIgnoreCase(resourceId)){
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Removes from the VIEW_FEEDS stack, and closes, every gallery and comment panel showing this
	 * resource, using the iterator so removal is allowed inside the loop.
	 */
	private void closeSameGalleryInstances(){
		List<Fragment> listFragment = ConvoMain.fragmentsStack.get("VIEW_FEEDS");
		Iterator<Fragment> iterator = listFragment.iterator();
		while (iterator.hasNext()){
			Fragment fragment = iterator.next();
			if(fragment instanceof GalleryFragment){
				if (((GalleryFragment)fragment).getResourceId().equalsIgnoreCase(resourceId)){
					iterator.remove();
					((GalleryFragment)fragment).close();
				}
			}
			if(fragment instanceof com.synodor.android.ui.CommentPanelFragment){
				if (((com.synodor.android.ui.CommentPanelFragment)fragment).getResourceId().equalsIgnoreCase(resourceId)){
					iterator.remove();
					((com.synodor.android.ui.CommentPanelFragment)fragment).close();
				}
			}
		}

	}




	/**
	 * Only likes for this resource refresh the UI, whereas onLikeUpdated and
	 * onLoadingConversations refresh for any item.
	 */
	@Override
	public void onLikesReceived(DetailResponse response) {
		if (resourceId != null && resourceId.equals(response.getResourceId())) {
			updateUi();
		}
	}

	@Override
	public void onLikeUpdated(DetailResponse response) {
		updateUi();
	}

	@Override
	public void onLoadingConversations(DetailResponse response) {
		updateUi();
	}

	/**
	 * Hiding acts like a pause: selection menus close, the keyboard hides and onPause runs.
	 * Showing again runs onResume.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			if(detailAdapter!=null)detailAdapter.dismissSelectionOptions();
			hideKeyboard();
			
			onPause();
			if(commentBox != null) commentBox.onPause();
		} else {
			onResume();
		}
	}

	/**
	 * Clears the comment box's focus; hiding the keyboard is left to the box.
	 */
	private void hideKeyboard() {
		if (commentBox != null) {
			commentBox.setFocus(false, false);
		}
	}

	public void focusCommentBox() {
		if (commentBox != null) {
			commentBox.setFocus(true, false);
		}
	}

	public void setUiUpdatedCallBack(UIUpdatedCallBack uiUpdatedCallBack){
		this.uiUpdatedCallBack = uiUpdatedCallBack;
	}

	/**
	 * Lock-holder names may be known only once users are ready, so the tooltip text is rebuilt.
	 */
	@Override
	public void didReady(UserManager manager) {
		computeTooltipDisplayPreInfo();
	}

	public void updateCommentsUI(){
		UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
			@Override
			public void run() {
				detailAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * User changes can alter names and pictures in comments, so the list is redrawn.
	 */
	@Override
	public void usersDidUpdate(UserManager manager, List<User> users, List<User> usersRemoved,
							   List<User> usersAdded, String err) {
		updateCommentsUI();
	}

	public void setSlideLayoutLock(int lockMode){
		mLayout.setDrawerLockMode(lockMode);
	}

	public void setFeedItemIsEmptyShell(boolean feedItemIsEmptyShell){
		this.feedItemIsEmptyShell = feedItemIsEmptyShell;
	}

	public void setFeedItem(FeedItem feedItem){
		this.feedItem = feedItem;
	}

	/**
	 * Leaves always-scroll transcript mode on the first user interaction, restores normal
	 * stacking, and gives the adapter the WebView height that resize held back during auto-scroll.
	 */
	@Override
	public void disableScrollToBottom() {
		if (detailListView != null && detailListView.getTranscriptMode() == AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL){
			detailListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
			detailListView.setStackFromBottom(false);
			detailAdapter.setContentWebViewHeight(contentHeight);
		}
		detailAdapter.setisScrollToBottom(false);
	}

	/**
	 * Ignores a repeat of the last state. Hiding removes both the box and the view-only tooltip.
	 * Showing enables the box only when the detail exists, and then shows the box or the tooltip
	 * according to the comment permission.
	 */
	@Override
	public void showHidePostNotSharedView(boolean shouldShowHidePostNotSharedView) {
		if(showHidePostNotSharedViewPrevious != null && showHidePostNotSharedViewPrevious == shouldShowHidePostNotSharedView) return;

		if (!shouldShowHidePostNotSharedView){
			if(commentBox.getVisibility() == View.VISIBLE) commentBox.setVisibility(View.GONE);
			if(viewOnlyTooltipContainer.getVisibility() == View.VISIBLE) viewOnlyTooltipContainer.setVisibility(View.GONE);
		}else {

			FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
			/*
			 * when the post is not yet viewed then it is possible to see post but the DetailResponse would not have been inflated yet.*/
			DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
			commentBox.toggleEnabled(detailResponse != null );

			if (detailResponse != null) {
				if (detailResponse.getItem().canComment(true)) {
					if (commentBox.getVisibility() != View.VISIBLE)
						commentBox.setVisibility(View.VISIBLE);
					if(viewOnlyTooltipContainer.getVisibility() == View.VISIBLE) viewOnlyTooltipContainer.setVisibility(View.GONE);
				} else {
					if(commentBox.getVisibility() == View.VISIBLE) commentBox.setVisibility(View.GONE);
					if(viewOnlyTooltipContainer.getVisibility() != View.VISIBLE) viewOnlyTooltipContainer.setVisibility(View.VISIBLE);
				}
			}
		}
		showHidePostNotSharedViewPrevious = shouldShowHidePostNotSharedView;
	}

    /**
     * Opens a file by id. With no highlight target it searches the note's files, then every
     * comment's files; with a target, only that comment's files. Media open in the player, and doc
     * and OTHER files open in the gallery. A file not found yet is kept in pendingSubResourceId
     * and opened when the data arrives.
     */
    public void openSubResource(final String subResourceId) {
        ConvoFile convoF = null;
        boolean isChat = false;
        if (TextUtils.isEmpty(this.conversationToHighlight)) {
            final DetailResponse dr = ConvoInstanceFactory.getInstance(context).getFeedManager()
                    .getItemDetail(resourceId);
            if (dr != null) {
                try {
                    isChat = dr.isChat();
                    if (dr instanceof NoteResponse) {
                        Files file = ((NoteResponse) dr).getFiles();
                        if (file != null && file.getFiles() != null && !file.getFiles().isEmpty()) {
                            for (ConvoFile conco : file.getFiles()) {
                                if (conco.getFileId().equals(subResourceId)) {
                                    convoF = conco;
                                    break;
                                }
                            }
                        }
                    }
                    if (convoF == null) {
                        for (Conversation cons : dr.getConversations().getComments()) {
                            // Only the inner loop breaks; the outer loop keeps going, so a match
                            // in a later comment replaces an earlier one.
                            for (File filess : cons.getFiles()) {
                                if (filess.getFileId().equals(subResourceId)) {
                                    convoF = filess;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Conversation conversations = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager()
                    .getConversationWithId(resourceId, conversationToHighlight);
            if (conversations != null) {
                convoF = conversations.getFile(subResourceId);
            }
        }
        if (convoF != null) {
            finalFile = convoF;
            // post on handler
            final boolean finalIsChat = isChat;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (finalFile.isPlayableVideo() || finalFile.isAudio()) {
                        openMediaPlayer(finalFile, finalIsChat);
                    } else if (finalFile.getFileFormat().equalsIgnoreCase("doc") || finalFile.getFileFormat().equalsIgnoreCase("OTHER")) {
                        finalFile.setId(subResourceId);
                        openPdfFileFromGallery(finalFile, finalIsChat);
                    }
                }
            });
        } else {
            FeedManager fm = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager();
            if (this.conversationToHighlight != null) {
                fm.getConversationWithId(resourceId, this.conversationToHighlight);
            }
            this.pendingSubResourceId = subResourceId;
        }
    }

    /**
     * Opens the first file whose id equals the pending id: audio or video in the player, doc or
     * OTHER files in the gallery.
     */
    private void openSubResource(List<? extends ConvoFile> files, boolean isChat) {
        if (files != null) {
            for (ConvoFile file : files) {
                if (file.getFileId().equals(this.pendingSubResourceId)) {
                    if (file.isAudio() || file.isVideo()) {
                        openMediaPlayer(file, isChat);
                    } else if (file != null && file.getFileFormat() != null && (file.getFileFormat().equalsIgnoreCase("doc") || file.getFileFormat().equalsIgnoreCase("OTHER"))) {
                        openPdfFileFromGallery(file, isChat);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Retries a pending file from the note's own files once the detail loads, but only when no
     * comment is being highlighted.
     */
    public void openSubResource(DetailResponse dr) {
        if (TextUtils.isEmpty(this.conversationToHighlight) &&
                dr instanceof NoteResponse && !TextUtils.isEmpty(this.pendingSubResourceId)) {
            Files file = ((NoteResponse) dr).getFiles();
            if (file != null && file.getFiles() != null) {
                openSubResource(file.getFiles(), dr.isChat());
            }
        }
    }

    /**
     * Builds the media URL from the converted or the original path, takes the id from the file,
     * its file id or the pending id, shows the player overlay in the current tab, then clears the
     * pending id and closes this fragment. feedItem must be set, because its ids build the URL.
     */
    void openMediaPlayer(FeedItemFile file, boolean isChat) {
        if (file.isPlayableVideo() || file.isAudio()) {
            String source;
            if (file.isConvertedToSupportedFormat()) {
                source = FileUtils.generateConvertedVideoURL(feedItem.getResourceId(), file.getOriginalName(), feedItem.getResourceType(), file.getType());
            } else {
                // The flag passed is true only for app instance id 4.
                source = FileUtils.getFilePath(feedItem.getResourceId(), file.getOriginalName(),
                        ((file.getAppInstanceId() != null && file.getAppInstanceId() == 4)), file.getAppInstanceId());
            }
            String convoFileID = file.getId();
            if (TextUtils.isEmpty(convoFileID)) {
                if (file instanceof ConvoFile) {
                    convoFileID = ((ConvoFile) file).getFileId();
                } else {
                    convoFileID = pendingSubResourceId;
                }
            }
            VideoViewFragmentExo videoViewFragment = VideoViewFragmentExo.newInstance(source, "Detail View");
            GalleryOverlayFragment overlayFragment = new GalleryOverlayFragment();
            overlayFragment.setData(videoViewFragment, file, feedItem);
            overlayFragment.setData(videoViewFragment, file.getName(), convoFileID, feedItem.getResourceId(), feedItem.getResourceType(),
                    file.getFileFormat(), file.getConversationUid(), isChat);
            videoViewFragment.isChat = isChat;
            ConvoMain.addAndShowFragmentInCurrentTab(overlayFragment);
            this.pendingSubResourceId = null;
            close();
        }
    }

    /**
     * The file must be a ConvoFile, since it is cast to one. Chat items also finish this fragment
     * after the gallery opens.
     */
    void openPdfFileFromGallery(FeedItemFile finalFile, boolean isChat) { // for pdf files
        GalleryFragment galleryFragment = new GalleryFragment();
        finalFile.setId(((ConvoFile) finalFile).getFileId());
        galleryFragment.setGalleryData(resourceId, finalFile.getId(), isChat, false,
                FileUtils.thumbnailType.FEED, null, false, new ConvoFile(finalFile),
                finalFile.getConversationUid(), true, resourceType, false,
                true, null, feedItem, false,
                -1);
        ConvoMain.context.addAndShowFragmentInTab(galleryFragment);
        this.pendingSubResourceId = null;
        if (isChat) {
            finish();
        }
    }

    public void setMarkupFile(File markupFile) {
        this.markupFile = markupFile;
    }

    public File getMarkupFile() {
        return markupFile;
    }


    public ConvoFile getAnnotationOnFile() {
        return annotationOnFile;
    }

    public void setAnnotationOnFile(ConvoFile annotationOnFile) {
        this.annotationOnFile = annotationOnFile;
    }

    /**
     * True while a snippet conversation id is set; in that mode the hanging comment's cross closes
     * the whole fragment.
     */
    public boolean isHighlightNoteSnippet() {
        return !TextUtils.isEmpty(snippetConversationId);
    }

    public void setSnippetConversationId(String snippetConversationId) {
        this.snippetConversationId = snippetConversationId;
    }

    public void setCommentSnippetConversationId(String snippetConversationId) {
        this.commentSnippetConversationId = snippetConversationId;
    }

    public String getSnippetConversationId() {
        return snippetConversationId;
    }

    public void setCommentText(String text) {
        this.commentText = text;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setResourceType(String type) {
        this.resourceType = type;
    }

    public String getResourceType() {
        return this.resourceType;
    }

    /**
     * Shows the upload spinner; called when upload progress arrives for this item's note.
     */
    @Override
    public void FeedUploadStarted() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void FeedUploadEnded() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Shows reply options for an email comment. Each action first checks the integration and shows
     * an error if it is invalid. Reply, reply all and forward open the email view with modes 1, 2
     * and 3; delete and spam ask for confirmation; resend and read or unread send their requests
     * straight away.
     */
    @Override
    public void onClickReplyEmail(final Conversation conversation) {
        final ConvoInstanceFactory conInst = ConvoInstanceFactory.getInstance(parentActivity);
        FeedItemMoreOptionsDialog moreOptionsDialog = new FeedItemMoreOptionsDialog(context, resourceId,
                conInst.getFeedManager(), conInst.getAppSessionManager().getLoginData());
        moreOptionsDialog.showReplyOption(null, true, conversation, new OnclickReplyOptionListener() {
            // Looked up once when the dialog is built, not when an option is tapped.
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);

            @Override
            public void onClickReply() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                            getResources().getString(R.string.email_error));
                    return;
                }
                openIntegrationReplyView(detailResponse, replyEmailPostCommentData(conversation), 1);
            }

            @Override
            public void onClickReplyAll() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                openIntegrationReplyView(detailResponse, replyEmailPostCommentData(conversation), 2);
            }

            @Override
            public void onClickForward() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity() , null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                openIntegrationReplyView(detailResponse, replyEmailPostCommentData(conversation), 3);
            }

            @Override
            public void onClickDelete() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                            getResources().getString(R.string.email_error));
                    return;
                }
                confirmationDialog("Delete Conversation?", "Do you want to remove this conversation from Convo and move this in Trash folder of your email?", "Delete", "Cancel", Methods.DELETE_EMAIL_METHOD, createEmailOptionsObjFromComment(feedItem, conversation));
            }

            @Override
            public void onClickSpam() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                confirmationDialog("Report Spam?", "Do you want to remove the complete conversation from Convo and move this in Spam folder of your email?", "Mark as Spam", "Cancel", Methods.SPAM_EMAIL_METHOD, createEmailOptionsObj(getWebhookId()));
            }

            @Override
            public void onClickResend() {
                if (!isValidateIntegration()) {
                    DialogsUtil.showAlertDialogEmail(getActivity(), null,
                            getResources().getString(R.string.email_error));
                    return;
                }
                // resend email request
                emailIntegrationManager.resendEmailRequest(createresendEmailRequestModel(conversation.getCitemUid(), "comment"), Methods.RESEND_EMAIL_METHOD);

            }

            @Override
            public void onclickReadOrUnread() {
                if (!isValidateIntegration()){
                    DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                            getResources().getString(R.string.email_error));
                    return;
                }
                // A state of "read", in any case, sends mark-unread; anything else sends
                // mark-read, so the option toggles.
                if (isValidateIntegration() && detailResponse.getItem().getState().equalsIgnoreCase("read")) {
                        emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(conversation, getWebhookId()) , Methods.MARK_UNREAD_EMAIL_METHOD);
                }
                else{
                    emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(conversation, getWebhookId()) , Methods.MARK_READ_EMAIL_METHOD);
                }

            }
        });
    }

    /**
     * Shows a toast for each email action, and for read or unread also sets the base feed item's
     * state to "READ" or "UNREAD".
     */
    @Override
    public void onEmailOptionSuccess(String itemResourceId ,String emailOptionFlag) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(this.context).getFeedManager();
        DetailResponse response = feedManager.getItemDetail(itemResourceId);
        if (Methods.DELETE_EMAIL_METHOD.equals(emailOptionFlag)) {
            Toast.makeText(context, "Email deleted successfully", Toast.LENGTH_SHORT).show();
        }
        else if (Methods.SPAM_EMAIL_METHOD.equals(emailOptionFlag))
            Toast.makeText(context, "Marked as spammed successfully", Toast.LENGTH_SHORT).show();
        else if (Methods.MARK_READ_EMAIL_METHOD.equals(emailOptionFlag))
        {
            if (response != null && response.getBaseFeedItem() != null) {
                response.getBaseFeedItem().setState("READ");
            }
            Toast.makeText(context, "Marked as read successfully", Toast.LENGTH_SHORT).show();
        }
        else if(Methods.MARK_UNREAD_EMAIL_METHOD.equals(emailOptionFlag)){
                if (response != null && response.getBaseFeedItem() != null) {
                    response.getBaseFeedItem().setState("UNREAD");
                }
                   Toast.makeText(context, "Marked as unread successfully", Toast.LENGTH_SHORT).show();
            }
            else if (Methods.RESEND_EMAIL_METHOD.equals(emailOptionFlag)) {
            Toast.makeText(context, "Resend successfully", Toast.LENGTH_SHORT).show();
        }
        }

    @Override
    public void onEmailOptionFail(String emailOptionFlag) {
        DialogsUtil.showAlertDialogEmail(getActivity(), null ,
                getResources().getString(R.string.email_error));
    }

    /**
     * Reaches the comment box only if set before onCreateView; getNotePostCommentData reads it
     * every time it builds data.
     */
    public void setSnippetPdfData(SnippetData snippetPdfData) {
        this.snippetPdfData = snippetPdfData;
    }

    @Override
    public void onBadgeTouch(int badgeType) {
        // badge types 0 and 2 lock the comment drawer, any other unlocks it
        if (badgeType == 0 || badgeType == 2) {
            lockCommentDrawer();
        } else {
            unlockCommentDrawer();
        }
    }

    public boolean isOpenLikes() {
        return openLikes;
    }

    public void setOpenLikes(boolean openLikes) {
        this.openLikes = openLikes;
    }

    public String getConversationToHighlight() {
        return conversationToHighlight;
    }
    /**
     * Sets both the highlight target and commentToScroll; only the first is cleared once it has
     * been handled.
     */
    public void setConversationToHighlight(String conversationToHighlight) {
        this.conversationToHighlight = conversationToHighlight;
        this.commentToScroll = conversationToHighlight;
    }

    /**
     * Swaps the comment box area for the deleted placeholder and back, according to the feed
     * manager.
     */
    public void updateDeletedUi() {
        if (isShowBlankView()) {
            getBlankView().setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            bottomContainer.setVisibility(View.VISIBLE);
            getBlankView().setVisibility(View.GONE);
        }
    }

    protected boolean isShowBlankView() {
        return ConvoInstanceFactory.getInstance(parentActivity).getFeedManager()
                .isPostDeletedOrNotAccessible(resourceId);
    }

    protected View getBlankView() {
        return deletedView;
    }

    /**
     * '#' in the message becomes a GO_BACK link handled by convoLinkMovementMethod, and the
     * underlines are stripped 100 ms later.
     */
    private void initDeletedView() {
        final TextView textView = deletedView.findViewById(R.id.deleted_info_tv);
        StylesConfig.applySemiBoldLargeFont(textView);
        String html = parentActivity.getResources().getString(R.string.deleted_post_msg)
                .replace("#", "<a href=\"GO_BACK\">back</a>")
                .replaceAll("\n", "<br>");
        textView.setLinkTextColor(ThemeUtil.getThemeColor(getActivity()));
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(convoLinkMovementMethod);
        textView.postDelayed(new Runnable() {
            @Override
            public void run() {
                URLSpanNoUnderline.stripUnderlines(textView);
            }
        }, 100);
        Button backBtn = deletedView.findViewById(R.id.deleted_back_btn);
        StylesConfig.applyRegularLargeFont(backBtn);
        backBtn.setBackground(ThemeUtil.getDrawableColor(getActivity(),
                ContextCompat.getDrawable(getActivity(), R.drawable.rounded_corner_blue)));
        // The button goes back, then switches to the news feed tab with its stack cleared.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailFragment.this.onBackPressed();
                DetailFragment.this.goToFeed();
            }
        });
    }

    private void goToFeed() {
        ConvoMain.changeActiveViewInTab(ConvoMain.Tab.NewsFeed);
        ConvoMain.clearCurrentTabStack();
    }

    /**
     * Polled updates reuse the conversation-loaded path as a success.
     */
    @Override
    public void onDetailUpdatedOnPollResponse(FeedManager manager, DetailResponse dr, String callbackKey) {
        String resId = dr.getResourceId();
        onFeedItemConversationDetailLoaded(manager, dr, resId, false);
    }

    /**
     * Acts only on a real change. Hiding saves the draft and pauses the box with its GIF picker
     * closed, and showing reloads the draft with loadCache true. The base class is told
     * afterwards.
     */
    @Override
    public void silentOnHiddenChanged(boolean hidden) {
        if (hidden) {
            if (detailAdapter != null) {
                detailAdapter.dismissSelectionOptions();
            }
        }
        if (hidden != isSilentHidden()) {
            if (hidden) {
                saveCache(false);
                dismissTooltip();
                if (commentBox != null) {
                    commentBox.onPause();
                    this.commentBox.showGiphyView(false, false);
                }
            } else {
                laodCache(true);
            }
        }
        super.silentOnHiddenChanged(hidden);
    }

    /**
     * Saves the draft every time, but pauses the comment box only when no edit is running; focus
     * then moves to the list.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissTooltip();
        if (commentBox != null && !isEditingComment) {
            commentBox.onPause();
        }
        saveCache(false);
        if (detailListView != null) {
            detailListView.requestFocus();
        }
    }

    /**
     * Clears this item's notifications, then handles a pending reply link once the opening
     * animation is not in the way, or restores the draft when there is no link. The comment box
     * resumes only when the user can comment and the fragment is not silently hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.context == null) {
            return;
        }
        if (StringUtils.isNotEmpty(resourceId)) {
            StatusBarNotification.getInstance(this.context).clearFeedItemNotifications(this.context, resourceId);
        }

        if (animationData == null || hasAnimated || replyCommentLink == null) {
            if (replyCommentLink != null) {
                handleReplyCommentLink(true);
            } else {
                laodCache(false);
            }
        }
        boolean canComment = false;
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            DetailResponse dr = instance.getFeedManager().getItemDetail(resourceId);
            if (dr != null && dr.getItem() != null) {
                canComment = dr.getItem().canComment(true);
            }
        }
        if (commentBox != null && canComment && !isSilentHidden()) {
            commentBox.onResume();
        }
        // Adjust-resize makes the window shrink above the soft keyboard, so the comment box stays
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Records where the tapped card sat on screen and how tall its parts were; runEnterAnimation
     * and the exit path read it to size the card's start and end rectangles.
     */
    public static class AnimationData
    {
        public int orientation;
        public int sharedViewResourceId;
        public int screenLocationX;
        public int screenLocationY;
        public int width;
        public int height;
        public int commentsHeight;
        public boolean isOpeningFromComment;
        public boolean isFromMainFeed;
        public boolean isFilteredSearch;
        public int commentsStripHeight;
        public int crousalHeight;

        /**
         * Full form, including the comments strip and carousel heights that the exit fallback
         * subtracts.
         */
        public AnimationData(int orientation, int sharedViewResourceId, int screenLocationX, int screenLocationY, int width, int height, int commentsHeight, int commentsStripHeight, int crousalHeight, boolean isOpeningFromComment, boolean isFromMainFeed)
        {
            this.orientation = orientation;
            this.sharedViewResourceId = sharedViewResourceId;
            this.screenLocationX = screenLocationX;
            this.screenLocationY = screenLocationY;
            this.width = width;
            this.height = height;
            this.commentsHeight = commentsHeight;
            this.commentsStripHeight = commentsStripHeight;
            this.crousalHeight = crousalHeight;
            this.isOpeningFromComment = isOpeningFromComment;
            this.isFromMainFeed = isFromMainFeed;
        }
        /**
         * Form without the strip and carousel heights, which stay 0, but with isFilteredSearch,
         * which smoothScrollToPositionFromTop reads.
         */
        public AnimationData(int orientation, int sharedViewResourceId, int screenLocationX, int screenLocationY, int width, int height, int commentsHeight, boolean isOpeningFromComment, boolean isFromMainFeed,boolean isFilteredSearch)
        {
            this.orientation = orientation;
            this.sharedViewResourceId = sharedViewResourceId;
            this.screenLocationX = screenLocationX;
            this.screenLocationY = screenLocationY;
            this.width = width;
            this.height = height;
            this.commentsHeight = commentsHeight;
            this.isOpeningFromComment = isOpeningFromComment;
            this.isFromMainFeed = isFromMainFeed;
            this.isFilteredSearch = isFilteredSearch;
        }
        public int getCommentsStripHeight(){return commentsStripHeight;}
        public void setCommentsStripHeight(int height){this.commentsStripHeight = height;}
        public int getCrousalHeight(){return crousalHeight;}
        public void setCrousalHeight(int height){this.crousalHeight = height;}
        public boolean isFromMainFeed()
        {
            return this.isFromMainFeed;
        }
        public void setIsFromMainFeed(boolean isFromMainFeed)
        {
            this.isFromMainFeed = isFromMainFeed;
        }
        public boolean isOpeningFromComment()
        {
            return this.isOpeningFromComment;
        }
        public int getOrientation()
        {
            return this.orientation;
        }
        public int getCommentsHeight()
        {
            return this.commentsHeight;
        }
        public boolean getIsOpeningFromComment() { return this.isOpeningFromComment; }
        public void setIsOpeningFromComment(boolean isOpeningFromComment) { this.isOpeningFromComment = isOpeningFromComment; }
        public void setCommentsHeight(int commentsHeight)
        {
            this.commentsHeight = commentsHeight;
        }
        public void setOrientation(int orientation)
        {
            this.orientation = orientation;
        }
        public int getSharedViewResourceId()
        {
            return this.sharedViewResourceId;
        }
        public void setSharedViewResourceId(int sharedViewResourceId) { this.sharedViewResourceId = sharedViewResourceId; }
        public boolean isFilteredSearch() { return this.isFilteredSearch; }
        public int getScreenLocationX()
        {
            return screenLocationX;
        }
        public void setScreenLocationX(int screenLocationX) { this.screenLocationX = screenLocationX; }
        public int getScreenLocationY()
        {
            return screenLocationY;
        }
        public void setScreenLocationY(int screenLocationY) { this.screenLocationY = screenLocationY; }
        public int getWidth()
        {
            return width;
        }
        public void setWidth(int width) { this.width = width; }
        public int getHeight()
        {
            return height;
        }
        public void setHeight(int height) { this.height = height; }
    }

    /**
     * Exposed to the detail WebView so the page can report its content height.
     *
     * Exposed to page script under the name "Android" (see addJavascriptInterface below); the page
     * calls resize from onPageFinished once the content has rendered.
     */
    public class JavaScriptInterface
    {
        /**
         * Runs on the WebView's JavaScript bridge thread, not the UI thread. It converts CSS
         * pixels to device pixels, so 400 at density 2.5 gives 1000, and always stores the result
         * on the cached detail.
         */
        @JavascriptInterface
        public void resize(final float height)
        {
            contentHeight = (int) (height * getResources().getDisplayMetrics().density);
            //this gets called multiple times and is breaking the scroll position so only update it if the list view isn't scrolling/smooth scrolling
            if (detailListView.getTranscriptMode() != AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
            {
                detailAdapter.setContentWebViewHeight(contentHeight);
            }

            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
            detailResponse.setDetailWebViewHeight(contentHeight);
        }
    }

    /**
     * Restores the comment box draft; the flag is passed straight to the box.
     */
    public void laodCache(boolean loadCache)
    {
        if(commentBox!=null)
            commentBox.loadCache(loadCache);
    }

    /**
     * Saves the box state and writes its text and attachments to the comment disk store under the
     * item's resource id.
     */
    public void saveCache(boolean saveCache)
    {
        if(commentBox!=null)
        {
            commentBox.saveCache(saveCache);
            DetailResponse DetailItem = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
            if (DetailItem != null)
            {
                ConvoInstanceFactory.getInstance(parentActivity).getCommentDiskManager().putComment(DetailItem.getResourceId(), commentBox.getCommentCompleteString(), commentBox.getAttachmentFiles());
            }
        }
    }

    @Override
    public void usersInvited(UserManager userManager, int successCount, int failCount)
    {
    }

    @Override
    public void feedItemsChanged()
    {
    }

    @Override
    public void onUnreadFeedCountUpdate(int unreadCount)
    {
    }

    @Override
    public void onMuteUpdateFailure(DetailResponse itemDetail)
    {
    }

    @Override
    public void onStarUpdateFailure(DetailResponse itemDetail)
    {
    }

    @Override
    public void onLikeSuccess(DetailResponse updatedItem)
    {
    }

    @Override
    public void onLikeUsersLoaded(String itemID, ArrayList<String> userIDs)
    {
    }

    protected boolean showCardLayout()
    {
        return true;
    }

    @Override
    public void feedItemsReceivedOnLogin(List<FeedItem> feedItems, Map<String, User> updatedUsers, Map<String, Group> updatedGroups, List<PinnedContent> pinnedContents)
    {
    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber)
    {
    }

    /**
     * Runs the base handling first, then shows the offline strip when not connected.
     */
    @Override
    public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean isConnected)
    {
        super.connectionStatusChanged(networkConnectivityManager, isConnected);
        connectivityStatusStrip.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    public String getResourceId()
    {
        return resourceId;
    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> availableDirectGroup)
    {
    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> hiddenGroups)
    {
    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> duplicateGroupsDetail, boolean showEmptyView)
    {
    }

    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber)
    {
        // A non-null revisionNumber alone triggers a refresh, even when all three lists are empty. The
        // lists themselves must be non-null.
        if(revisionNumber!=null||!added.isEmpty()||!deleted.isEmpty()||!updated.isEmpty())
        {
            updateUi();
        }
    }

    @Override
    public void onSharingInfoUpdated(DetailResponse itemDetail)
    {
    }

    /**
     * Group names and permissions may be known only now, so the UI refreshes.
     */
    @Override
    public void didReady(GroupManager groupManager)
    {
        updateUi();
    }

    @Override
    public void groupsRefreshed(boolean success)
    {
    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String resourceId, Map<String, PotentialMember> joinRequests, boolean success)
    {
    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String joinId, boolean success)
    {
    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupID, boolean success, String errorCode)
    {
    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupID, String groupIdTobeDeleted, boolean success)
    {
    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String resourceId, boolean success)
    {
    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupID, boolean success, GroupDetailUpdateRequest detailRequest)
    {
    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail)
    {
    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String resourceId, boolean success)
    {
    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group)
    {
    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int placeholderId)
    {
    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail)
    {
    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> importedContacts, List<Contact> newContacts)
    {
    }

    @Override
    public void onFeedManagerBadAuth()
    {
    }

    @Override
    public void willSynchronizeUsersPresence(UserManager userManager)
    {
    }

    @Override
    public void didSynchronizeUsersPresence(UserManager userManager)
    {
    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String serverPresenceTime)
    {
    }

    @Override
    public void userIndexDidChange(UserManager userManager, int index, int count)
    {
    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber)
    {
    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse response)
    {
    }

    @Override
    public void userInfoCallFailed(UserManager userManager, String message)
    {
    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel response)
    {
    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String message)
    {
    }

    @Override
    public void loginUserUpdated(User loginUser)
    {
    }

    @Override
    public void userManagerDidDisconnect(UserManager userManager)
    {
    }

    @Override
    public void presenceDidChange(UserManager userManager, User user)
    {
    }

    @Override
    public void handleIsReplyEmailLink(TextView textView, String link)
    {
    }

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double speed)
    {
    }

    @Override
    public void onConversationStatusLoaded(String conversationId, PostCommentStatusResponseData statusData)
    {
    }

    public void refreshDetails()
    {
    }

    /**
     * Hook for subclasses; runs every time the comment box gains focus.
     */
    protected void handleFocusOnCommentBox()
    {

    }

    /**
     * Subclasses return false to hide the like strip, label the box source as "Gallery", and skip
     * the header-row offset and longer delay when scrolling to a comment.
     */
    protected boolean isDetailView()
    {
        return true;
    }

    protected String getTitleText()
    {
        return "";
    }

    protected String getLoadMoreText()
    {
        return "Load more comments";
    }

    /**
     * True only before the fragment is added and when there is no card animation data.
     */
    @Override
    public boolean shouldAnimateOpening()
    {
        return animationData == null && !isAdded();
    }

    @Override
    public boolean shouldAnimateClosing()
    {
        return shouldAnimateClosing;
    }

    @Override
    public FragmentAnimationType getFragmentAnimationType()
    {
        return FragmentAnimationType.OnlyOpen;
    }

    /**
     * Marks the opening as done, so onResume handles a reply link at once.
     */
    public void dontAnimate()
    {
        hasAnimated = true;
    }

    public boolean isScrollToComments()
    {
        return scrollToComments;
    }

    public void setScrollToComments(boolean shouldScroll)
    {
        scrollToComments = shouldScroll;
    }


    public AnimationData getAnimationData()
    {
        return animationData;
    }

    public void setAnimationData(AnimationData data)
    {
        animationData = data;
    }

    /**
     * Stacks from the bottom only when the visible span is larger than the item count. It then
     * selects the last row after 400 ms and again on the following pass, when the count may have
     * grown.
     */
    public void scrollBottom()
    {
        if (detailListView.getLastVisiblePosition() - detailListView.getFirstVisiblePosition() > detailListView.getCount()) {
            detailListView.setStackFromBottom(true);
        } else {
            detailListView.setStackFromBottom(false);
        }
        // Select the last item after a short delay, then once more after the next layout pass
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (detailAdapter.getCount() > 0 && detailListView != null) {

                    detailListView.clearFocus();
                    int total = detailListView.getAdapter().getCount() - 1;
                    detailListView.setSelection(total);
                    detailListView.post(new Runnable() {
                        @Override
                        public void run() {
                            detailListView.setSelection(detailListView.getAdapter().getCount() - 1);
                        }
                    });
                }
            }
        },400);
    }

    public void HideSpinner() {

        Toast.makeText(getContext(),"done",Toast.LENGTH_LONG).show();
    }


    public void showSpinner() {

        Toast.makeText(getContext(),"uploading....",Toast.LENGTH_LONG).show();
    }

    /**
     * Registers a note manager callback for this screen. Upload progress on this item's note shows
     * the spinner, and an upload's success, failure or abort hides it; link posts are ignored.
     */
    private void FeedStatus() {

        NoteManagerCallback noteManagerCallback   =  new NoteManagerCallback() {
            @Override
            public void onNotePostStart(ConvoObject convo) {

            }

            @Override
            public void onNotePostSuccess(ConvoObject convo, boolean class_code_used) {

            }

            @Override
            public void onNotePostFailure(ConvoObject convo) {

            }

            @Override
            public void onFileUploadStart(File file, ConvoObject convo) {

            }

            @Override
            public void onFileUploadAbort(File file, ConvoObject convo) {

                FeedUploadEnded();
            }

            @Override
            public void onFileUploadFailure(File file, ConvoObject convo) {

                FeedUploadEnded();

            }

            @Override
            public void onFileUploadSuccess(File file, ConvoObject convo) {
                FeedUploadEnded();
            }

            @Override
            public void onFileProgressUpdate(File file, float progress, List<File> attachments, ConvoObject convo) {

                if (parentActivity != null && resourceId != null)
                {
                    DetailResponse DetailItem = ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().getItemDetail(resourceId);
                    PutNote note;
                    if (convo instanceof PutLink)
                    {
                        return;
                    }
                    else
                    {
                        note = (PutNote) convo;
                    }

                    if (DetailItem != null && note != null && note.getItemId()!=null)
                    {
                        if (DetailItem.getItemId().equals(note.getItemId()))
                        {
                            FeedUploadStarted();
                        }
                    }
                }

            }

            @Override
            public void onPollPostSuccess(ConvoObject convo) {

            }
        };

        ConvoInstanceFactory.getInstance(getActivity()).getNoteManager().registerListener(noteManagerCallback);

}

    /**
     * Reply data for an email comment: the base comment data plus the comment's uid, its author
     * and its files.
     */
    private PostCommentData replyEmailPostCommentData(Conversation comment)
    {
        User fromUser = ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(comment.getFromUser());
        PostCommentData commentObj = getNotePostCommentData(false);
        commentObj.setConversationID(comment.getUid());
        commentObj.setReplyTo(fromUser.getUserId());
        commentObj.setConversationFiles(comment.getFiles());
        return commentObj;
    }

    /**
     * Pressing the button reported as NEGATIVE sends the delete or spam request; any other button
     * only dismisses. getButton returns a button only after show, so the colour is set afterwards.
     */
    final void confirmationDialog(String questionText, String title, String yesButtonText, String cancelButtonText, final String method, final EmailOptionsRequestModel emailOptionsRequestModel){
        AlertDialog dialog = DialogsUtil.buildAlertDialog(getContext(), title, questionText,
                new DialogsUtil.DialogButtons(cancelButtonText, null, yesButtonText){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch(which)
                {
                    case DialogsUtil.NEGATIVE:
                        if (method.equals(Methods.DELETE_EMAIL_METHOD)){
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.DELETE_EMAIL_METHOD);
                        }else if(method.equals(Methods.SPAM_EMAIL_METHOD)){
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.SPAM_EMAIL_METHOD);
                        }
                        dialog.dismiss();
                        break;

                    case DialogsUtil.POSITIVE:
                    default:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));

    }


    /**
     * Adds the local comment unless an equal one is already listed, then blurs it and raises the
     * count by one. The blur and count still apply when the comment list is missing.
     */
    private void filesPreviewWhileUploading(DetailResponse detailResponse, Conversation localComment)
    {
        if(detailResponse!=null)
        {
            DetailConversationResponse commentDetail = detailResponse.getConversations();
            if(commentDetail!=null)
            {
                List<Conversation> comments = commentDetail.getComments();
                if(comments!=null)
                {
                    for (Conversation c : comments)
                    {
                        // Already shown: leave the list and the count as they are
                        if (comments != null && comments.size() > 0 && c.equals(localComment))
                        {
                            return;
                        }
                    }
                    comments.add(localComment);

                }
            }
            localComment.setBlurred(true);
            detailResponse.setConversationsCount(detailResponse.getCommentCount() + 1);

        }
    }

    /**
     * Removes the local comment from the list and lowers the comment count by one.
     */
    private void  deleteItemOnFail(DetailResponse detailResponse, Conversation localComment)
    {
        if(detailResponse != null)
        {
            DetailConversationResponse commentDetail = detailResponse.getConversations();
            if(commentDetail != null)
            {
                List<Conversation> comments = commentDetail.getComments();
                if(comments != null)
                {
                    comments.remove(localComment);
                }
            }
            detailResponse.setConversationsCount(detailResponse.getCommentCount() - 1);
        }
    }

    /**
     * Request for an action on the whole item, made of the resource id and webhook id; null when
     * resourceId is null.
     */
    final EmailOptionsRequestModel createEmailOptionsObj(String webhookId){

        EmailOptionsRequestModel optionsRequestModel = null;
        if (resourceId != null){
            optionsRequestModel = new EmailOptionsRequestModel();
            EmailOptionDataModel data = new EmailOptionDataModel();
            data.setResource_id(resourceId);
            data.setWebhook_id(webhookId);
            optionsRequestModel.setData(data);
        }
        return optionsRequestModel;
    }

    /**
     * Request for one comment, made of its uid and the feed item's webhook id; null without a
     * comment, and feedItem must be set.
     */
    private EmailOptionsRequestModel createEmailOptionsObjFromComment(FeedItem feedItem, Conversation comment){
        EmailOptionsRequestModel obj = null;
        if (comment != null){
            obj = new EmailOptionsRequestModel();
            EmailOptionDataModel data = new EmailOptionDataModel();
            data.setResource_id(comment.getUid());
            data.setWebhook_id(feedItem.getWebhook_id());
            obj.setData(data);
        }
        return obj;
    }

    /**
     * Resend request for the given id and type, built only when feedItem is set.
     */
    final ResendEmailRequestModel createresendEmailRequestModel(String resourceId, String resourceType){
        ResendEmailRequestModel requestModel = null;
        if (feedItem != null){
            requestModel = new ResendEmailRequestModel();
            ResendOptionDataModel data  = new ResendOptionDataModel();
            data.setResource_id(resourceId);
            data.setResource_type(resourceType);
            requestModel.setData(data);
        }
        return requestModel;
    }

    /**
     * Request for one comment, made of its uid and the given webhook id; null without a comment.
     */
    private EmailOptionsRequestModel createEmailOptionsObj(Conversation comment, String webhookId){
        EmailOptionsRequestModel optionsRequestModel = null;
        if (comment != null){
            optionsRequestModel = new EmailOptionsRequestModel();
            EmailOptionDataModel data = new EmailOptionDataModel();
            data.setResource_id(comment.getUid());
            data.setWebhook_id(webhookId);
            optionsRequestModel.setData(data);
        }
        return optionsRequestModel;
    }
}

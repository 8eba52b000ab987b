/*
 * Renders one comment (a Conversation) inside a RelativeLayout in one of three modes, Detail, Feed
 * or Markup, and turns taps, swipes and long presses on its child views into gallery, video,
 * document, download, link-copy and edit actions. A caller first runs init once, which inflates
 * the layout for the mode, caches shared drawables and sizes in static fields and builds the click
 * and swipe listeners; then setConversation and populateCommentBinderCustom bind data on each
 * reuse. Binding writes the conversation, resource id, file id, file type and flags into view
 * tags, and the shared listeners read those tags back at tap time to decide what to open.
 * Listeners and default tags are attached only on the first populate, so a binder keeps the wiring
 * of the mode it was first bound with. The long-press menu is built from the conversation's files,
 * links, email origin and the caller's edit right, and hands edit, delete and resend choices to a
 * CommentActionListener.
 */
package com.synodor.android.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.adapters.CommentMultipleAttachmentsAdapter;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.emailIntegtration.model.EmailStatusEnum;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.ResolvedLink;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.SearchMatchingFile;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.UserLoggedIn;
import com.synodor.android.ui.SnippetTooltipHandler;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.ui.interfaces.MoreOptionsListener;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.onegravity.rteditor.spans.BackgroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jsoup.helper.StringUtil;

/**
 * View binder for comment objects
 */

public class CommentBinderCustom extends RelativeLayout implements CommentMultipleAttachmentsAdapter.OnItemLongClickListener , MoreOptionsListener {

    /**
     * UI tag bindings
     */
    private static final int FEED_COMMENT_MAX_LINES = 4;
    /**
     * Line cap applied to the comment text on the first Markup bind, with an end ellipsis; Feed
     * binds use FEED_COMMENT_MAX_LINES through setMaxLines instead.
     */
    private static final int SNIPPET_COMMENT_MAX_LINES = 3;
    /**
     * Resource ids used as keys for View.setTag(int, Object). populateCommentBinderCustom writes
     * values under these keys on child views, and the click, swipe and long-click listeners read
     * them back, so a key changed on one side must be changed on the other or the listeners get
     * null.
     */
    private static final transient int CONVERSATION_KEY = R.id.conversation;
    private static final transient int RESOURCE_ID_KEY = R.id.resource_id;
    private static final transient int FILE_ID_KEY = R.id.file_id;
    private static final transient int FILE_NAME_KEY = R.id.file_name;
    private static final transient int FILE_TYPE = R.id.file_type;
    private static final transient int FILE_KEY = R.id.file;
    private static final transient int THUMBNAIL_NAME_KEY = R.id.thumbnail_name;
    private static final transient int APP_INSTANCE_ID_KEY = R.id.app_instance_id;
    private static final transient int CAN_COMMENT_KEY = R.id.can_comment;
    /**
     * Stored on commentInnerContainer to record whether the blur overlay is currently shown, so
     * populate only switches the overlay when the wanted state differs from the recorded one.
     */
    private static final transient int FADE_KEY = R.id.fade_key;
    private static final transient int ACTION_LISTENER = R.id.action_listener;
    private static final transient int IS_COMMENT_FILE_KEY = R.id.is_comment_file;
    /**
     * Read on every touch by the swipe listener from the binder itself to pick the background
     * restored after a press: the highlighted drawable when true, the plain comment colour when
     * false.
     */
    private static final transient int COMMENT_HIGHLIGHT_KEY = R.id.comment_highlight_key;

    /**
     * Horizontal drag, in pixels, below which ACTION_UP on a file or annotation view counts as a
     * tap. deltaX is downX minus upX, so down at x=200 and up at x=195 gives 5 and opens the item,
     * while up at x=180 gives 20 and does not; any rightward drag gives a negative value and also
     * counts as a tap.
     */
    private static final float IMAGE_SWIP_RANGE = 10;
    /**
     * Pixel threshold for the swipe listener: an upward drag of more than 60 that is larger than
     * the horizontal one hands the gesture back, and a leftward drag of more than 60 that is
     * larger than the vertical one marks the host as scrolling. Static and non-final, so a change
     * affects every binder.
     */
    static float mTouchSlop = 60;

    private static final float mTouchSlopIntercept = 60;
    /**
     * static bindings for layout parts
     */
    private static Drawable higlightedCommentBackground;
    /**
     * Static caches shared by all binders; each is loaded from resources by the first init that
     * finds it null and reused afterwards.
     */
    private static Drawable commentBackgroundRounded;
    private static Integer commentBackground;
    private static Integer imageContainerMarginSnippet;
    private static Integer imageLeftMarginSnippet;
    private static Integer commentImageTopMarginNoText;
    private static Integer fileContainerSize;
    /**
     * -1 marks the text margins as not yet loaded; init reads both dimensions together the first
     * time it sees -1.
     */
    private static int commentContentTextMarginTopBig = -1;
    private static int commentContentTextMarginTopSmall = -1;
    protected static final String LOG_TAG = "CommentBinderCustom";

    /**
     * animations
     */

    private final static Animation animation = new AlphaAnimation(1.0f, 0.3f);
    static {

        // One static Animation is shared by every binder's tooltip dot. It fades alpha from 1.0 to
        // 0.3.
        animation.setDuration(500); // duration - half a second

        animation.setInterpolator(new LinearInterpolator()); // do not alter

        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely

        // REVERSE plays each repeat backwards, so alpha goes 1.0 to 0.3 and back to 1.0, one full
        // pulse per second with the 500 ms duration.
        animation.setRepeatMode(Animation.REVERSE);

    }

    /**
     * Width in pixels available beside the snippet pause icon and time text. It is static and 0
     * until the first bind that shows a SnippetImage pause time computes it, after which every
     * binder reuses that value.
     */
    public static int snippetsContainerWidth;

    /**
     * Set from getContext() by init; helpers such as showFileDeletedToast and the option handlers
     * use it, so they need init to have run.
     */
    Context context = null;
    /**
     * Copied from the last populate call; onItemLongClicked opens the options menu for an
     * attachment only while this is true.
     */
    boolean isDetailView = false;

    /**
     * View types the binder can be rendered as
     */
    public enum Type {
        /**
         * Feed and Markup inflate commentbinder_feed and Detail inflates commentbinder. Markup is
         * what isAnnotationView tests for, and Detail is any type that is neither Feed nor Markup.
         */
        Detail, Feed, Markup,
    }



    /**
     * Receives the actions a user takes on a comment. The swipe listener also calls onAction with
     * a null action for a tap or leftward swipe in Feed mode, so implementations must accept a
     * null action.
     */
    public interface CommentActionListener {

        /**
         * Edit and Resend come from the options menu, Delete from the confirmation dialog,
         * CancelUpdate from a tap on the blur overlay, and NoteSnippetClick or CommentSnippetClick
         * from a Detail-mode tap on the post or comment annotation.
         */
        enum Action {
            Edit,
            Reset,
            Delete,
            CancelUpdate,
            NoteSnippetClick,
            CommentSnippetClick,
            NoteSnippetTooltipShown,
            Resend,
        }

        /**
         * resourceId and citemUid are taken from the conversation; for Delete the second argument
         * is conversation.getUid() rather than getCitemUid().
         */
        void onAction(CommentBinderCustom commentBinderCustom, String resourceId,
                      String citemUid, Action action,
                      Conversation conversation);
    }

    /**
     * Set through setCommentActionListener. populate copies the current value into tags on the
     * blur view and snippet text views, so a listener set after a bind reaches those views only at
     * the next bind; the swipe listener and the options menu read this field directly.
     */
    CommentActionListener commentActionListener;

    /**
     * Comment views
     */

    private transient BackgroundColorSpan commentSnippetHighlightSpan;
    /**
     * Visible only in Feed mode when the caller asks for the swipe-up indicator.
     */
    public ImageView commentSwipeImage;

    public SimpleDraweeView commentUserImage;
    public TextView commentUserNameTimetxt;
    public TextView searchMatchesTv;
    public TextView fileTitle;
    /**
     * Receives the bound conversation and calls back moreOptionsClicked on this binder through
     * setMoreOptionsListener.
     */
    public TextViewCommentSnippet commentContenttxt;
    public TextView commentContentFileName;
    public TextView commentContentPreFileName;
    public View contentContainer;
    public TextView preCommentContenttxt;

    /**
     * Horizontal list of the comment's attachments. It carries the conversation and edit-right
     * tags that onItemLongClicked reads when an attachment is long-pressed.
     */
    private RecyclerView files_RV;
    /**
     * When this equals the bound conversation's citemUid in Detail mode and snippet data and text
     * are passed to populate, the passed snippet text replaces the comment text.
     */
    private String commentSnippetId;
    public TextView snippetCommentTextView;
    public TextView snippetPostTextView;
    public ImageView snippetPostTornPage;
    public TextView snippetPauseTime;
    public ImageView snippetPauseImageView;

    public ImageView snippetTooltipDot;
    public View snippetTooltip;
    public View snippetTooltipCrossBtn;

    public SimpleDraweeView imageInComment;
    public View imageInCommentContainer;
    private View blurView;
    public View spinner;
    public View playOverlay;
    public TextView loadMoreButton;
    public View loadMoreButtonView;
    public View showViewAllCommentsView;
    public View bottomSeparator;
    public View threadStripFirst;
    public View threadStripLast;
    public View commentInnerContainer;
    public View activityIndicator;
    public TextView stream_comment_content_status;
    ProgressBar multupleAttaSpinner;

    // adapter for the comment's attached files
    public CommentMultipleAttachmentsAdapter imagesAdapter;

    /**
     * Time of the last accepted tap, shared by the click listener and the rewards badge listener:
     * a tap on either within 1000 ms of an accepted tap on either is ignored.
     */
    private long lastClickActionTime = 0;

    public View crossBtn;


    public SimpleDraweeView imageInCommentThumbnail;
    public SimpleDraweeView fileIcon;

    public LinkResolvedLayout resolvedLinkLayout;
    /**
     * Shown only when the awards feature is on for the network and showRewardView is true;
     * otherwise hidden on each bind.
     */
    RewardsBadgeView rewardsBadgeView;
    boolean showRewardView = true;

    /**
     * Options menu strings
     */
    private final String OPTION_DELETE = "Delete";
    /**
     * Each label is both the text shown in the options dialog and the key its callback switches on
     * through commentOptions.get(position), so changing a string changes both, and two options
     * with the same text would be handled as one.
     */
    private final String OPTION_EDIT = "Edit";
    private final String OPTION_COPY_COMMENT = "Copy comment";
    private final String OPTION_COPY_LINK = "Copy link";
    private final String OPTION_COPY_COMMENT_LINK = "Copy comment link";
    private final String OPTION_COPY_FILE_LINK = "Copy file link";
    private final String OPTION_DOWNLOAD_FILE = "Download file";
    private final String OPTION_RESEND = "Send again";
    private final String OPTION_COPY_ATTACHED_LINK = "Copy attached link";
    private final String OPTION_REPLY_TO_EMAIL = "Email options...";

    /**
     * Built by init only when still null, so a listener passed to setOnSwipeTouchListener before
     * init is kept; it is attached to views only during the first populate.
     */
    private View.OnTouchListener onSwipeTouchListener;
    private transient View.OnLongClickListener onLongClickListener;
    /**
     * Built by the first non-Markup init of this binder.
     */
    transient View.OnClickListener onClickListener;

    /**
     * Set by setConversation. populate returns without doing anything while it is null, and the
     * inner container's long-press reads it at press time, so the menu always reflects the latest
     * bound conversation.
     */
    Conversation conversation;
    /**
     * False until the first populate attaches listeners and default tags. Later binds refresh only
     * data, so a binder must be rebound with the same Type it was first bound with.
     */
    private boolean init = false;

    /**
     * None of the constructors inflate anything; init must run before any setter that touches a
     * child view.
     */
    public CommentBinderCustom(Context context) {
        super(context);
    }

    public CommentBinderCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentBinderCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCommentSnippetId(String commentSnippetId) {
        this.commentSnippetId = commentSnippetId;
    }

    public void setShowRewardView(boolean showRewardView) {
        this.showRewardView = showRewardView;
    }

    /**
     * Before init commentContenttxt is null and the call does nothing; a null listener is ignored
     * and does not clear one already set.
     */
    public void setCommentSnippetListener(CommentSnippetListener listener) {
        if(commentContenttxt != null && listener != null) {
            commentContenttxt.setListener(listener);
        }
    }

    /**
     * files_RV is assigned in init, so this must be called after init.
     */
    public void setRecyclerviewTouchlistner(RecyclerView.OnItemTouchListener listener) {
        files_RV.addOnItemTouchListener(listener);
    }

    /**
     * loadMoreButton and its background are looked up only for Detail layouts, so these three
     * setters apply to Detail binders after init.
     */
    public void setLoadMoreClickListener(View.OnClickListener listener) {
        loadMoreButton.setOnClickListener(listener);
    }

    public void setLoadMoreText(String text) {
        loadMoreButton.setText(text);
    }

    public void setLoadMoreBackgroundColor(int backgroundColor) {
        loadMoreButton.setBackgroundColor(backgroundColor);
    }

    /**
     * Shows a two-item dialog; item 0 starts the download through the file download manager with
     * the given URL and name, and item 1 only closes the dialog.
     */
    public void downloadFile(final String fileUrl, final String fileName) {

        String items[] = {"Download", "CANCEL"};

        ConvoOptionsDialog dialog = new ConvoOptionsDialog(getContext());
        dialog.setTypeface(FontsUtil.openSansReg);
        dialog.setTextAlignment(ConvoOptionsDialog.CENTER_ALIGN);
        dialog.setItemsWithHighlighting(items, new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        // The download manager is taken from the application-wide ConvoMain
                        // context rather than this view's context.
                        ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager().downloadFile(null, fileUrl, fileName);
                        break;
                    case 1:
                        //cancelled
                        break;
                }
            }
        },1,-1);
        dialog.show();
    }

    /**
     * Same as init(type, null): the user image gets no user-filter tag.
     */
    public void init(Type type) {
        init(type, null);
    }

    /**
     * Uses the context field, which init sets.
     */
    void showFileDeletedToast() {
        Toast.makeText(context, "This file has been deleted.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Initializes a comment view by inflating it with xml and assigning the click listeners to the text views.
     *
     * @param type - the view type
     * @param fromUserFilterType - tag passed to the user image filter listener
     */
    public void init(Type type, String fromUserFilterType) {
        // Cached for helpers and listeners that run after init.
        context = getContext();
        LayoutInflater layoutInflater;
        View baseView = null;
        this.setGravity(Gravity.CENTER_VERTICAL);
        // These static caches are loaded from the first initializing binder's resources and then
        // shared; later binders skip the lookups.
        if (higlightedCommentBackground == null) {
            higlightedCommentBackground = getResources().getDrawable(R.drawable.highlighted_comment_bg);
        }
        if (commentBackgroundRounded == null) {
            commentBackgroundRounded = getResources().getDrawable(R.drawable.comment_bg_rounded_corners);
        }
        if (commentBackground == null) {
            commentBackground = getResources().getColor(R.color.pull_to_refresh_background_color);
        }
        // The four dimensions are loaded together under one null check on the first of them, so
        // they are either all set or all still null.
        if(imageContainerMarginSnippet == null) {
            imageContainerMarginSnippet = getResources().getDimensionPixelSize(R.dimen.comment_image_container_margin_snippet);
            imageLeftMarginSnippet = getResources().getDimensionPixelSize(R.dimen.comment_image_left_margin_snippet);
            commentImageTopMarginNoText = getResources().getDimensionPixelSize(R.dimen.comment_image_top_margin_no_text);
            fileContainerSize = getResources().getDimensionPixelSize(R.dimen.file_container_comment_height);
        }


        // With attachToRoot true, inflate adds the layout as children of this binder and returns
        // this binder, so every findViewById below searches the new subtree. Calling init a second
        // time would add a second copy of the layout.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Feed and Markup share the feed layout; only Detail uses the full layout with load-more
        // and thread views.
        if (isFeedView(type) || isAnnotationView(type)) {
            baseView = layoutInflater.inflate(R.layout.commentbinder_feed, this, true);
        }else {
            baseView = layoutInflater.inflate(R.layout.commentbinder, this, true);
        }

        // Markup views never build the click or swipe listeners here. A Markup init leaves
        // onClickListener null for the pause views below.
        if (!isAnnotationView(type)) {

            // Built once per binder and shared by every clickable child; it finds out what was
            // tapped from the view's id and the tags populate set on it.
            if (onClickListener == null) {
                onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Debounce: a tap within 1000 ms of the last accepted tap, or of an
                        // accepted rewards badge tap, is dropped.
                        long currentTimestamp = System.currentTimeMillis();

                        //check this so that on double press, nothing happens
                        if (currentTimestamp - lastClickActionTime < 1000) {
                            return;
                        }
                        lastClickActionTime = currentTimestamp;

                        // Closes any option popup open on the comment text before the tap is
                        // handled.
                        commentContenttxt.removeOptions();

                        // check if snippet tooltip was clicked
                        if (v.getId() == R.id.note_snippet_tooltip) {
                            // A tap on the tooltip dismisses it and is then handled as a tap on
                            // snippetPostTextView, because init stores that view under R.id.data
                            // on the tooltip; the rest of the handler sees the note annotation
                            // view.
                            ConvoMain.noteSnippetTooltipDismissed(false, true);
                            MixPanelEventSender.sendEvent("Tap On Text Snippet Tooltip");
                            v = (View)v.getTag(R.id.data);
                        }else if(v.getId() == R.id.note_snippet_tooltip_cross_btn) {
                            // The cross button only dismisses the tooltip; its id matches none of
                            // the branches below, so nothing else runs.
                            ConvoMain.noteSnippetTooltipDismissed(false, false);
                        }


                        // Either tag may be absent on a view, in which case conversation or
                        // actionListener stays null and the branches that need them do nothing.
                        Conversation conversation = null;
                        if (v.getTag(CONVERSATION_KEY) != null) {
                            conversation = (Conversation) v.getTag(CONVERSATION_KEY);
                        }

                        CommentActionListener actionListener = null;
                        if (v.getTag(ACTION_LISTENER) != null) {
                            actionListener = (CommentActionListener) v.getTag(ACTION_LISTENER);
                        }

                        // The two annotation views are the post snippet (note) and the comment
                        // snippet; only conversations with a note snippet are handled here.
                        final boolean isNoteAnnotation = v.getId() == R.id.stream_post_snippet_annotation;
                        final boolean isCommentAnnotation = v.getId() == R.id.stream_comment_annotation;
                        // check if this is an annotation (not a regular comment)
                        if (isNoteAnnotation || isCommentAnnotation) {
                            if (conversation != null && conversation.hasNoteSnippet()) {
                                // hide snippet tooltip
                                if (isNoteAnnotation) {
                                    ConvoMain.noteSnippetTooltipDismissed(false, true);
                                }
                                // handle click only if this annotation is treated like a comment
                                boolean treatAnnotationLikeComment = v.getTag() instanceof Boolean ? (Boolean) v.getTag() : false;
                                if (treatAnnotationLikeComment) {


                                    // Feed item stored under R.id.feed_item by populate; the
                                    // branch below reads its ids.
                                    FeedItem feedItem = (FeedItem)v.getTag(R.id.feed_item);

                                    // text snippets on document comments open the document gallery
                                    if(conversation.getDisplayProperties().getFileType() != null && conversation.getType() == 20
                                            && conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                                        // A conversation of type 20 with a file type and
                                        // SnippetText snippet data opens the PDF gallery with the
                                        // tapped view's file; anything else opens the resource,
                                        // passing which of the two annotations was tapped.
                                        ConvoMain.context.openGalleryFragmentPdf(conversation, feedItem, feedItem.getResourceId(), (ConvoFile)v.getTag(R.id.file));
                                    } else {
                                        ConvoMain.context.openResourceFromExternal(feedItem.getFeedId(), feedItem.getResourceId(), feedItem.getResourceType(), null, conversation.getCitemUid(), null, false, null, false, false, null, false, isNoteAnnotation, isCommentAnnotation, feedItem, null, null, "");
                                    }
                                } else {
                                    // otherwise forward the annotation click to the action listener
                                    if (actionListener != null) {
                                        // The action is NoteSnippetClick for the post annotation
                                        // and CommentSnippetClick for the comment annotation.
                                        actionListener.onAction(CommentBinderCustom.this, conversation.getResourceId(), conversation.getCitemUid(), isNoteAnnotation ? CommentActionListener.Action.NoteSnippetClick : CommentActionListener.Action.CommentSnippetClick, conversation);
                                    }
                                }
                            }

                            // Tap on the blur overlay cancels the pending update
                        } else if (v.getId() == R.id.blur_view) {
                            // The blur view carries the conversation and listener tags from each
                            // Detail bind and gets this click listener only in Detail mode.
                            if (conversation != null && actionListener != null) {
                                actionListener.onAction(CommentBinderCustom.this, conversation.getResourceId(), conversation.getCitemUid(), CommentActionListener.Action.CancelUpdate, conversation);
                            }
                        //If comment has a file and was clicked upon
                        } else if (v.getId() == R.id.element_layout
                                || v.getId() == R.id.comment_image_thumbnail
                                || v.getId() == R.id.stream_file_name_content
                                || v.getId() == R.id.stream_pre_file_name_content
                                || v.getId() == R.id.comment_image
                                || v.getId() == R.id.snippet_image_layout_container
                                || v.getId() == R.id.snippet_pause_icon
                                || v.getId() == R.id.text_view_video_pause_time) {
                            //Open file in gallery
                            String resourceId = (String) v.getTag(RESOURCE_ID_KEY);
                            String fileId = (String) v.getTag(FILE_ID_KEY);
                            // Every view routed here needs an Integer under APP_INSTANCE_ID_KEY,
                            // because the cast unboxes it; populate sets it on the image views
                            // when a comment image URL exists and on the file name views when a
                            // file name is shown.
                            String resourceType = Integer.toString((int) v.getTag(APP_INSTANCE_ID_KEY));
                            String type = (String)v.getTag(FILE_TYPE);
                            // True for image views when the comment has files, and for file name
                            // views when a comment attachment file exists; absent means false.
                            boolean isCommentFile = v.getTag(IS_COMMENT_FILE_KEY) != null ? (Boolean) v.getTag(IS_COMMENT_FILE_KEY) : false;
                            FeedItem feedItem;

                            if (type != null ) {


                                // The file type string decides the route: image, video, or
                                // document, where document means PDF or the literal "DOC" in any
                                // case.
                                boolean isImage = FileUtils.isImageType(type);
                                boolean isVideo = FileUtils.isVideo(type, "");
                                boolean isDocument = FileUtils.isPdf(type) || type.equalsIgnoreCase("DOC");

                                // Any other type on a conversation of type 20 is also treated as a
                                // document, so for example a "zip" type there goes down the
                                // document path.
                                if (!isImage && !isVideo && conversation != null && conversation.getType() == 20) {
                                    isDocument = true;
                                }


                                // Files attached to the comment itself; snippet files from the
                                // shared resource take the else-if branch below.
                                if(isCommentFile) {
                                    final CollaborationInfo.OnCommentAttachment onCommentAttachment = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment();
                                    // A tap on a file name whose attachment is an image, playable
                                    // video or audio opens the file's link instead of the gallery,
                                    // provided the comment has an attachment record.
                                    if(onCommentAttachment != null && (isImage || (((ConvoFile)v.getTag(FILE_KEY)).isPlayableVideo() || ((ConvoFile)v.getTag(FILE_KEY)).isAudio())) && (v.getId() == R.id.stream_file_name_content ||v.getId() == R.id.stream_pre_file_name_content)) {
                                        // The status lookup returns a Boolean; null or true means
                                        // the file can be opened and false means it is gone.
                                        Boolean fileStatus = ConvoInstanceFactory.getInstance(CommentBinderCustom.this.context).getFeedManager().getCommentAttachmentStatus(resourceId, onCommentAttachment.getAttachmentCommentId(), onCommentAttachment.getFile().getFileId(), false);
                                        if(fileStatus == null || fileStatus) {
                                            UrlUtils.handleLink(CommentBinderCustom.this.context, Objects.requireNonNull(UrlUtils.getWelrelorLinkForFile(((ConvoFile) v.getTag(FILE_KEY)).getName(), fileId, resourceId, resourceType, onCommentAttachment.getAttachmentCommentId(), ((ConvoFile)v.getTag(FILE_KEY)).getFileFormat().toLowerCase(), false)));
                                        } else {
                                            showFileDeletedToast();
                                        }
                                        // Returning here keeps the gallery and video branches
                                        // below from also running for the same tap.
                                        return ;
                                    }
                                    // The image opens from the tapped drawee's on-screen position
                                    // so it can animate out of it; a non-drawee view carrying an
                                    // image type falls through to the later branches.
                                    if(isImage && (v instanceof SimpleDraweeView)) {
                                        int[] data = UIUtils.getViewPositionsData((SimpleDraweeView) v);
                                        ConvoMain.openCommentImage(resourceId, (ConvoFile) v.getTag(FILE_KEY), resourceType, (FeedItem)v.getTag(R.id.feed_item), data);
                                    } else if(isDocument && !((ConvoFile)v.getTag(FILE_KEY)).isPlayableVideo() && !((ConvoFile)v.getTag(FILE_KEY)).isAudio()) {
                                        // A file with an empty id is given its file id before the
                                        // PDF gallery gets it.
                                        if (((ConvoFile) v.getTag(FILE_KEY)).getId().isEmpty()){
                                            ((ConvoFile) v.getTag(FILE_KEY)).setId(((ConvoFile) v.getTag(FILE_KEY)).getFileId());
                                        }
                                        ConvoMain.context.openGalleryFragmentPdf(conversation, (FeedItem) v.getTag(R.id.feed_item), resourceId, (ConvoFile) v.getTag(FILE_KEY));
                                    } else if(((ConvoFile)v.getTag(FILE_KEY)).isPlayableVideo() || ((ConvoFile)v.getTag(FILE_KEY)).isAudio()) {
                                        // A file converted to a supported format plays from the
                                        // converted URL; otherwise the player gets the original
                                        // file path, built as a link path when the resource type
                                        // is a link.
                                        VideoViewFragmentExo exoVideo = VideoViewFragmentExo.newInstance(((ConvoFile) v.getTag(FILE_KEY)).isConvertedToSupportedFormat() ? FileUtils.generateConvertedVideoURL(resourceId, ((ConvoFile) v.getTag(FILE_KEY)).getOriginalName(), resourceType,  ((ConvoFile) v.getTag(FILE_KEY)).getType()) : FileUtils.getFilePath(resourceId, ((ConvoFile) v.getTag(FILE_KEY)).getOriginalName(), ResourceUtils.isLink(resourceType), ((ConvoFile) v.getTag(FILE_KEY)).getAppInstanceId()), "Comment");
                                        // Audio files use the same player in audio-only mode.
                                        exoVideo.setAudioOnly(((ConvoFile)v.getTag(FILE_KEY)).isAudio());
                                        FeedItem overlayFeedItem = new FeedItem();
                                        overlayFeedItem.setResourceId(resourceId);
                                        overlayFeedItem.setResourceType(Integer.toString(conversation.getAppInstanceId()));

                                        GalleryOverlayFragment fragment = new GalleryOverlayFragment();
                                        fragment.setData(exoVideo, (ConvoFile) v.getTag(FILE_KEY), overlayFeedItem);
                                        int[] data = UIUtils.getViewPositionsData((SimpleDraweeView) v);
                                        // The overlay closes back to the tapped view's rectangle,
                                        // reports no clicked feed item and returns an empty array
                                        // from moveToFile.
                                        fragment.setPositionRectProvider(new GalleryFragment.PositionRectProvider() {
                                            @Override
                                            public int[] getClosingRect() {
                                                return data;
                                            }

                                            @Override
                                            public FeedItem getClickedFeedItem() {
                                                return null;
                                            }

                                            @Override
                                            public int[] moveToFile(String fileId) {
                                                return new int[0];
                                            }
                                        });
                                        // The player animates from the tapped view before the
                                        // overlay fragment is added to the current tab.
                                        exoVideo.animateImageFromLocation(data);
                                        ConvoMain.addAndShowFragmentInCurrentTab(fragment);
                                    } else {
                                        // Files that are not images, documents, playable video or
                                        // audio are offered for download with a confirmation
                                        // dialog.
                                        downloadFile(FileUtils.getFilePath(resourceId, ((ConvoFile)v.getTag(FILE_KEY)).getOriginalName(), ((ConvoFile) v.getTag(FILE_KEY)).getAppInstanceId()), ((ConvoFile) v.getTag(FILE_KEY)).getName());
                                    }
                                }else if (isImage || isVideo || isDocument) {
                                    // Boolean written by populate from its hasImageSnippetFile
                                    // argument, or filled in lazily below; null means the status
                                    // is not known yet.
                                    Object hasFile = v.getTag(R.id.has_image_snippet_file);
                                    // Taps on the snippet image, its container or the pause time
                                    // and icon open snippet playback; taps on a file name take the
                                    // else branch.
                                    if (v.getId() == R.id.comment_image_thumbnail
                                            || v.getId() == R.id.snippet_image_layout_container
                                            || v.getId() == R.id.text_view_video_pause_time
                                            || v.getId() == R.id.snippet_pause_icon) {

                                        SoftKeyboard.hideKeyboard();
                                        // The first tap without a known status asks the feed
                                        // manager and caches the answer on the view, so later taps
                                        // skip the lookup until the next bind overwrites it.
                                        if (hasFile == null) {
                                            CollaborationInfo.OnCommentAttachment onCommentAttachment = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment();

                                            if (onCommentAttachment != null) {
                                                v.setTag(R.id.has_image_snippet_file, ConvoInstanceFactory.getInstance(CommentBinderCustom.this.context).getFeedManager().getCommentAttachmentStatus(resourceId, onCommentAttachment.getAttachmentCommentId(), onCommentAttachment.getFile().getFileId(), false));
                                            }
                                        }
                                        feedItem = null;

                                        if (v.getTag(R.id.feed_item) != null) {

                                            feedItem = (FeedItem) v.getTag(R.id.feed_item);
                                        }
                                        Conversation finalConversation = conversation;
                                        FeedItem finalFeedItem = feedItem;
                                        // The open is posted to run 300 ms later on the view's
                                        // queue, after the keyboard hide has been requested.
                                        v.postDelayed(new Runnable() {
                                            public void run() {
                                                        CollaborationInfo info = finalConversation.getResourceLink().getCollaborationInfo();
                                                        CollaborationInfo.OnCommentAttachment onCommentAttachment = null;

                                                        if (info != null) {
                                                            onCommentAttachment = info.getOnCommentAttachment();
                                                        }
                                                        ConvoFile file = null;

                                                        if (onCommentAttachment != null) {
                                                            file = onCommentAttachment.getFile();
                                                        }

                                                     // File resolution order: the comment attachment's
                                                     // file, then the feed item's file with the same id,
                                                     // and when neither exists the resource opens in the
                                                     // gallery.
                                                     try {
                                                         if (file == null) {
                                                             if (finalFeedItem.getData().getFile(fileId) != null) {
                                                                 file = new ConvoFile(finalFeedItem.getData().getFile(fileId));
                                                                 ConvoMain.openImageSnippetPlaybackFragment(resourceId, resourceType, fileId, file, null, finalConversation, finalFeedItem, null);
                                                             } else {
                                                                 ConvoMain.context.openImageInGallery(resourceId, null, "", "", false, false, null, false, String.valueOf(finalConversation.getAppInstanceId()), false, false, true, null);
                                                             }
                                                         } else {
                                                             ConvoMain.openImageSnippetPlaybackFragment(resourceId, resourceType, fileId, file, null, finalConversation, finalFeedItem, null);
                                                         }
                                                     } catch (NullPointerException n) {
                                                         ConvoMain.context.openImageInGallery(resourceId, null, "", "", false, false, null, false, String.valueOf(finalConversation.getAppInstanceId()), false, false, true, null);
                                                     }
                                            }
                                        }, 300);
                                    } else {
                                        // A file name tap on a document always opens the resource;
                                        // on other types, a known status of false shows the
                                        // deleted-file toast instead.
                                        if((hasFile != null && !(boolean)hasFile) || isDocument){
                                            if(isDocument) {
                                                try {
                                                    // The attachment's conversation uid and type are
                                                    // passed when the whole chain is present; any
                                                    // exception from a null link retries without them.
                                                    ConvoMain.openResource(null, resourceId, resourceType, fileId, conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getConversationUid(), false, null, conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getType());
                                                } catch(Exception e) {
                                                    ConvoMain.openResource(null, resourceId, resourceType, fileId, null, false, null, "");
                                                }
                                            } else {
                                                showFileDeletedToast();

                                            }
                                        } else if(isImage) {
                                            // Images open with the image flag set and the
                                            // attachment's file format, again retrying without
                                            // attachment details on any exception.
                                            try {
                                                ConvoMain.openResource(null, resourceId, resourceType, fileId, conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getConversationUid(), true, null, conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getFileFormat());
                                            } catch(Exception e) {
                                                ConvoMain.openResource(null, resourceId, resourceType, fileId, null, true, null, "");

                                            }

                                        } else {

                                            // Videos, and images or documents with no deleted
                                            // status, reach here.
                                            ConvoMain.openResource(null, resourceId, resourceType, fileId, null, false, null, "");
                                        }
                                    }
                                }

                            }

                            //If resolver was tapped
                        } else if (v.getId() == R.id.resolved_link_layout) {
                            // The R.id.data tag holds the first resolved link's source, or null
                            // when the comment has no links; only a URL that passes the validity
                            // check is opened.
                            String src = (String) v.getTag(R.id.data);
                            if(HtmlParserUtil.isValidUrl(src))
                                UrlUtils.handleLink(v.getContext(), src);
                        }


                    }
                };
            }

            // Built once per binder and used as the touch handler in Feed mode.
            if (onSwipeTouchListener == null) {
                onSwipeTouchListener = new OnSwipeTouchListener(getContext()) {
                    public boolean onTouch(final View v, MotionEvent event) {

                        // Every view given this listener needs a Boolean in its default tag, and
                        // the binder needs one under COMMENT_HIGHLIGHT_KEY. Unboxing a missing tag
                        // throws NullPointerException. populateCommentBinderCustom sets the
                        // binder's highlight tag on every call and its feed setup sets the default tag.
                        final boolean canswipe = (Boolean) v.getTag();
                        // Both values are re-read from tags on every event, so a rebind that
                        // changes highlighting takes effect on the next touch.
                        final boolean commentHighlighted = (Boolean)CommentBinderCustom.this.getTag(COMMENT_HIGHLIGHT_KEY);
                        switch (event.getAction()) {
                            // On press, a swipeable view darkens the inner container and the press
                            // position is stored in fields shared with the later events of this
                            // gesture.
                            case MotionEvent.ACTION_DOWN:

                                if(canswipe) {
                                    commentInnerContainer.setBackgroundColor(getResources().getColor(R.color.like_drawercontent_bg_color));
                                }

                                downX = event.getX();
                                downY = event.getY();
                                // Returning true consumes the press, so the view's own
                                // onTouchEvent does not run and this listener decides on ACTION_UP
                                // whether the press was a tap.
                                if (v.getId() == R.id.comment_image_thumbnail
                                        || v.getId() == R.id.stream_file_name_content
                                        || v.getId() == R.id.stream_pre_file_name_content
                                        || v.getId() == R.id.stream_post_snippet_annotation
                                        || v.getId() == R.id.stream_comment_annotation
                                        || v == CommentBinderCustom.this){
                                    // down on a touchable item claims the gesture
                                    return true;
                                }
                                else
                                    return false;

                            // Cancel, move and up share one path; deltas are measured from the
                            // last ACTION_DOWN.
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_UP:

                                upX = event.getX();
                                upY = event.getY();

                                // deltaX is positive when the finger moved left, deltaY when it
                                // moved up.
                                final float deltaX = downX - upX;
                                final float deltaY = downY - upY;

                                // A short horizontal movement ending on a file or annotation view
                                // is handed to onClickListener as a tap; example: downX 300, upX
                                // 296 gives deltaX 4, below 10, so the file opens.
                                if((event.getAction() == MotionEvent.ACTION_UP
                                        && deltaX < IMAGE_SWIP_RANGE) && (v.getId() == R.id.comment_image_thumbnail ||
                                        v.getId() == R.id.stream_file_name_content
                                        || v.getId() == R.id.stream_pre_file_name_content
                                        || v.getId() == R.id.stream_post_snippet_annotation
                                        || v.getId() == R.id.stream_comment_annotation)) {
                                    onClickListener.onClick(v);
                                    return true;
                                }
                                // Views whose default tag is false skip everything below and the
                                // event is not consumed.
                                if(canswipe) {
                                    // On release or cancel the pressed colour is replaced by the
                                    // highlighted drawable or the plain background, following the
                                    // binder's highlight tag.
                                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                                        if (commentHighlighted) {
                                            UIUtils.setBackgroundDrawable(commentInnerContainer, higlightedCommentBackground);
                                        }else{
                                            commentInnerContainer.setBackgroundColor(commentBackground);
                                        }
                                    }

                                    if(event.getAction() == MotionEvent.ACTION_UP){

                                        // For text views, the tap point is turned into a character
                                        // offset so that a tap on a link is left to the text view
                                        // instead of the action listener.
                                        TextView textView = null;
                                        if(v instanceof TextView)
                                            textView = (TextView)v;



                                        // Example: a tap at x=120 with 16 px left padding and no
                                        // scroll gives x=104, which the layout maps to the
                                        // character under that point on the tapped line.
                                        if (textView != null) {
                                            // ...calculate what part of the link they touched
                                            int x = (int) event.getX();
                                            int y = (int) event.getY();
                                            // Account for padding
                                            x -= textView.getTotalPaddingLeft();
                                            y -= textView.getTotalPaddingTop();
                                            // Account for scrollview scroll position
                                            x += textView.getScrollX();
                                            y += textView.getScrollY();
                                            // Get the actual index of what they touched
                                            Layout layout = textView.getLayout();
                                            int line = layout.getLineForVertical(y);
                                            int offset = layout.getOffsetForHorizontal(line, x);

                                            CharSequence text = textView.getText();
                                            // The offset is checked against the text length
                                            // because getOffsetForHorizontal can return the length
                                            // when the tap is past the end of the line.
                                            if (offset < text.length() && text instanceof SpannableString) {
                                                URLSpan[] spans = ((SpannableString) text).getSpans(offset, offset, URLSpan.class);
                                                if (spans.length != 0) {
                                                    return false; // found clickable span!
                                                }

                                            }
                                        }

                                        // a tap or leftward swipe is forwarded to the action listener
                                        if (deltaX > 0 || Math.abs(deltaX) < 3) {
                                            // Example: deltaX 2 or -2 counts as a tap and deltaX
                                            // 40 as a leftward swipe, and both call the listener
                                            // with a null action; deltaX -10, a rightward swipe,
                                            // does not. The listener must be set on Feed binders.
                                            commentActionListener.onAction(CommentBinderCustom.this, conversation.getResourceId(), conversation.getCitemUid(), null, conversation);
                                            return true;
                                        }
                                    }

                                    // Example: deltaY 80 with deltaX 10 is a vertical scroll and
                                    // is handed back; every release or cancel also ends here once
                                    // the tap and swipe checks above did not return.
                                    if( (deltaY > mTouchSlop && deltaY > deltaX) || (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL) ) {
                                        return false;
                                    }

                                    // A clear leftward drag tells the host to treat the gesture as
                                    // scrolling; the binder's context must implement
                                    // OnChildHandlingScroll for this cast to succeed.
                                    if(deltaX > mTouchSlop && deltaX > deltaY) {
                                        ((OnChildHandlingScroll) CommentBinderCustom.this.context).setIsScrolling(true);
                                    }



                                    // Remaining move events on a swipeable view are consumed so
                                    // the view does not start its own handling mid-swipe.
                                    return true;
                                }
                        }
                        // Non-swipeable views, and move events on views that did not claim the
                        // press, are not consumed.
                        return false;
                    }
                };
            }

        }

        /*
         * Initialize all private views
         */
        if (commentContentTextMarginTopBig == -1) {
            // Both margins are static and loaded together on the first init that finds the -1
            // marker.
            commentContentTextMarginTopBig = (int) getResources().getDimension(R.dimen.comment_content_text_margin_top_big);
            commentContentTextMarginTopSmall = (int) getResources().getDimension(R.dimen.comment_content_text_margin_top_small);

        }

        // Only Detail binders get the long-click listener and the snippet highlight span.
        if (!isFeedView(type) && !isAnnotationView(type)) {

            // Built only when null, so it survives later init calls on the same binder.
            if (onLongClickListener == null) {
                onLongClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        Conversation conversation = (Conversation) v.getTag(CONVERSATION_KEY);
                        if (conversation != null) {
                            // CAN_COMMENT_KEY must hold a Boolean on any view carrying a
                            // conversation tag, because the cast unboxes it.
                            final boolean canedit = (Boolean) v.getTag(CAN_COMMENT_KEY);
                            initializeCommentSelectedOptions(conversation.getCommentContentTextSpan(), conversation, canedit);
                        }
                        return false;
                    }
                };
            }

            // Built from the snippet highlight colour on each Detail init.
            commentSnippetHighlightSpan = new BackgroundColorSpan(getResources().getColor(R.color.snippet_text_highlight_bg), false);

        }

        //Comment container
        if (isFeedView(type) || isAnnotationView(type)) {

        } else {
            // These views exist only in the Detail layout; in Feed and Markup they stay null,
            // which is why showLoadMoreButton checks for null.
            loadMoreButton = baseView.findViewById(R.id.pull_to_refresh_text_view);
            loadMoreButtonView = baseView.findViewById(R.id.pull_to_refresh_text_view_bg);
            StylesConfig.applySemiBoldMediumFont(loadMoreButton);
            bottomSeparator = baseView.findViewById(R.id.bottom_separator);
            threadStripFirst = baseView.findViewById(R.id.thread_strip_first);
            threadStripLast = baseView.findViewById(R.id.thread_strip_last);
            showViewAllCommentsView = baseView.findViewById(R.id.view_all_comments_view);
        }

        // Present in both layouts, so these lookups run for every type.
        rewardsBadgeView = baseView.findViewById(R.id.rewards_badge_view);
        resolvedLinkLayout = baseView.findViewById(R.id.resolved_link_layout);
        // The link preview is given the main activity from ConvoMain rather than this view's
        // context.
        resolvedLinkLayout.setFragmentActivity(ConvoMain.getMainActivity());
        // The inner container has a different id in the feed layout and the detail layout.
        commentInnerContainer = isFeedView(type) || isAnnotationView(type) ? baseView.findViewById(R.id.comment_inner_container_2) : baseView.findViewById(R.id.comment_inner_container);

        // A long press anywhere on the inner container opens the options menu for the conversation
        // bound at that moment, with the edit right always passed as true.
        commentInnerContainer.setOnLongClickListener(v -> {
            moreOptionsClicked(conversation);
            return false;
        });

        blurView = baseView.findViewById(R.id.blur_view);
        commentUserImage = baseView.findViewById(R.id.stream_comment_user_image);
        // Starts with a transparent filter; populate greys the avatar for inaccessible users on
        // each bind.
        commentUserImage.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
        commentSwipeImage = baseView.findViewById(R.id.comment_swipe_arrow);
        FrescoLoader.setHierarchy(commentUserImage, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

        // The user-filter tag given to init travels with the avatar so the shared user-filter
        // click listener can read it.
        commentUserImage.setTag(R.id.tag_from_user_filter, fromUserFilterType);
        commentUserImage.setOnClickListener(UIUtils.getUserFilterClickListener());


        commentUserNameTimetxt = baseView.findViewById(R.id.stream_comment_user_name_time);

        StylesConfig.applyRegularMediumFont(commentUserNameTimetxt);

        commentContentFileName = baseView.findViewById(R.id.stream_file_name_content);
        commentContentPreFileName = baseView.findViewById(R.id.stream_pre_file_name_content);
        contentContainer = baseView.findViewById(R.id.content_container);

        snippetPauseTime = baseView.findViewById(R.id.text_view_video_pause_time);
        snippetPauseImageView = baseView.findViewById(R.id.snippet_pause_icon);

        // The pause time and icon get the click listener here in init rather than in the first
        // populate, so they use whatever onClickListener is at this point.
        snippetPauseTime.setOnClickListener(onClickListener);
        snippetPauseImageView.setOnClickListener(onClickListener);

        if (isAnnotationView(type)) {
            // Markup drops the content container's right margin.
            RelativeLayout.LayoutParams layouParams = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            layouParams.rightMargin = 0;

        }

        commentContenttxt = baseView.findViewById(R.id.stream_comment_content);
        // The text view calls moreOptionsClicked on this binder when its options are requested.
        commentContenttxt.setMoreOptionsListener(this);
        stream_comment_content_status = baseView.findViewById(R.id.stream_comment_content_status);

        if (isAnnotationView(type)) {
            // Markup keeps 5 dp of bottom padding under the comment text.
            commentContenttxt.setPadding(commentContenttxt.getPaddingLeft(), commentContenttxt.getPaddingTop(), commentContenttxt.getPaddingRight(), (int) UnitConversionUtils
                    .dipToPixels(context, 5));
        }

        preCommentContenttxt = baseView.findViewById(R.id.stream_pre_comment_content);

        StylesConfig.applyRegularFont(commentContenttxt);

        snippetCommentTextView = baseView.findViewById(R.id.stream_comment_annotation);

        // The tooltip and its close button belong to the note snippet; the background inside the
        // tooltip takes the theme colour.
        snippetTooltip = baseView.findViewById(R.id.note_snippet_tooltip);

        ((RelativeLayout)snippetTooltip.findViewById(R.id.background)).setBackgroundColor(ThemeUtil.getThemeColor(context));
        snippetTooltipCrossBtn = baseView.findViewById(R.id.note_snippet_tooltip_cross_btn);

        // The tooltip and its dot start hidden; populate shows them only for note snippets in Feed
        // mode when the tooltip handler allows it.
        snippetTooltip.setVisibility(View.GONE);

        snippetTooltipDot = baseView.findViewById(R.id.snippet_dot);

        snippetTooltipDot.setVisibility(View.GONE);
        // The dot is a circle drawable tinted with the theme colour.
        snippetTooltipDot.setBackground(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.blue_circle)));

        snippetPostTornPage = baseView.findViewById(R.id.post_snippet_torn_page);

        snippetPostTextView = baseView.findViewById(R.id.stream_post_snippet_annotation);

        StylesConfig.applyRegularFont(snippetPostTextView);
        StylesConfig.applyRegularHeaderFont(snippetCommentTextView);

        // The activity indicator is hidden here; populate does not show it.
        activityIndicator = baseView.findViewById(R.id.activity_indicator);
        activityIndicator.setVisibility(View.GONE);

        imageInCommentThumbnail = baseView.findViewById(R.id.comment_image_thumbnail);
        playOverlay = baseView.findViewById(R.id.video_icon_overlay);

        imageInComment = baseView.findViewById(R.id.comment_image);

        spinner = baseView.findViewById(R.id.spinner);
        imageInCommentContainer = baseView.findViewById(R.id.snippet_image_layout_container);

        searchMatchesTv = baseView.findViewById(R.id.search_matches_tv);

        fileTitle = baseView.findViewById(R.id.file_title_textView);

        multupleAttaSpinner = baseView.findViewById(R.id.progress);

        files_RV = baseView.findViewById(R.id.files_RV);

        // Attachments scroll horizontally in a fixed-size list with nested scrolling enabled.
        LinearLayoutManager linearlayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        files_RV.setLayoutManager(linearlayout);

        files_RV.setNestedScrollingEnabled(true);

        files_RV.setHasFixedSize(true);

        StylesConfig.applySmallFont(fileTitle);


        crossBtn = baseView.findViewById(R.id.cross_btn);

        // Lets the click listener swap a tooltip tap for a tap on the post annotation view.
        snippetTooltip.setTag(R.id.data, snippetPostTextView);

        // The cross button is shown only in Markup, where the inner container is also made
        // clickable.
        if (!isAnnotationView(type)) {
            crossBtn.setVisibility(GONE);
        } else {
            commentInnerContainer.setClickable(true);
        }

        // Links in all four text views use the theme text colour.
        commentContenttxt.setLinkTextColor(ThemeUtil.getTextColor(context));
        snippetCommentTextView.setLinkTextColor(ThemeUtil.getTextColor(context));
        snippetPostTextView.setLinkTextColor(ThemeUtil.getTextColor(context));
        commentUserNameTimetxt.setLinkTextColor(ThemeUtil.getTextColor(context));
    }

    /**
     * -1 leaves the current limits unchanged; any other value caps both the comment text and the
     * comment annotation with an end ellipsis. It does nothing before init.
     */
    public void setMaxLines(int maxLines) {
        if(commentContenttxt != null && maxLines != -1) {
            commentContenttxt.setMaxLines(maxLines);
            commentContenttxt.setEllipsize(TextUtils.TruncateAt.END);
            snippetCommentTextView.setMaxLines(maxLines);
            snippetCommentTextView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * Function which toggles the load more button indicator visibility.
     *
     * @param show - whether the load more button should be shown or not
     */
    public void showLoadMoreButton(boolean show) {
        // In Feed and Markup the view is null and the call does nothing.
        if (loadMoreButtonView != null) {
            if (show) {
                loadMoreButtonView.setVisibility(View.VISIBLE);
            } else {
                loadMoreButtonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Populates the view with the current conversation depending on the view type, and assigns the
     * views their tags and listeners.
     */


    public void populateCommentBinderCustom(final ConvoLinkMethod convoLinkMovementMethod, boolean notsused, final boolean highlighted,
                                            final boolean notsusedanymore, boolean canSwipe, Type type, boolean showSwipeUpIndicator, boolean canEdit, boolean hideBlur, boolean hideSpinner, Boolean hasImageSnippetFile, View.OnClickListener crossBtnClickListener, FeedItem feedItem, boolean showTooltip, boolean showThreadBoth, boolean showThreadFirst, boolean showThreadLast, boolean isEmbedded, boolean showViewAllButton, View.OnClickListener viewAllCommentsClickListener, SnippetText snippetData, Spannable snippetText, boolean isCommentHighlighted, Animation.AnimationListener snippetAnimationListener, Map<String, SearchMatchingFile> uuidSearchItemMap, boolean isDetailView, boolean isActivityShowing, boolean isUnread) {

        // Nothing to populate without a conversation
        if (this.conversation == null) return;
        // Each call rebinds every child view from the current conversation; listeners and default
        // tags are added only on the first call, when init is false.
        String content = null;

        // Stored for onItemLongClicked, which only opens the attachment menu in detail view.
        this.isDetailView = isDetailView;

        final Conversation.DisplayProperties displayProperties = conversation.getDisplayProperties();


        // The comment text view keeps a reference to the conversation it shows.
        this.commentContenttxt.setConversation(this.conversation);

        // The comment text stays focusable so text in it can be selected, while the snippet and
        // name views are made non-focusable on the first bind.
        commentContenttxt.setFocusable(true);
        commentContenttxt.setFocusableInTouchMode(true);

        //If we have a comment with a file, show the gallery reel/preview
        if(!isAnnotationView(type) && feedItem != null && !isDetailView){
            // A new attachments adapter is created and set on the list on every such bind, built
            // from the conversation's files.
            showReel(conversation.isPublishing(), hideBlur, isDetailView);
        } else {
            // Without a feed item, or in detail view, a reel is built only when the conversation
            // has at least one file; Markup never gets one.
            if(!isAnnotationView(type) && conversation.getFiles() != null && conversation.getFiles().size() > 0)
                showReel(conversation.isPublishing(), hideBlur, isDetailView);
        }

        if (!isFeedView(type) && !isAnnotationView(type)) {

            if(!isEmbedded) {
                setVisibility(View.VISIBLE);
                // Height is forced back to WRAP_CONTENT and layout requested only when it differs.
                if (getLayoutParams().height != LayoutParams.WRAP_CONTENT) {
                    getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    requestLayout();
                }
            }
            // The view-all button gets the caller's listener on every bind while shown.
            if (showViewAllButton) {
                showViewAllCommentsView.setVisibility(View.VISIBLE);
                showViewAllCommentsView.setOnClickListener(viewAllCommentsClickListener);
            } else {
                showViewAllCommentsView.setVisibility(View.GONE);
            }

            // Both strips are hidden first, then the first matching flag wins: showThreadFirst
            // beats showThreadLast, which beats showThreadBoth. With first and both set, only the
            // first strip shows.
            threadStripFirst.setVisibility(View.GONE);
            threadStripLast.setVisibility(View.GONE);

            if (showThreadFirst) {
                threadStripFirst.setVisibility(View.VISIBLE);
            } else if (showThreadLast) {
                threadStripLast.setVisibility(View.VISIBLE);
            } else if (showThreadBoth) {
                threadStripFirst.setVisibility(View.VISIBLE);
                threadStripLast.setVisibility(View.VISIBLE);
            }

            // Show or hide the blur overlay
            boolean isBlur = commentInnerContainer.getTag(FADE_KEY) != null ? (boolean) commentInnerContainer.getTag(FADE_KEY) : false;

            // The blur shows when asked to hide blur or spinner or when the conversation is
            // blurred, and only if not already shown; example: hideSpinner true on an unblurred
            // binder shows the blur without the spinner.
            if ((hideBlur || hideSpinner || conversation.isBlurred()) && !isBlur) {
                blurView.setVisibility(View.VISIBLE);
                // The spinner appears with the blur unless hideSpinner was set.
                if(!hideSpinner) {
                    multupleAttaSpinner.setVisibility(View.VISIBLE);
                }
                commentInnerContainer.setTag(FADE_KEY, true);
            } else if (!hideBlur && !hideSpinner && !conversation.isBlurred() && isBlur) {
                blurView.setVisibility(View.GONE);
                multupleAttaSpinner.setVisibility(View.GONE);
                commentInnerContainer.setTag(FADE_KEY, false);
            }
            // The blur view's tags let a tap on it send CancelUpdate for this conversation to this
            // listener.
            blurView.setTag(CONVERSATION_KEY, conversation);
            blurView.setTag(ACTION_LISTENER, commentActionListener);

        }
        if (isAnnotationView(type)) {
            // The cross button's listener is replaced on every Markup bind.
            crossBtn.setOnClickListener(crossBtnClickListener);
        }

        //If image file wasn't loaded immediately, we can set it here
        ((SimpleDraweeView) imageInCommentThumbnail).setTag(R.id.has_image_snippet_file, hasImageSnippetFile);
        ((SimpleDraweeView) imageInCommentThumbnail).setTag(R.id.feed_item, feedItem);
        ((SimpleDraweeView) imageInCommentThumbnail).setTag(R.id.resource_id, conversation.getResourceId());

        //If image file wasn't loaded immediately, we can set it here
        imageInCommentContainer.setTag(R.id.has_image_snippet_file, hasImageSnippetFile);
        // The same file-status, feed item and resource tags go on the image container and, below,
        // on the pause time and icon, so every snippet view carries what the click handler reads.
        imageInCommentContainer.setTag(R.id.feed_item, feedItem);
        imageInCommentContainer.setTag(R.id.resource_id, conversation.getResourceId());

        snippetPauseTime.setTag(R.id.has_image_snippet_file, hasImageSnippetFile);
        snippetPauseTime.setTag(R.id.feed_item, feedItem);
        snippetPauseTime.setTag(R.id.resource_id, conversation.getResourceId());

        snippetPauseImageView.setTag(R.id.has_image_snippet_file, hasImageSnippetFile);
        snippetPauseImageView.setTag(R.id.feed_item, feedItem);
        snippetPauseImageView.setTag(R.id.resource_id, conversation.getResourceId());

        // The tooltip and dot are reset on each bind, stopping the shared pulse on this dot; they
        // are shown again further down only when all the tooltip conditions hold.
        snippetTooltipDot.clearAnimation();
        snippetTooltipDot.setVisibility(GONE);
        snippetTooltip.setVisibility(View.GONE);

        // Annotation taps in Feed mode read the feed item from these tags.
        snippetPostTextView.setTag(R.id.feed_item, feedItem);
        snippetCommentTextView.setTag(R.id.feed_item, feedItem);

        // The adapter from this or an earlier bind gets the current display properties.
        if(this.imagesAdapter!=null)
            this.imagesAdapter.setDisplayProperties(displayProperties);

        // compute missing annotation and file properties
        if(displayProperties!=null && displayProperties.getCommentAnnotation()==null)conversation.computeAnnotation();
        // File properties are computed only when no comment image URL is cached yet, so they are
        // built once per conversation.
        if(displayProperties!=null && displayProperties.getCommentImageUrl()==null)conversation.computeFileProperties(conversation.getAppInstanceId());

        // The swipe-up arrow needs both Feed mode and the caller's indicator flag.
        commentSwipeImage.setVisibility(isFeedView(type) && showSwipeUpIndicator ? View.VISIBLE : View.GONE);


        // Background order: the highlighted drawable first, then the plain colour for Detail and
        // Feed, then the rounded background for Markup.
        if (highlighted) {
            UIUtils.setBackgroundDrawable(commentInnerContainer, higlightedCommentBackground);
        } else if (!isAnnotationView(type)) {
            commentInnerContainer.setBackgroundColor(commentBackground);
        } else {
            UIUtils.setBackgroundDrawable(commentInnerContainer, commentBackgroundRounded);
        }

        //if there is a snippet
        if (displayProperties!=null) {
            final String snippetCommentContent = displayProperties.getCommentAnnotation();
        }

        // Outside Markup, a non-empty annotation text is shown above the comment; runs of spaces
        // are collapsed, so "a   b" shows as "a b".
        if (!isAnnotationView(type) && !TextUtils.isEmpty(displayProperties.getCommentAnnotation())) {

            content = displayProperties.getCommentAnnotation().replaceAll(" +", " ");

            // The snippet data is cast to SnippetText; a snippet whose source is "comment" shows
            // in the comment annotation view, any other source in the post annotation with the
            // torn-page image.
            SnippetText snip = (SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData();
            if(snip != null && "comment".equals(snip.getSource())) {
                snippetCommentTextView.setText(content);

                snippetCommentTextView.setVisibility(View.VISIBLE);
                snippetPostTornPage.setVisibility(GONE);
                snippetPostTextView.setVisibility(GONE);
            }
            else {
                snippetPostTextView.setText(content);

                snippetPostTextView.setVisibility(View.VISIBLE);
                snippetPostTornPage.setVisibility(View.VISIBLE);
                snippetCommentTextView.setVisibility(View.GONE);
                // The tooltip needs the caller's flag, Feed mode and the tooltip handler's
                // consent; it starts the shared pulse and records a show event on every bind that
                // shows it.
                if(showTooltip && isFeedView(type) && SnippetTooltipHandler.isShowNoteSnippetTooltip(context, false)) {
                    snippetTooltipDot.setVisibility(View.VISIBLE);
                    snippetTooltip.setVisibility(View.VISIBLE);
                    snippetTooltipDot.startAnimation(CommentBinderCustom.animation);
                    MixPanelEventSender.sendEvent("Show Text Snippet Tooltip");
                }
            }
        } else {
            // The pause time and icon are hidden here too; they are shown again only for a
            // SnippetImage with a time string in the image block below.
            snippetCommentTextView.setVisibility(GONE);
            snippetPostTornPage.setVisibility(GONE);
            snippetPostTextView.setVisibility(GONE);
            snippetPauseTime.setVisibility(GONE);
            snippetPauseImageView.setVisibility(GONE);

        }

        // The comment text spans are computed once and cached on the conversation.
        if (conversation.getCommentContentTextSpan() == null)conversation.computeCommentContentTextSpan();

        //if is a feed
        if ((isFeedView(type) || isAnnotationView(type))) {


            //fetch accordingly the processed comment text
            commentContenttxt.setText(conversation.getCommentContentTextSpanFeed());


            //if not a feed
        } else {
            //fetch the annotated comment text
            Spannable annotatedContent = conversation.getCommentContentTextSpan();

            //if there is a snippet
            if (snippetData != null && snippetText != null) {

                //use the highlighted snippet text for the matching comment
                if (commentSnippetId != null && commentSnippetId.equals(conversation.getCitemUid())) {
                    // Example: commentSnippetId "c1" and a conversation with citemUid "c1" show
                    // the passed snippet text; any other uid keeps the conversation's own text.
                    annotatedContent = snippetText;
                }
            }
            // Detail binders show the full annotated comment text instead of the feed version.
            commentContenttxt.setText(annotatedContent);

            // Email-origin comments never show a link preview; their status label appears only for
            // a comment that is not publishing and whose upper-cased state is PENDING, FAILED or
            // DELETED.
            if(conversation != null && EmailIntegrationEnum.isEmailReplyEnable(conversation.getOrigin())){
                resolvedLinkLayout.setVisibility(View.GONE);
                if ((!conversation.isPublishing() && (conversation.getState()!=null && (conversation.getState().toUpperCase().equals(EmailStatusEnum.PENDING.getValue())
                    || conversation.getState().toUpperCase().equals(EmailStatusEnum.FAILED.getValue())))) || (!conversation.isPublishing() && conversation.getState()!=null && conversation.getState().toUpperCase().equals(EmailStatusEnum.DELETED.getValue()))) {
                    stream_comment_content_status.setVisibility(View.VISIBLE);

                    // FAILED shows "NOT SENT" with the failed colour and background; PENDING and
                    // DELETED show the state text as received.
                    if (conversation.getState().toUpperCase().equals(EmailStatusEnum.FAILED.getValue())) {
                        stream_comment_content_status.setText("NOT SENT");
                        stream_comment_content_status.setTextColor(context.getResources().getColor(R.color.failed_email_color));
                        stream_comment_content_status.setBackground(ContextCompat.getDrawable(context, R.drawable.reply_email_failed));
                    } else {
                        stream_comment_content_status.setText("" + conversation.getState());
                    }
                } else {
                    stream_comment_content_status.setVisibility(View.GONE);
                }
            }else {

                stream_comment_content_status.setVisibility(View.GONE);
                resolvedLinkLayout.setVisibility(View.VISIBLE);

            }
        }

        // The text view is hidden when there is no text so it takes no space.
        commentContenttxt.setVisibility(commentContenttxt.getText().length() > 0 ? View.VISIBLE : View.GONE);

        // The file title is hidden by default and shown below only when the first attached file is
        // neither image nor playable video.
        fileTitle.setVisibility(View.GONE);
        // Image or file preview
        ConvoFile file = null;
        // Markup never shows the image block; Detail and Feed show it when the conversation has a
        // comment image URL.
        if (isAnnotationView(type)) {
            imageInCommentContainer.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(displayProperties.getCommentImageUrl())) {

            // The search match count comes from the first file's entry in the caller's map and is
            // hidden when there is no map, no files or no matches.
            SearchMatchingFile searchMatchingFile = uuidSearchItemMap != null && conversation.getFiles() != null && conversation.getFiles().size() > 0 ? uuidSearchItemMap.get(((File) conversation.getFiles().get(0)).getFileId()) : null;

            if (searchMatchingFile != null && searchMatchingFile.getTotalWordOccurrences() > 0) {
                int searchCount = searchMatchingFile.getTotalWordOccurrences();
                // Example: 1 gives "1 match" and 3 gives "3 matches".
                searchMatchesTv.setText(searchCount + " match" + (searchCount > 1 ? "es" : ""));
                searchMatchesTv.setVisibility(View.VISIBLE);
            } else searchMatchesTv.setVisibility(View.GONE);

            playOverlay.setVisibility(GONE);

            // The thumbnail is flushed before new images are loaded into it.
            FrescoLoader.flush(imageInCommentThumbnail, null, getContext());

            RelativeLayout.LayoutParams commentImageContainerParams = (RelativeLayout.LayoutParams) imageInCommentContainer.getLayoutParams();
            RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) imageInCommentThumbnail.getLayoutParams();
            RelativeLayout.LayoutParams fullSizeImageparams = (RelativeLayout.LayoutParams) imageInComment.getLayoutParams();

            int imageWidth = conversation.getDisplayProperties().getImageWidth();
            int imageHeight = conversation.getDisplayProperties().getImageHeight();

            // -1 in either size means the image size is not computed yet; computeImageSize fills
            // both and they are read again.
            if (imageWidth == -1 || imageHeight == -1) {
                ConversationRenderUtils.computeImageSize(getContext(), conversation);
                imageWidth = conversation.getDisplayProperties().getImageWidth();
                imageHeight = conversation.getDisplayProperties().getImageHeight();
            }


            // The snippet bounds come from dimension resources and are the limits the image is
            // scaled into.
            int snippetFileHeight = context.getResources().getDimensionPixelSize(R.dimen.snippet_in_comment_height);
            int snippetFileWidth = context.getResources().getDimensionPixelSize(R.dimen.snippet_in_comment_width);

            // Scaled from the image's size into the snippet bounds; a one-element array holds the
            // result so the SnippetImage branch below can replace it.
            final ThumbnailUtils.Dimension[] size = {ThumbnailUtils.getScaledSize(snippetFileHeight, snippetFileWidth, imageHeight, imageWidth)};

            // The thumbnail and the full-size image always get the same size.
            fullSizeImageparams.width = thumbnailParams.width = size[0].getWidth();
            fullSizeImageparams.height = thumbnailParams.height = size[0].getHeight();

            CollaborationInfo info = conversation.getResourceLink().getCollaborationInfo();
            CollaborationInfo.OnCommentAttachment onCommentAttachment = null;
            if (info != null) {
                onCommentAttachment = info.getOnCommentAttachment();

                // A SnippetImage with a time string shows the pause icon and time next to the
                // image and may shrink the image to fit beside them.
                if (info.getSnippetData() != null && info.getSnippetData().getData() instanceof  SnippetImage) {
                    SnippetImage snippetImage = (SnippetImage)info.getSnippetData().getData();
                    if (snippetImage != null) {
                        if (snippetImage.getCurrentTimeString() != null) {
                            snippetPauseTime.setText(snippetImage.getCurrentTimeString());
                            // Computed once for all binders: 65 percent of the screen width minus
                            // the pause icon's width and the time text's width. Example: 1080 px
                            // screen gives 702; minus a 48 px icon and 100 px of text leaves 554.
                            if (snippetsContainerWidth == 0) {
                                Rect bounds = new Rect();
                                snippetPauseTime.getPaint()
                                        .getTextBounds(snippetPauseTime.getText().toString(), 0, snippetPauseTime.getText().toString().length(), bounds);

                                // The text bounds measure the time string just set above, so the
                                // stored width depends on the first time string seen.
                                snippetsContainerWidth = (int) (DeviceUtils.getScreenWidth(getContext()) * 0.65 - snippetPauseImageView.getDrawable().getIntrinsicWidth() - bounds.width());
                            }

                            // The action bar height is used as extra padding when the image must
                            // be narrowed.
                            int padding = (int) getResources().getDimension(R.dimen.action_bar_height);

                            // Example: a 600 px snippet width against a 554 px container rescales
                            // the image into 554 minus the padding, 386 px when the padding is
                            // 168.
                            if (snippetFileWidth >= snippetsContainerWidth) {

                                size[0] = ThumbnailUtils.getScaledSize(snippetFileHeight, snippetsContainerWidth - padding, imageHeight, imageWidth);

                                imageInComment.getLayoutParams().width = thumbnailParams.width = size[0].getWidth();
                                imageInComment.getLayoutParams().height = thumbnailParams.height = size[0].getHeight();

                            } else {

                                imageInComment.getLayoutParams().width = thumbnailParams.width = size[0].getWidth();
                                imageInComment.getLayoutParams().height = thumbnailParams.height = size[0].getHeight();
                            }

                                snippetPauseImageView.setVisibility(View.VISIBLE);
                                snippetPauseTime.setVisibility(View.VISIBLE);
                                snippetPauseTime.setText(snippetImage.getCurrentTimeString());
                        }
                    }
                } else {
                    // Snippet data that is not a SnippetImage keeps the first scaled size.
                    imageInComment.getLayoutParams().width = thumbnailParams.width = size[0].getWidth();
                    imageInComment.getLayoutParams().height = thumbnailParams.height = size[0].getHeight();
                }
            }

            // The comment attachment's file, if any, later decides whether the file name views
            // count as comment files.
            file = onCommentAttachment != null ? onCommentAttachment.getFile() : null;

            boolean isCommentFile;
            ConvoFile fileFromList = null;

            //Check if there are files in a comment, if there is, fetch the first image uploaded, if there is not, use the single file from the comment
            String fileId = null;
            String fielType = null;
            String fileName = null;
            String thumbnailName = null;

            // The conversation's own file id and annotation file type are the defaults; the first
            // attached file replaces them when the comment has files.
            fileId = conversation.fileId();
            fielType = conversation.getAnnotationFileType();

            // A comment with its own files has no backgrounds, no left margins and no bottom
            // margin on the image block.
            if(conversation.hasFiles()) {
                imageInCommentContainer.setBackgroundResource(0);
                imageInCommentThumbnail.setBackgroundResource(0);

                fullSizeImageparams.leftMargin = 0;
                thumbnailParams.leftMargin = 0;

                commentImageContainerParams.bottomMargin = 0;

                // A top margin is kept only when there is no comment text above the images.
                if(commentContenttxt.getText().length() > 0) {
                    commentImageContainerParams.topMargin = 0;
                } else {
                    commentImageContainerParams.topMargin = commentImageTopMarginNoText;
                }

                // Only the first file supplies the ids and type tagged below, even when several
                // files are attached.
                fileFromList = (ConvoFile) conversation.getFiles().get(0);

                isCommentFile = true;

                fileId = fileFromList.getFileId();
                fielType = fileFromList.getFileFormat();
                fileName = fileFromList.getPreviewName();
                thumbnailName = fileFromList.getThumbnailName();

                commentImageContainerParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                commentImageContainerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                // Images and playable video get a white backing; other files show the file title
                // instead.
                if (fileFromList.isImage() || fileFromList.isPlayableVideo()) {
                    imageInCommentContainer.setBackgroundResource(R.color.white);
                    imageInCommentThumbnail.setBackgroundResource(R.color.white);
                } else {
                    fileTitle.setText(conversation.getDisplayProperties().getCommentFileTitle());
                    fileTitle.setVisibility(View.VISIBLE);
                }
            } else {
                // A snippet image without comment files gets the snippet background and equal top
                // and bottom margins.
                imageInCommentThumbnail.setBackgroundResource(0);
                imageInCommentContainer.setBackgroundResource(R.drawable.image_spinnet_bg);

                // Chained assignment: both margins become imageContainerMarginSnippet.
                commentImageContainerParams.topMargin = commentImageContainerParams.bottomMargin = imageContainerMarginSnippet;

                commentImageContainerParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                commentImageContainerParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                thumbnailParams.leftMargin = imageLeftMarginSnippet;

                isCommentFile = false;
            }

            // The edited parameter objects are set back so the new sizes and margins take effect.
            imageInCommentThumbnail.setLayoutParams(thumbnailParams);
            imageInComment.setLayoutParams(fullSizeImageparams);
            imageInCommentContainer.setLayoutParams(commentImageContainerParams);

            // The full-size image, spinner and play overlay start hidden; the full-size image is
            // shown again only when a file is a GIF.
            imageInComment.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
            playOverlay.setVisibility(View.GONE);

            // With a file list, images load in the attachments list and the single thumbnail is
            // hidden; without one, the thumbnail loads the comment image URL directly.
            if (conversation.getFiles() != null) {
                for (ConvoFile file_: conversation.getFiles()) {
                    if (file_.isImage() || file_.isPlayableVideo()) {
                        // Image requests are built once per file from its thumbnail URL and cached
                        // on the file object, so rebinding reuses them.
                        if (file_.getRequestThumb() == null) {
                            file_.setRequestThumb(ImageRequestBuilder
                                    .newBuilderWithSource(Uri.parse(file_.getDisplayProperties().getFileThumbnailUrl()))
                                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                    .build());
                        }

                        // GIF files also get a main request from the thumbnail URL and make the
                        // full-size image view visible.
                        if (file_.isGif()) {
                            if (file_.getRequestMain() == null) {
                                file_.setRequestMain(ImageRequestBuilder
                                        .newBuilderWithSource(Uri.parse(file_.getDisplayProperties().getFileThumbnailUrl()))
                                        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                        .build());
                            }
                            imageInComment.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The thumbnail is hidden and the list shown even when the list of files is empty.
                imageInCommentThumbnail.setVisibility(View.GONE);
                files_RV.setVisibility(VISIBLE);
            } else {
                // The single thumbnail path is used when the conversation has no file list.
                imageInCommentThumbnail.setVisibility(View.VISIBLE);
                files_RV.setVisibility(GONE);

                FrescoLoader.setImages(imageInCommentThumbnail, displayProperties.getCommentImageUrl(), null);
            }
            imageInCommentContainer.setVisibility(View.VISIBLE);



            // These tags give the click handler everything it needs for each of the five image
            // views: app instance id, resource id, file id, type, comment-file flag and the first
            // file, which is null for snippets.
            imageInCommentContainer.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            imageInCommentContainer.setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            imageInCommentContainer.setTag(FILE_ID_KEY, fileId);
            imageInCommentContainer.setTag(FILE_TYPE, fielType);
            imageInCommentContainer.setTag(IS_COMMENT_FILE_KEY, isCommentFile);
            imageInCommentContainer.setTag(FILE_KEY, fileFromList);

            // The pause icon and time carry the same tags as the image so a tap on them opens the
            // same file.
            snippetPauseImageView.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            ((ImageView) snippetPauseImageView).setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            ((ImageView) snippetPauseImageView).setTag(FILE_ID_KEY, fileId);
            snippetPauseImageView.setTag(FILE_TYPE, fielType);
            ((ImageView) snippetPauseImageView).setTag(IS_COMMENT_FILE_KEY, isCommentFile);
            ((ImageView) snippetPauseImageView).setTag(FILE_KEY, fileFromList);

            snippetPauseTime.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            ((TextView) snippetPauseTime).setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            ((TextView) snippetPauseTime).setTag(FILE_ID_KEY, fileId);
            snippetPauseTime.setTag(FILE_TYPE, fielType);
            ((TextView) snippetPauseTime).setTag(IS_COMMENT_FILE_KEY, isCommentFile);
            ((TextView) snippetPauseTime).setTag(FILE_KEY, fileFromList);

            imageInCommentThumbnail.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            ((SimpleDraweeView) imageInCommentThumbnail).setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            ((SimpleDraweeView) imageInCommentThumbnail).setTag(FILE_ID_KEY, fileId);
            ((SimpleDraweeView) imageInCommentThumbnail).setTag(FILE_TYPE, fielType);
            ((SimpleDraweeView) imageInCommentThumbnail).setTag(IS_COMMENT_FILE_KEY, isCommentFile);
            ((SimpleDraweeView) imageInCommentThumbnail).setTag(FILE_KEY, fileFromList);

            imageInComment.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            ((SimpleDraweeView) imageInComment).setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            ((SimpleDraweeView) imageInComment).setTag(FILE_ID_KEY, fileId);
            ((SimpleDraweeView) imageInComment).setTag(FILE_TYPE, fielType);
            ((SimpleDraweeView) imageInComment).setTag(IS_COMMENT_FILE_KEY, isCommentFile);
            ((SimpleDraweeView) imageInComment).setTag(FILE_KEY, fileFromList);
        } else {
            // Without an image URL the whole image block and spinner are hidden.
            imageInCommentContainer.setVisibility(View.GONE);
            spinner.setVisibility(View.GONE);
        }

        // A comment attachment whose format is "doc" in any case becomes the file for the file
        // name views even when there is no comment image.
        if(conversation.getResourceLink().getCollaborationInfo() != null && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile() != null && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getFileFormat() != null && conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile().getFileFormat().equalsIgnoreCase("doc")) file = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();

        // The file name views count as comment files exactly when a file was found above.
        commentContentFileName.setTag(IS_COMMENT_FILE_KEY, file != null);
        commentContentFileName.setTag(FILE_KEY, file);
        commentContentFileName.setTag(R.id.has_image_snippet_file, hasImageSnippetFile);
        commentContentPreFileName.setTag(IS_COMMENT_FILE_KEY, file != null);
        commentContentPreFileName.setTag(FILE_KEY, file);
        commentContentPreFileName.setTag(R.id.has_image_snippet_file, hasImageSnippetFile);

        //Load preview for links regardless of having a file upload
        if (!isAnnotationView(type) && conversation.getLinks() != null && conversation.getLinks().size() > 0 && !EmailIntegrationEnum.isEmailReplyEnable(conversation.getOrigin())) {
            // A link preview event is sent on every bind that shows a preview.
            MixPanelEventSender.sendLinksPreviewEvent("COMMENTS");
            resolvedLinkLayout.setVisibility(View.VISIBLE);
            // Only the first link is previewed, and its source is stored for the click handler.
            resolvedLinkLayout.setTag(R.id.data, ((ResolvedLink) conversation.getLinks().get(0)).getSource());
            resolvedLinkLayout.setData((ResolvedLink) conversation.getLinks().get(0));
        } else {
            // The tag is cleared so a reused binder cannot open the previous comment's link.
            resolvedLinkLayout.setTag(R.id.data, null);
            resolvedLinkLayout.setVisibility(View.GONE);
        }

        // The conversation name is computed once and cached in the display properties.
        if (!displayProperties.isConversationNameInitialized())
            conversation.computeConversationName();

        // Adjust the comment text margin depending on whether a file name is shown
        LinearLayout.LayoutParams commentContenttxtParams = (LinearLayout.LayoutParams) commentContenttxt.getLayoutParams();

        // A blank file name hides both file name views and uses the big text margin.
        String fileName_ = displayProperties.getFileName();

        /**
         * we need to hide/ show both filenames for padding /top marging layout reason we have hide both but show only on what we need.
         */
        if (!StringUtil.isBlank(fileName_)) {

            if (displayProperties.getFileIconUrl() == null) {
                commentContentFileName.setVisibility(View.GONE);
                commentContentPreFileName.setVisibility(View.GONE);
            }


                commentContentFileName.setText(fileName_);

            commentContentFileName.setVisibility(View.VISIBLE);
            commentContentPreFileName.setText(displayProperties.getFileType());
            commentContentPreFileName.setVisibility(View.VISIBLE);

            // With a file name shown, the comment text moves closer using the small top margin.
            commentContenttxtParams.topMargin = commentContentTextMarginTopSmall;


            // The file name views get the conversation's own file id and annotation file type, not
            // the first attached file's.
            commentContentFileName.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            commentContentFileName.setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            commentContentFileName.setTag(FILE_ID_KEY, conversation.fileId());
            commentContentFileName.setTag(FILE_TYPE, conversation.getAnnotationFileType());
            commentContentFileName.setTag(R.id.feed_item, feedItem);

            commentContentPreFileName.setTag(APP_INSTANCE_ID_KEY, conversation.getAppInstanceId());
            commentContentPreFileName.setTag(RESOURCE_ID_KEY, conversation.getResourceId());
            commentContentPreFileName.setTag(FILE_ID_KEY, conversation.fileId());
            commentContentPreFileName.setTag(FILE_TYPE, conversation.getAnnotationFileType());
            commentContentPreFileName.setTag(R.id.feed_item, feedItem);


        } else {
            // Without a file name the comment text keeps the big top margin.
            commentContenttxtParams.topMargin = commentContentTextMarginTopBig;
            commentContentFileName.setVisibility(View.GONE);
            commentContentPreFileName.setVisibility(View.GONE);
        }

        commentContenttxt.setLayoutParams(commentContenttxtParams);

        String imageUrl = null;
        BitmapDrawable defaultImageDrawable = null;
        // Without a known author the avatar gets a null URL and no initials drawable.
        User commentFromUser = getFirstCommentUser();
        if (commentFromUser != null) {
            imageUrl = getFirstCommentUserImageUrl();
            defaultImageDrawable = ImageUtil.getDrawableWithNameInitials(context, commentFromUser);
            commentUserImage.setTag(R.id.tag_user, commentFromUser);
        }
        // The initials drawable is the placeholder shown when no image URL loads.
        FrescoLoader.setImages(commentUserImage, imageUrl, defaultImageDrawable);

        // Rebuilt from scratch on every bind, so badges never carry over from an earlier
        // conversation.
        ArrayList<RewardsBadge> badgesDummyList = new ArrayList();
        UserManager mUserManager = ConvoInstanceFactory.getInstance().getUserManager();
        // Both the network's awards setting and this binder's showRewardView must be on; otherwise
        // the badge view is hidden.
        if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled() && showRewardView) {
            if (conversation.getFromUser() != null) {
                if (getFirstCommentUser() != null) {

                    // One badge per award of the author, titled through the user manager; the
                    // assigned timestamp must be a numeric string or Long.parseLong throws.
                    for (AccountRewardsData data : getFirstCommentUser().getAwardsArray()) {
                        badgesDummyList.add(new RewardsBadge(mUserManager.getUserRewardTitle(data.getAward_id()),
                                FileUtils.getAwardIcon(data.getAwardId()),
                                TimeUtils.getRewardAssignDate(Long.parseLong(data.getAssigned_timestamp())), conversation.getFromUser()));
                    }
                    // Badge taps share the one-second debounce and its timestamp with the comment
                    // click listener.
                    rewardsBadgeView.setListener(userId -> {
                        long currentTimestamp = System.currentTimeMillis();

                        //check this so that on double press, nothing happens
                        if (currentTimestamp - lastClickActionTime < 1000) {
                            return;
                        }

                        lastClickActionTime = currentTimestamp;
                        ConvoMain.context.openUserRewardsPanelFragment(userId);
                    });
                }
            }
            rewardsBadgeView.setVisibility(View.VISIBLE);
            rewardsBadgeView.setEnableToolTip(false);
            rewardsBadgeView.setBadgesList(badgesDummyList);
            // Example: 5 badges shows 2 plus a count, 3 badges shows all 3.
            if (badgesDummyList.size() > 3)
                rewardsBadgeView.setMaxVisibleBadges(2);
            else
                rewardsBadgeView.setMaxVisibleBadges(3);

            // Tablets use a 5 dp count text size.
            if (DeviceUtils.isTablet())
                rewardsBadgeView.setCountTextSize(UIUtils.dpToPx(5));
        } else {
            rewardsBadgeView.setVisibility(View.GONE);

        }
        // An author who is not accessible, not a system user and not the logged-in user has a
        // greyed avatar; everyone else gets the transparent filter back.
        if (commentFromUser != null && !commentFromUser.isAccessible() && !commentFromUser.isTypeSystem() && !(commentFromUser instanceof UserLoggedIn))
            commentUserImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.disabled_white_user));
        else
            commentUserImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.transparent));

        if (!isAnnotationView(type)) {

            // Feed and Detail cache separate name-and-time spans on the conversation.
            Spannable userNameTimeSpan = isFeedView(type) ? conversation.getCommentUserNameTimeSpan() : conversation.getCommentUserNameTimeSpanDetail();

            // A cached span that does not start with the author's current display name is dropped
            // and rebuilt; example: the author now named "Ann" but a span starting "Bob" is
            // discarded.
            if (userNameTimeSpan != null && commentFromUser != null && !userNameTimeSpan.toString().startsWith(commentFromUser.getDisplayName())) {
                userNameTimeSpan = null; // for safety
            }

            // Detail always rebuilds the span; Feed rebuilds only when none is cached.
            if (userNameTimeSpan == null || !isFeedView(type)) {
                DetailResponse itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(conversation.getResourceId());

                if (itemDetail != null && itemDetail.getBaseFeedItem() != null) {
                    // The item's integration reply permission is passed when the item detail is
                    // cached, otherwise 0.
                    userNameTimeSpan = ConversationRenderUtils.formatForRendering(context, conversation, commentFromUser, canEdit, isFeedView(type), !showThreadBoth, itemDetail.getBaseFeedItem().getIntegration_can_reply());
                } else {
                    userNameTimeSpan = ConversationRenderUtils.formatForRendering(context, conversation, commentFromUser, canEdit, isFeedView(type), !showThreadBoth, 0);
                }

                // The rebuilt span is stored back so the next Feed bind can reuse it.
                if (isFeedView(type)) conversation.setCommentUserNameTimeSpan(userNameTimeSpan);
                else conversation.setCommentUserNameTimeSpanDetail(userNameTimeSpan);
            }

            // Markup binders skip this block and hide the name-and-time view instead.
            commentUserNameTimetxt.setText(userNameTimeSpan);

            // The tooltip's position depends on how many lines the name-and-time text wraps to,
            // which is known only after layout, so the change is posted.
            if(snippetTooltip.getVisibility() == View.VISIBLE)
                //update layout params after time text is updated
                commentUserNameTimetxt.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both parameter objects are edited in place and the tooltip's are set
                        // back at the end.
                        final RelativeLayout.LayoutParams noteTooltipParams = (RelativeLayout.LayoutParams)snippetTooltip.getLayoutParams();
                        final LinearLayout.LayoutParams nameTimeParams = (LinearLayout.LayoutParams)commentUserNameTimetxt.getLayoutParams();
                        // With more than one line the tooltip sits above the bottom by the text's
                        // padding and margin; with one line it aligns to the parent's bottom.
                        if(commentUserNameTimetxt.getLineCount() > 1) {
                            //make tooltip move on top of contentContainer (which has more height as comment text view has more than two lines)
                            noteTooltipParams.bottomMargin = commentUserNameTimetxt.getPaddingBottom() + nameTimeParams.bottomMargin;
                            // removeRule exists from API 17; on older versions addRule with 0
                            // clears the rule instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                noteTooltipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                noteTooltipParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }
                        } else {
                            noteTooltipParams.bottomMargin = 0;
                            noteTooltipParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        }
                        //update tooltip position
                        snippetTooltip.setLayoutParams(noteTooltipParams);
                    }
                });

            //assign tags to comment related items on the view binder
            this.commentContenttxt.setTag(CONVERSATION_KEY, conversation);
            // CAN_COMMENT_KEY holds the caller's edit right as a Boolean for every view that
            // carries the conversation, because the long-press handlers unbox it.
            this.commentContenttxt.setTag(CAN_COMMENT_KEY, canEdit);


            // onItemLongClicked reads the conversation and edit right from the list's tags when an
            // attachment is long-pressed.
            files_RV.setTag(CONVERSATION_KEY, conversation);
            files_RV.setTag(CAN_COMMENT_KEY, canEdit);

            commentUserNameTimetxt.setTag(CONVERSATION_KEY, conversation);
            commentUserNameTimetxt.setTag(CAN_COMMENT_KEY, canEdit);

            commentContentFileName.setTag(CONVERSATION_KEY, conversation);
            commentContentFileName.setTag(CAN_COMMENT_KEY, canEdit);

            commentContentPreFileName.setTag(CONVERSATION_KEY, conversation);
            commentContentPreFileName.setTag(CAN_COMMENT_KEY, canEdit);

            imageInCommentThumbnail.setTag(CONVERSATION_KEY, conversation);
            imageInCommentThumbnail.setTag(CAN_COMMENT_KEY, canEdit);

            imageInCommentContainer.setTag(CONVERSATION_KEY, conversation);
            imageInCommentContainer.setTag(CAN_COMMENT_KEY, canEdit);

            snippetPauseTime.setTag(CONVERSATION_KEY, conversation);
            snippetPauseTime.setTag(CAN_COMMENT_KEY, canEdit);

            snippetPauseTime.setTag(CONVERSATION_KEY, conversation);
            snippetPauseTime.setTag(CAN_COMMENT_KEY, canEdit);

            snippetPauseImageView.setTag(CONVERSATION_KEY, conversation);
            snippetPauseImageView.setTag(CAN_COMMENT_KEY, canEdit);

            snippetPauseImageView.setTag(CONVERSATION_KEY, conversation);
            snippetPauseImageView.setTag(CAN_COMMENT_KEY, canEdit);

            imageInComment.setTag(CONVERSATION_KEY, conversation);
            imageInComment.setTag(CAN_COMMENT_KEY, canEdit);

            snippetPostTextView.setTag(ACTION_LISTENER, commentActionListener);
            snippetPostTextView.setTag(CONVERSATION_KEY, conversation);
            snippetPostTextView.setTag(CAN_COMMENT_KEY, canEdit);

            snippetCommentTextView.setTag(ACTION_LISTENER, commentActionListener);
            snippetCommentTextView.setTag(CONVERSATION_KEY, conversation);
            snippetCommentTextView.setTag(CAN_COMMENT_KEY, canEdit);

            commentUserImage.setTag(CONVERSATION_KEY, conversation);
            commentUserImage.setTag(CAN_COMMENT_KEY, canEdit);


            resolvedLinkLayout.setTag(CONVERSATION_KEY, conversation);
            resolvedLinkLayout.setTag(CAN_COMMENT_KEY, canEdit);

            // The binder itself carries the same two tags.
            this.setTag(CONVERSATION_KEY, conversation);
            this.setTag(CAN_COMMENT_KEY, canEdit);

        } else {
            // Markup has no name-and-time line.
            commentUserNameTimetxt.setVisibility(GONE);
        }



        // Refreshed on every bind because the swipe listener reads the binder's highlight tag on
        // each touch.
        this.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);

        // Set listeners once
        if (!init) {

            // Markup attaches the swipe listener only to the inner container and caps the text at
            // SNIPPET_COMMENT_MAX_LINES.
            if (isAnnotationView(type)) {

                commentInnerContainer.setOnTouchListener(onSwipeTouchListener);
                this.commentContenttxt.setMaxLines(SNIPPET_COMMENT_MAX_LINES);
                this.commentContenttxt.setEllipsize(TextUtils.TruncateAt.END);

            } else {
                // Detail uses click listeners on the image, file, snippet, link and blur views
                // instead of the swipe listener.
                if (!isFeedView(type)) {


                    blurView.setOnClickListener(onClickListener);
                    snippetCommentTextView.setOnClickListener(onClickListener);
                    snippetPostTextView.setOnClickListener(onClickListener);
                    resolvedLinkLayout.setOnClickListener(onClickListener);
                    commentContentFileName.setOnClickListener(onClickListener);
                    commentContentPreFileName.setOnClickListener(onClickListener);
                    imageInCommentThumbnail.setOnClickListener(onClickListener);
                    imageInCommentContainer.setOnClickListener(onClickListener);
                    imageInComment.setOnClickListener(onClickListener);
                    // Only Detail gives the comment text the link movement method.
                    this.commentContenttxt.setMovementMethod(convoLinkMovementMethod);
                } else {

                    // Feed caps text at four lines and routes touches on the binder and its
                    // children through the swipe listener.
                    setMaxLines(FEED_COMMENT_MAX_LINES);

                    this.setOnTouchListener(onSwipeTouchListener);
                    this.commentUserNameTimetxt.setOnTouchListener(onSwipeTouchListener);
                    // The binder's default tag becomes true, so a touch on the binder itself
                    // counts as swipeable.
                    this.setTag(isFeedView(type));
                    this.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);

                    this.commentContentFileName.setOnTouchListener(onSwipeTouchListener);
                    this.commentContentPreFileName.setOnTouchListener(onSwipeTouchListener);

                    this.imageInCommentThumbnail.setOnTouchListener(onSwipeTouchListener);
                    this.imageInCommentContainer.setOnTouchListener(onSwipeTouchListener);
                    this.imageInComment.setOnTouchListener(onSwipeTouchListener);

                    this.snippetPostTextView.setOnTouchListener(onSwipeTouchListener);
                    this.snippetCommentTextView.setOnTouchListener(onSwipeTouchListener);

                    // Only Feed attaches the tooltip and its close button to the click listener.
                    snippetTooltip.setOnClickListener(onClickListener);
                    snippetTooltipCrossBtn.setOnClickListener(onClickListener);
                }


                // The default tag on each child is a Boolean equal to isFeedView: the swipe
                // listener reads it as "can swipe" and the click listener reads it on annotations
                // as "open like a comment". It is set only on this first bind.
                this.commentContentFileName.setTag(isFeedView(type));
                this.commentContentPreFileName.setTag(isFeedView(type));

                this.snippetCommentTextView.setTag(isFeedView(type));
                this.snippetPostTextView.setTag(isFeedView(type));

                this.commentUserImage.setTag(isFeedView(type));
                this.commentContenttxt.setTag(isFeedView(type));
                this.commentUserNameTimetxt.setTag(isFeedView(type));

                this.imageInCommentThumbnail.setTag(isFeedView(type));
                this.imageInCommentContainer.setTag(isFeedView(type));

                this.snippetPauseImageView.setTag(isFeedView(type));
                this.snippetPauseTime.setTag(isFeedView(type));
                this.imageInComment.setTag(isFeedView(type));

                // These per-child highlight tags are written only on the first bind; the swipe
                // listener reads the binder's own tag, which every bind refreshes.
                this.commentContentFileName.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.commentContentPreFileName.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);

                this.snippetCommentTextView.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.snippetPostTextView.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);

                this.commentUserImage.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.commentContenttxt.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.commentUserNameTimetxt.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);

                this.imageInCommentThumbnail.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.imageInCommentContainer.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);

                this.snippetPauseImageView.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.snippetPauseTime.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);
                this.imageInComment.setTag(COMMENT_HIGHLIGHT_KEY, highlighted);


                // The snippet views and the name line are made non-focusable so focus stays with
                // the comment text.
                snippetPostTextView.setFocusable(false);
                snippetPostTextView.setFocusableInTouchMode(false);

                snippetCommentTextView.setFocusable(false);
                snippetCommentTextView.setFocusableInTouchMode(false);

                // The name-and-time line gets the link movement method in Feed and Detail.
                commentUserNameTimetxt.setMovementMethod(convoLinkMovementMethod);
                commentUserNameTimetxt.setFocusable(false);
                commentUserNameTimetxt.setFocusableInTouchMode(false);
            }
            // Set last, so every listener and default tag above is attached exactly once per
            // binder.
            init = true;
        }
    }

    /**
     * Must be called before populateCommentBinderCustom, which does nothing while the conversation
     * is null.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * Looks the author up by the conversation's from-user id; null when there is no conversation
     * or the user manager does not know the id.
     */
    private User getFirstCommentUser() {
        if (conversation != null) {
            return ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(conversation.getFromUser());
        }
        return null;
    }

    /**
     * Null when the user manager has no current user.
     */
    private User getThisUser() {
        if(ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getThisUser() != null) {
            return ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getThisUser();
        } else
            return null;
    }

    /**
     * Returns the comment user's Convo image url
     *
     * @return the user image url
     */
    public String getFirstCommentUserImageUrl() {
        // The empty string stands for "no image" when the author is unknown.
        User user = getFirstCommentUser();
        if (user != null) {
            return user.getSmallProfileImageUrl();
        } else {
            return "";
        }
    }

    /**
     * Checks if the this user is the same as the provided user
     *
     * @param conversation_ - the conversation whose creator is checked
     * @return boolean value indicating whether the two are the same (true) or not (false)
     */
    private boolean isMyConversation(Conversation conversation_) {
        // True only when both users are known and their ids match; the options menu needs this and
        // the caller's edit right before it offers Edit and Delete.
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(conversation_.getFromUser());
        return (user != null && getThisUser()!=null && user.getUserId().equals(getThisUser().getUserId()));
    }

    /**
     * The clipboard service comes from the ConvoMain context; the clip is plain text labelled
     * "messageToCopy".
     */
    private void copyCommentText(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) ConvoMain.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("messageToCopy", text);
        clipboard.setPrimaryClip(clip);
        DialogsUtil.showToast(context, "Copied to clipboard");
    }

    /**
     * The link is built from the conversation and its author, who may be null when unknown.
     */
    private void copyCommentLink(final Conversation conversation) {
        User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(conversation.getFromUser());
        ClipboardUtils.toClipboard(context, "commentLink", UrlUtils.getWelrelorLinkForComment(conversation, user));
        DialogsUtil.showToast(context, "Copied to clipboard");
    }

    /**
     * Only the first file is used. Its file id falls back to its id when empty, and its extension
     * is lower-cased.
     */
    private void copyCommentFileLink(final Conversation conversation) {
        if (conversation.getFiles() != null && conversation.getFiles().size() > 0) {
            ConvoFile file = (ConvoFile) conversation.getFiles().get(0);

            String resourceId = conversation.getResourceId();
            String resourceType = Integer.toString(conversation.getAppInstanceId());
            String fileId = TextUtils.isEmpty(file.getFileId()) ? file.getId() : file.getFileId();
            String filename = file.getName();
            String extension = file.getFileFormat().toLowerCase();

            String commentId = conversation.getCitemUid();

            // If any of the five parts is empty nothing is copied and no toast appears.
            if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(extension) && !TextUtils.isEmpty(filename)){
                String fileLink = UrlUtils.getWelrelorLinkForFile(filename, fileId, resourceId, resourceType, commentId, extension.toLowerCase(), false);
                ClipboardUtils.toClipboard(context, "fileLink", fileLink);
                DialogsUtil.showToast(context, "Copied to clipboard");
            }

        }
    }

    /**
     * Copies the first link's source; the menu offers this only when the comment has links and no
     * files.
     */
    private void copyCommentAttachedLink(final Conversation conversation) {
        ClipboardUtils.toClipboard(context, "commentAttachedLink", ((ResolvedLink) conversation.getLinks().get(0)).getSource());
        DialogsUtil.showToast(context, "Copied to clipboard");
    }

    /**
     * Builds the option list from the comment's files, links, origin and ownership, then shows it;
     * the dialog callback maps the tapped position back to a label and acts on it.
     */
    void initializeCommentSelectedOptions(final CharSequence textToCopy, final Conversation conversation, boolean canEdit) {
        ConvoOptionsDialog dialog = new ConvoOptionsDialog(ConvoMain.context);
        dialog.setTypeface(FontsUtil.getTypeFace(getContext(), FontsUtil.Font.OpenSansReg));
        final List<String> commentOptions = new ArrayList<>();

        // Copy comment is offered only when there is text.
        if(!TextUtils.isEmpty(textToCopy)) commentOptions.add(OPTION_COPY_COMMENT);

        boolean hasLinks = conversation.hasLinks();
        boolean hasFiles = conversation.hasFiles();

        // A comment with neither files nor links offers Copy link; otherwise Copy comment link,
        // plus Copy file link for exactly one file, or Copy attached link when there are only
        // links, plus Copy link for email-origin ones.
        if (!hasFiles && !hasLinks) {
            commentOptions.add(OPTION_COPY_LINK);
        } else {
            commentOptions.add(OPTION_COPY_COMMENT_LINK);
            if (hasFiles) {
                if(conversation.getFiles().size()==1){
                    commentOptions.add(OPTION_COPY_FILE_LINK);
                }

            } else if (hasLinks) {
                commentOptions.add(OPTION_COPY_ATTACHED_LINK);
                if(EmailIntegrationEnum.isEmailReplyEnable(conversation.getOrigin())){
                    commentOptions.add(OPTION_COPY_LINK);
                }
            }
        }
        // Download is offered for exactly one file when the network allows downloads.
        if(hasFiles && conversation.getFiles().size() == 1 && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled()) {
            commentOptions.add(OPTION_DOWNLOAD_FILE);
        }

        // Example: the author's own text comment without files or links, with edit right, lists
        // Edit, Copy comment, Copy link, Delete, in that order.
        if (canEdit && isMyConversation(conversation)) {
            commentOptions.add(0, OPTION_EDIT);
            commentOptions.add(OPTION_DELETE);
        }
        // Email-origin comments lose Edit, Copy comment and Delete, and may gain the email options
        // and resend entries.
        if(EmailIntegrationEnum.isEmailReplyEnable(conversation.getOrigin())){
            commentOptions.remove(OPTION_EDIT);
            commentOptions.remove(OPTION_COPY_COMMENT);
            commentOptions.remove(OPTION_DELETE);
            DetailResponse itemDetail = null;
            itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(conversation.getResourceId());
            // Email options appear when the item's integration allows replies and the comment
            // state does not pass the isCanEmail check.
            if(itemDetail != null && itemDetail.getItem() != null && itemDetail.getItem().getIntegration_details() != null && itemDetail.getItem().getIntegration_details().getIntegration_can_reply() == 1 && EmailIntegrationEnum.isEmailReplyEnable(conversation.getOrigin()) && !EmailStatusEnum.isCanEmail(conversation.getState())){
                commentOptions.add(OPTION_REPLY_TO_EMAIL);
            }
            // Send again appears when replies are allowed and the state is FAILED in any case.
            if(itemDetail != null && itemDetail.getItem() != null && itemDetail.getItem().getIntegration_details() != null && itemDetail.getItem().getIntegration_details().getIntegration_can_reply() == 1 && EmailIntegrationEnum.isEmailReplyEnable(conversation.getOrigin()) && conversation.getState() != null && conversation.getState().toUpperCase().equalsIgnoreCase(EmailStatusEnum.FAILED.getValue())){
                commentOptions.add(OPTION_RESEND);
            }
        }

        // The callback switches on the label at the tapped position, so the array order and the
        // labels must stay in step with commentOptions.
        dialog.setItems(commentOptions.toArray(new String[commentOptions.size()]), new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int position) {
                // Any label not listed below does nothing.
                switch (commentOptions.get(position)){
                    case OPTION_EDIT:
                        if(commentActionListener!=null)commentActionListener.onAction(CommentBinderCustom.this, conversation.getResourceId(), conversation.getCitemUid(), CommentActionListener.Action.Edit, conversation);
                        break;
                    case OPTION_COPY_COMMENT:
                        copyCommentText(textToCopy);
                        break;
                    case OPTION_COPY_COMMENT_LINK:
                    // Both labels copy the comment's link.
                    case OPTION_COPY_LINK:
                        copyCommentLink(conversation);
                        break;
                    case OPTION_COPY_FILE_LINK:
                        copyCommentFileLink(conversation);
                        break;
                    case OPTION_REPLY_TO_EMAIL:
                        if(EmailIntegrationManager.getInstance(getContext())
                                .getOnClickReplyEmail() != null){
                            EmailIntegrationManager.getInstance(getContext())
                                    .getOnClickReplyEmail().onClickReplyEmail(conversation);
                        }
                        break;
                    case OPTION_RESEND:
                        if(commentActionListener!=null)commentActionListener.onAction(CommentBinderCustom.this, conversation.getResourceId(), conversation.getCitemUid(), CommentActionListener.Action.Resend, conversation);

                        break;
                    case OPTION_DOWNLOAD_FILE:
                        // The download setting is checked again at tap time, since it may have
                        // changed while the dialog was open.
                        if(LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled()) {
                            ConvoFile file = (ConvoFile) conversation.getFiles().get(0);

                            String filePath = FileUtils.getFilePath(conversation.getResourceId(), file.getOriginalName(), file.getAppInstanceId());
                            ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager().downloadFile(null, filePath, file.getName());
                        }
                        break;
                    case OPTION_COPY_ATTACHED_LINK:
                        copyCommentAttachedLink(conversation);
                        break;
                    case OPTION_DELETE:

                        String[] buttons = new String[]{"Cancel", "Delete"};

                        final AlertDialog deleteCommentDialog = DialogsUtil.buildAlertDialog(getContext(), "Are you sure you want to delete this comment from the post?", "Delete Comment",
                                new DialogsUtil.DialogButtons(buttons[1], null, buttons[0]) {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Button 1 sends Delete with the conversation's uid;
                                            // any other button only dismisses the dialog.
                                            case 1:
                                                if (CommentBinderCustom.this.commentActionListener != null)
                                                    CommentBinderCustom.this.commentActionListener.onAction(CommentBinderCustom.this, conversation.getResourceId(), conversation.getUid(),
                                                            CommentActionListener.Action.Delete, conversation);
                                                break;
                                            default:
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                });

                        // The dialog is shown before its positive button is coloured, because
                        // AlertDialog buttons exist only after the dialog is created.
                        deleteCommentDialog.show();
                        deleteCommentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(context));
                        break;
                }
            }
        });
        // An empty list shows no dialog.
        if(commentOptions.size()>0)dialog.show();
    }

    private float calculateDistanceX(MotionEvent event) {
        return Math.abs(downX - event.getX());
    }

    /**
     * Shared by the swipe and background touch listeners: ACTION_DOWN writes downX and downY,
     * later events write upX and upY.
     */
    float downX, downY, upX, upY;

    private float calculateDistanceY(MotionEvent event) {
        return Math.abs(downY - event.getY());
    }


    /**
     * A listener set before init is kept there instead of the built-in one; one set after the
     * first populate is not attached to any view.
     */
    public void setOnSwipeTouchListener(OnTouchListener onSwipeTouchListener) {

        this.onSwipeTouchListener = onSwipeTouchListener;
    }

    /**
     * Darkens the inner container on press and restores the plain background on release or cancel;
     * it never consumes an event, so the touched view still handles it.
     */
    View.OnTouchListener bgColorTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On press, a binder whose comment text exists clears that text's focus when
                    // the press lies outside the text view's bounds.
                    commentInnerContainer.setBackgroundColor(getResources().getColor(R.color.like_drawercontent_bg_color));
                    downX = event.getX();
                    downY = event.getY();

                    /**
                     * Text view was growing fixed size hence was blocking click events
                     * the check sees if click event is over text view
                     * the click event clears focus over comment containing text
                     */
                    if(v instanceof CommentBinderCustom && ((CommentBinderCustom)v).commentContenttxt != null) {
                        // The bounds are the text view's position and size inside its parent,
                        // compared with the press coordinates.
                        float x = ((CommentBinderCustom)v).commentContenttxt.getX(), y = ((CommentBinderCustom)v).commentContenttxt.getY(),
                                height = ((CommentBinderCustom)v).commentContenttxt.getHeight(), width = ((CommentBinderCustom)v).commentContenttxt.getWidth();

                        if(downX < x || downX > x + width ||
                                downY < y || downY > y + height) {

                            ((CommentBinderCustom) v).commentContenttxt.clearFocus();
                            Log.d(CommentBinderCustom.class.getName(), "onTouch: clicked outside of comment context");
                        }
                        // The binder case returns right away; a TextViewCommentSnippet instead
                        // requests focus on press.
                        return false;
                    } else if(v instanceof TextViewCommentSnippet) {
                        v.requestFocus();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    upX = event.getX();
                    upY = event.getY();
                    float mobilityX = downX - upX;
                    float mobilityY = downY - upY;
                    break;

                // Cancel stores its position as the new press point and restores the background.
                case MotionEvent.ACTION_CANCEL:
                    downX = event.getX();
                    downY = event.getY();
                    commentInnerContainer.setBackgroundColor(commentBackground);
                    break;

                case MotionEvent.ACTION_UP:

                    commentInnerContainer.setBackgroundColor(commentBackground);
                    break;
            }
            return false;
        }
    };

    /**
     * True when the event lands on a character covered by a URLSpan, using the same padding and
     * scroll adjustment as the swipe listener.
     */
    private boolean isUrlSpanAtEventPoints (View v, MotionEvent event){
        TextView textView = null;
        if(v instanceof TextView)
            textView = (TextView)v;



        if(textView != null) {
            // ...calculate what part of the link they touched
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Account for padding
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();
            // Account for scrollview scroll position
            x += textView.getScrollX();
            y += textView.getScrollY();
            // Get the actual index of what they touched
            Layout layout = textView.getLayout();
            // The line comes from the adjusted y and the character offset from x on that line.
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            CharSequence text = textView.getText();
            // Only SpannableString text is checked; other text types always give false.
            if (text instanceof SpannableString ) {
                URLSpan[] spans = ((SpannableString)text).getSpans(offset, offset, URLSpan.class);
                if (spans.length != 0) {
                    return true; // found clickable span!
                }

            }
        }

        return false;
    }

    /**
     * Must be set before the next bind for the snippet and blur views to pick it up through their
     * tags.
     */
    public void setCommentActionListener(CommentActionListener commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public static void populateCommentView(CommentItemViewHolder holder, Conversation conversation, boolean shouldShowPullToRefresh, boolean shouldHighlight, ConvoLinkMethod convoLinkMovementMethod, CommentActionListener commentActionListener, boolean canSwipeUpWhenOnlyOneCommentPresent, boolean notsused_feed, boolean canedit, boolean hideBlur, boolean hideSpinner, Boolean hasImageSnippetFile, Type type, View.OnClickListener crossBtnClickListener, boolean showThreadBoth, boolean showThreadFirst, boolean showThreadLast, boolean isEmbedded, boolean showViewAllButton, View.OnClickListener viewAllCommentsClickListener, SnippetText snippetData, Spannable snippetText, boolean isCommentHighlighted, Animation.AnimationListener snippetAnimationListener, boolean isDetailView, boolean isActivityShowing, boolean isUnread, FeedItem feedItem) {

       // A true notsused_feed forces Feed mode regardless of the type passed.
       if(notsused_feed) type = Type.Feed;
       // Show/hide loading earlier messages button
        holder.commentBinderCustom.showLoadMoreButton(shouldShowPullToRefresh);

        // Populate custom view
        holder.commentBinderCustom.setConversation(conversation);
        holder.commentBinderCustom.setVisibility(View.VISIBLE);


        // Binds without a tooltip, swipe-up indicator or search map; the holder's binder must
        // already be initialized.
        holder.commentBinderCustom.populateCommentBinderCustom(convoLinkMovementMethod, false, shouldHighlight, true, canSwipeUpWhenOnlyOneCommentPresent, type, false, canedit, hideBlur, hideSpinner, hasImageSnippetFile, crossBtnClickListener, feedItem, false, showThreadBoth, showThreadFirst, showThreadLast, isEmbedded, showViewAllButton, viewAllCommentsClickListener, snippetData, snippetText, isCommentHighlighted, snippetAnimationListener, null, isDetailView, isActivityShowing, isUnread);
    }

    /**
     * Feed-style binding used by callers that need no blur, spinner, thread strips or snippet
     * text.
     */
    public static void getView(CommentItemViewHolder holder, Conversation conversation, ConvoLinkMethod convoLinkMovementMethod, boolean shouldHighlight, boolean canSwipeUpWhenOnlyOneCommentPresent, Type type, boolean showSwipeUpIndicator, boolean canedit, Boolean hasSnippetFile, FeedItem feedItem, boolean showTooltip, Map<String, SearchMatchingFile> uuidFilesMap) {

        holder.commentBinderCustom.setConversation(conversation);
        holder.commentBinderCustom.setVisibility(View.VISIBLE);
        // Blur and spinner flags are false, so the blur is removed if this binder showed it
        // before.
        holder.commentBinderCustom.populateCommentBinderCustom(convoLinkMovementMethod, false, shouldHighlight, true, canSwipeUpWhenOnlyOneCommentPresent, type, showSwipeUpIndicator, canedit, false, false, hasSnippetFile, null, feedItem, showTooltip, false, false, false, false , false, null, null, null, false, null, uuidFilesMap, false, false, false);

    }

    /**
     * Holds the binder so the static helpers can bind it.
     */
    public static class CommentItemViewHolder {
        public CommentBinderCustom commentBinderCustom;
    }

    public interface Listener {
        void noteSnippetTooltipShown(String commentUid);
    }

    /**
     * Called by the attachments adapter; a long-pressed attachment opens the comment menu only in
     * detail view and only after a bind has set the list's tags.
     */
    @Override
    public void onItemLongClicked(int position) {
        Conversation conversation = (Conversation) files_RV.getTag(CONVERSATION_KEY);
        if (conversation != null && isDetailView) {
            // The edit right stored by populate must be a Boolean because the cast unboxes it.
            final boolean canedit = (Boolean) files_RV.getTag(CAN_COMMENT_KEY);
            CharSequence convoText = conversation.getCommentContentTextSpan();
            initializeCommentSelectedOptions(convoText, conversation, canedit);
        }
    }

    @Override
    public void onClickItem(ConvoFile file, SimpleDraweeView view, int position) {
        onclickItem(file, view, position);
    }


    /**
     * The edit right is always passed as true here; Edit and Delete still need the comment to
     * belong to the current user.
     */
    @Override
    public void moreOptionsClicked(Conversation conversation) {
        if (conversation != null) {
            // The comment's full text span is offered for copying.
            initializeCommentSelectedOptions(conversation.getCommentContentTextSpan(), conversation, true);
        }
    }

    /**
     * Detail is any type that is neither Feed nor Markup.
     */
    private boolean isFeedView(Type type) {
        return Type.Feed.equals(type);
    }

    private boolean isAnnotationView(Type type) {
        return Type.Markup.equals(type);
    }

    /**
     * Handles a tap on one attachment in the list: images open in the comment image viewer,
     * playable video and audio open in the overlay player, and other files open in the PDF gallery
     * only on type 20 conversations.
     */
    private void onclickItem(ConvoFile file, SimpleDraweeView dv, int position) {
        String resourceId = file.getItemId();
        String fileId = file.getFileId();
        // The file's own item id, app instance id and type are used, not the tags on the image
        // views.
        String resourceType = Integer.toString((int) file.getAppInstanceId());
        String type = (String)file.getType();

        if (type != null ) {

            boolean isImage = FileUtils.isImageType(type);
            boolean isVideo = FileUtils.isVideo(type, "");
            boolean isDocument = false;

            // Non-image, non-video files count as documents only on type 20 conversations; on any
            // other type such a file is not opened.
            if (!isImage && !isVideo && conversation != null && conversation.getType() == 20) {
                isDocument = true;
            }

            // Read from the bound conversation.
            CollaborationInfo.OnCommentAttachment onCommentAttachment = conversation.getResourceLink().getCollaborationInfo()
                    .getOnCommentAttachment();

            // The feed item comes from the image container's tag set by the last bind.
            if(isImage) {
                int[] data = UIUtils.getViewPositionsData((SimpleDraweeView) dv);
                ConvoMain.openCommentImage(resourceId, file, resourceType, (FeedItem)this.imageInCommentContainer.getTag(R.id.feed_item), data);
            } else if(!file.isPlayableVideo() && !file.isAudio()) {
                if (isDocument) {
                    if (file.getId().isEmpty()){
                        file.setId(file.getFileId());
                    }
                    ConvoMain.context.openGalleryFragmentPdf(conversation, (FeedItem)this.imageInCommentContainer.getTag(R.id.feed_item), resourceId, file);
                }
            } else {

                // Converted files play from the converted URL, others from the original file path.
                VideoViewFragmentExo exoVideo = VideoViewFragmentExo.newInstance(file.isConvertedToSupportedFormat() ? FileUtils.generateConvertedVideoURL(resourceId, file.getOriginalName(), resourceType, file.getType())
                        : FileUtils.getFilePath(resourceId, file.getOriginalName(), ResourceUtils.isLink(resourceType), file.getAppInstanceId()), "Comment");
                exoVideo.setAudioOnly(file.isAudio());
                FeedItem overlayFeedItem = new FeedItem();
                overlayFeedItem.setResourceId(resourceId);
                overlayFeedItem.setResourceType(Integer.toString(conversation.getAppInstanceId()));

                GalleryOverlayFragment fragment = new GalleryOverlayFragment();
                fragment.setData(exoVideo, file, overlayFeedItem);
                int[] data = UIUtils.getViewPositionsData((SimpleDraweeView) dv);

                // The overlay closes back to the tapped attachment's rectangle, reports no feed
                // item and returns an empty array from moveToFile.
                fragment.setPositionRectProvider(new GalleryFragment.PositionRectProvider() {
                    @Override
                    public int[] getClosingRect() {
                        return data;
                    }

                    @Override
                    public FeedItem getClickedFeedItem() {
                        return null;
                    }

                    @Override
                    public int[] moveToFile(String fileId) {
                        return new int[0];
                    }
                });
                exoVideo.animateImageFromLocation(data);
                ConvoMain.addAndShowFragmentInCurrentTab(fragment);
            }
        }
    }

    /**
     * Each call replaces the list's adapter with a new one over the conversation's files and
     * routes long presses back to this binder.
     */
    private void createReel(boolean isPublishing, boolean showTitle) {
        // The adapter is given the conversation's file list itself.
        this.imagesAdapter = new CommentMultipleAttachmentsAdapter(context, conversation.getFiles());
        this.imagesAdapter.setOnItemLongClickListener(this);
        this.imagesAdapter.setPublishingComment(isPublishing);

        Conversation.DisplayProperties dp = conversation.getDisplayProperties();

        this.imagesAdapter.setDisplayProperties(dp);

        this.files_RV.setAdapter(this.imagesAdapter);
    }

    /**
     * Only forwards the publishing flag and the title flag to createReel.
     */
    private void showReel(boolean isPublishing, boolean hasImageSnippetFile, boolean showTitle) {
        createReel(isPublishing, showTitle);
    }



}

/*
 * Renders the detail screen of one post as a ListView adapter. It keeps no copy of the post: every
 * count and bind reads the cached DetailResponse for resourceId from the FeedManager. The rows run
 * in this order: a header, a content row (title, WebView body, link and map), one row per attached
 * file, a like/comment strip, then the comments, with an optional spinner or publishing row at the
 * end. The header, content and strip views are single cached instances, while file and comment
 * rows are recycled through holders. The body WebView reports its height and selection positions
 * back through JavaScriptInterface. Note-snippet state is shared between those WebView callbacks
 * and the comment rows, and isBeforeAnimation switches header and content to lighter bind paths.
 */
package com.synodor.android.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnClickReplyEmail;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.emailIntegtration.model.EmailStatusEnum;
import com.synodor.android.listeners.DetailAdapterStateListner;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.link.LinkItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.UserLoggedIn;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.SnippetTooltipHandler;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.interfaces.CommentSnippetListener;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.util.AnimationUtils;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FeedDisplayUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MapUtil;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.safety.Whitelist;

/**
 * listView is captured from the parent in every getView call, so the scroll helpers and the
 * gallery move callbacks can only act after at least one row has been bound.
 */
public class DetailAdapter extends BaseAdapter {
    /**
     * minHeight is static and is set to 152 raw pixels (not converted from dip) by every
     * constructor call, so all instances share the latest value; it is the lower bound passed to
     * thumbnail sizing.
     */
    private static int minHeight;
    int currentVisibleComments;
    RewardsBadgeView rewardsBadgeView;
    protected Context context;
    protected String resourceId;
    /**
     * While this is true and a draw listener is registered, each draw of the body WebView jumps
     * the list to its last row, keeping the bottom in view as the page grows.
     */
    protected boolean isScrollToBottom = false;
    private ListView listView;
    private RewardsBadgeView.OnRewardTouchListener onRewardTouchListener;
    private TextView markReadTv;
    private TextView addresseesNamesTv;
    MapView mapView;
    RelativeLayout map_layout;
    private TextView updateInfoTv;
    private View headerView;
    private View likeCommentStripView;
    private View contentView;
    private View publishingCommentView;
    private LayoutInflater layoutInflater;
    private TextView titleTv;
    private TextView detailTv;
    private View linkView;
    private View likeCommentsTop;
    private SimpleDraweeView favIcon;
    /**
     * getCount calls this listener on every call once a detail exists, so it must be non-null
     * before the adapter is attached to a list.
     */
    private DetailAdapterStateListner detailAdapterStateListner = null;
    private ConvoLinkMovementMethod convoLinkMovementMethod;
    /**
     * Set by the internal "MORE" link handler; populateHeaderView then picks the expanded
     * addressee HTML instead of the short form.
     */
    private boolean showAllAddresses = false;
    private boolean highLightFlag = false;
    protected boolean isLoadMoreBtnShown = true;
    private boolean isShowLoadingSpinner = true;
    /**
     * Guards against adding the draw listener twice; populateContentView sets it when registering
     * and removeOnDrawListener clears it when unregistering.
     */
    protected boolean isOnDrawRegistered = false;
    private boolean isHeaderVisible = true;
    protected boolean isCommentPublishing = false;
    protected boolean isFirstTimeAnimDone = false;
    /**
     * Body WebView height in pixels, either reported by JavaScriptInterface.resize or restored
     * from the DetailResponse; 0 means unknown.
     */
    protected int contentWebViewHeight = 0;
    /**
     * Makes the stored height apply only on the first content bind; later binds fall back to
     * WRAP_CONTENT.
     */
    private boolean contentWebViewHeightSet = false;
    /**
     * Compared with each comment's citem uid in populateCommentView to decide whether that row is
     * drawn highlighted.
     */
    private String highLightConversationId = "";
    /**
     * True while the detailTv to WebView swap animation runs, so overlapping posted callbacks from
     * repeated page loads do not start a second swap.
     */
    private boolean isAnimatingWebViewAlpha = false;
    private boolean initFullCommentView = false;
    /**
     * When true, the header and content rows use the ...ForAnimation populate methods, the loading
     * row is hidden and GIF playback is deferred.
     */
    private boolean isBeforeAnimation = false;
    private View.OnClickListener likesClickListener;
    private View.OnClickListener commentsClickListener;
    private View.OnClickListener viewAllCommentsClickListener;
    private CommentSnippetListener webviewSelectionListener;
    private View.OnClickListener linkTitleClickListener;
    private View.OnClickListener dateClickListener;
    private ConvoLinkMethod convoLinkMethod = null;
    private View.OnClickListener loadMoreCommentsClickListener;
    private View.OnClickListener fileActionsClickListener;
    private View.OnLongClickListener fileActionsLongClickListener;
    private RecyclerView.OnItemTouchListener recyclerviewTouchlistner;
    private DetailFragment parentFragment;
    private ConvoLinkMovementMethod convoLinkMovementMethodInternal;
    private String commentSnippetId;
    private SnippetData snippetData;
    private SnippetText snippetText;
    Callback fileClickCallback;
    private Callback callback;
    private String displayBodyText;
    /**
     * Set from the content layout in initContentComponents; the JavaScript helpers, the
     * draw-listener removal and the snippet methods all act on this field and do nothing or fail
     * before it exists.
     */
    WebView linkDetailWebView = null;
    /**
     * The OnDrawListener is only created on API 16 and above; older devices use onPreDrawListener,
     * and register/remove both pick the same branch through DeviceUtils.isBelowApiLevel16.
     */
    private ViewTreeObserver.OnDrawListener onDrawListener = null;
    private ViewTreeObserver.OnPreDrawListener onPreDrawListener = null;

    CommentBinderCustom.CommentActionListener commentActionListener = null;

    /**
     * Set through setNoteSnippetTooltipAllowed and checked in onPageFinished before asking the
     * page to select text for the snippet tooltip.
     */
    private boolean noteSnippetTooltipAllowed = true;
    /**
     * AddressStr and atStr are instance fields shared by both header populate paths and
     * populateContentView, so a value set by one bind can carry into the next bind when a path
     * does not reset it.
     */
    String AddressStr = "";
    String atStr = "";
    private boolean isShowingNoteSnippet = false;
    /**
     * isPlaybackPending records a highlight request that arrived before the page finished loading;
     * loadFinished is set in onPageFinished and decides whether highlightNoteSnippet can replay at
     * once.
     */
    private boolean isPlaybackPending = false;
    private boolean loadFinished = false;
    /**
     * Toggled by caComment; together with the post's comment permission it controls whether the
     * WebView offers making a note snippet from a selection.
     */
    boolean canMakeNoteSnippet = true;
    /**
     * threadConversations and nonThreadConversations come from setThreadConversations;
     * populateCommentView uses them to mark thread boundaries and to collapse the comments outside
     * the thread.
     */
    private List<Conversation> threadConversations = null;
    private List<Conversation> nonThreadConversations = null;
    /**
     * Cached highlighted text of the comment that carries the current note snippet; filled
     * asynchronously and reset whenever the thread or snippet changes.
     */
    private Spannable snippetHighlightConversationText = null;
    /**
     * Time in milliseconds when a thread was last shown, or -1; comment binds within 600 ms of it
     * play the thread animations.
     */
    private long showThreadStartTime = -1;
    private int firstThreadCommentPosition = -1;
    /**
     * Tri-state cache for the load-more button: null means not yet computed, and false
     * short-circuits later checks until refreshIsLoadMoreOnceHidden clears it.
     */
    private Boolean isLoadMoreOnceHidden = null;

    private boolean isCardLayout = false;
    OnClickReplyEmail onClickReplyEmail;
    /**
     * Passed to mapView.onCreate when the location map is first shown after the page loads.
     */
    Bundle savedInstanceState;

    /**
     * Stores the collaborators and builds every listener up front, so getView only attaches
     * existing listener instances. Each call also rewrites the static size fields shared by all
     * adapters.
     */
    public DetailAdapter(Context context, String resourceId,
                         ConvoLinkMovementMethod convoLinkMovementMethod,
                         View.OnClickListener likesClickListener, View.OnClickListener commentsClickListener,
                         DetailAdapterStateListner detailAdapterStateListner, boolean isBeforeAnimation,
                         CommentSnippetListener webviewSelectionListener,
                         View.OnClickListener viewAllCommentsClickListener, Bundle savedInstanceState, OnClickReplyEmail onClickReplyEmail) {
        this.onClickReplyEmail = onClickReplyEmail;
        this.context = context;
        this.webviewSelectionListener = webviewSelectionListener;
        this.savedInstanceState = savedInstanceState;
        // Thumbnail heights are capped at 540 dp; at density 2.0 this gives 1080 pixels.
        maxHeight = (int) UnitConversionUtils.dipToPixels(context, 540);
        minHeight = 152;
        // Padding placed above and below a file's icon when the file has no preview image or is a
        // video that cannot be played.
        fileIconPaddingTop = (int) UnitConversionUtils.dipToPixels(context, 30);
        fileIconPaddingBottom = (int) UnitConversionUtils.dipToPixels(context, 60);
        if (!DeviceUtils.isBelowApiLevel16()) {
            onDrawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    // Re-selecting the last row on each draw keeps the list pinned to the bottom
                    // while the WebView content grows, until setisScrollToBottom(false) removes
                    // the listener.
                    if (isScrollToBottom && isOnDrawRegistered) {
                        listView.setSelection(getCount() - 1);
                    }
                }
            };
        }

        onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (isScrollToBottom && isOnDrawRegistered) {
                    listView.setSelection(getCount() - 1);
                }
                // Returning true lets the current frame draw as usual; this listener only adjusts
                // the selection.
                return true;
            }
        };

        // Before the opening animation the comment spinner row is suppressed, so getCount does not
        // add a loading row for conversations.
        if (isBeforeAnimation) {
            setIsShowCommentsLoadingSpinner(false);
        }

        this.isBeforeAnimation = isBeforeAnimation;

        this.resourceId = resourceId;
        this.convoLinkMovementMethod = convoLinkMovementMethod;
        this.likesClickListener = likesClickListener;
        this.viewAllCommentsClickListener = viewAllCommentsClickListener;
        this.commentsClickListener = commentsClickListener;
        this.detailAdapterStateListner = detailAdapterStateListner;

        // Handles links in the addressees line and the tags text. Hashtag links are expected in
        // the form "HASH_TAG:value": splitting on ":" and taking element 1 turns "HASH_TAG:design"
        // into the filter "design", and any text after a second colon is dropped.
        convoLinkMovementMethodInternal = new
                ConvoLinkMovementMethod(context, new ConvoLinkMovementMethod.LinkClickHandler() {
                    @Override
                    public void handleLink(TextView textView, String url) {
                        if (url.startsWith("HASH_TAG")) {
                            String[] hashTagValue = url.split(":");
                            ConvoMain.applyHashTagFilter(hashTagValue[1]);
                        } else if (url.equals("MORE")) {
                            showAllAddresses = true;
                            notifyDataSetChanged();
                        } else if (convoLinkMovementMethod != null) {
                            convoLinkMovementMethod.handleLink(url);
                        }
                    }
                });
        // Link posts put their source URL in the title's R.id.url tag (populateContentView), and
        // tapping the title opens it through the same handler; an empty tag does nothing.
        linkTitleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = (String) v.getTag(R.id.url);
                if (convoLinkMovementMethod != null && !TextUtils.isEmpty(url)) {
                    convoLinkMovementMethod.handleLink(url);
                }
            }
        };

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One click listener serves every file row. The ConvoFile comes from the R.id.file tag set
        // in populateFileView, and the tapped view's id selects the action; views without a file
        // tag are ignored.
        fileActionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.file) != null && v.getTag(R.id.file) instanceof ConvoFile) {
                    final ConvoFile file = (ConvoFile) v.getTag(R.id.file);
                    FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
                    // The cached detail is read at click time, not bind time, so actions see the
                    // latest likes and base feed item.
                    DetailResponse item = feedManager.getItemDetail(resourceId);

                    switch (v.getId()) {
                        case R.id.like_btn:
                            // The like button toggles: if the user already likes the file the
                            // request is "unlike", otherwise "like".
                            String action = (file.getDisplayProperties().isLikedByMe()) ? "unlike" : "like";

                            String itemType = (file.isImage()) ? "IMAGE" : "files";
                            feedManager.toggleLikeForImage(resourceId, file.getName(), file.getFileId(), action, itemType);
                            break;
                        case R.id.likes_count:
                            // The likes screen is asked to refresh only when likes for the post
                            // have not been loaded yet.
                            boolean needsRefresh = !item.isLikesLoaded();
                            ConvoMain.context.openLikesFragment(item,
                                    null,
                                    true,
                                    file.getFileId(),
                                    resourceId,
                                    needsRefresh, true);
                            break;
                        case R.id.comment_btn:
                            // fileClickCallback receives a result code naming the action: 4 for
                            // the comment button, 2 for crop, and 3 for a long press (see the
                            // long-click listener). Nothing happens if no callback is set.
                            if (fileClickCallback != null) {
                                fileClickCallback.call(file, 4);
                            }
                            break;
                        case R.id.crop_btn:
                            if (fileClickCallback != null) {
                                fileClickCallback.call(file, 2);
                            }
                            break;
                        // A thumbnail tap has three outcomes: images and GIFs open the gallery,
                        // audio and playable video open the overlay player, and any other file
                        // opens the PDF gallery.
                        case R.id.thumbnail_container:
                            if (file.isImage() || file.isGif()) {
                                View imageView = v.findViewById(R.id.thumbnail);
                                View gifView = v.findViewById(R.id.gif_view);
                                // The start rectangle for the opening animation is taken from
                                // whichever of the still image or the GIF view is currently
                                // visible.
                                int[] positionData = UIUtils.getViewPositionsData((SimpleDraweeView)
                                        (UIUtils.isVisible(imageView) ? imageView : gifView));
                                ConvoMain.context.openImageInGallery(resourceId, file.getFileId(), "", "", false, "",
                                        false, FileUtils.thumbnailType.FEED, null, item.getResourceType(),
                                        false, false,
                                        null, positionData, new GalleryFragment.PositionRectProvider() {
                                            // The gallery can be swiped to other files, so the
                                            // provider tracks which file is open; getClosingRect
                                            // then returns that file's on-screen rectangle rather
                                            // than the one first tapped.
                                            private String currentFileId = file.getFileId();

                                            @Override
                                            public int[] getClosingRect() {
                                                // getClosingRect returns the position data that
                                                // populateFileView stores after layout; it returns
                                                // null for anything that is not a note, or when the
                                                // file is no longer in the note.
                                                DetailResponse itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
                                                if (itemDetail instanceof NoteResponse) {
                                                    ConvoFile file = ((NoteResponse) itemDetail).getFile(currentFileId);
                                                    if (file != null) {
                                                        return file.getDisplayProperties().getPositionData();
                                                    }
                                                }

                                                return null;
                                            }

                                            @Override
                                            public int[] moveToFile(String id) {
                                                // moveToFile scrolls the list so the gallery's
                                                // current file row is visible. File i sits at row i
                                                // + NON_FILE_TOP_ITEMS_COUNT - 1, so file 0 is row
                                                // 2. The posted refresh rebinds the rows, which
                                                // records their new positions.
                                                int index = getFilePosition(id);
                                                if (index != -1) {
                                                    currentFileId = id;
                                                    listView.setSelection((index + NON_FILE_TOP_ITEMS_COUNT) - 1);
                                                    listView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                                return null;
                                            }

                                            @Override
                                            public FeedItem getClickedFeedItem() {
                                                return null;
                                            }
                                        }, false, false, -1, null);
                            } else if (file.isAudio() || (file.isVideo() && file.isPlayableVideo())) {
                                // Converted media plays from the converted-format URL; otherwise
                                // the original upload path is used.
                                String playbackUrl = "";
                                if (file.isConvertedToSupportedFormat()) {
                                    String source = FileUtils.generateConvertedVideoURL(resourceId,
                                            file.getOriginalName(), item.getResourceType(), file.getType());
                                    playbackUrl = source;
                                } else {
                                    playbackUrl = FileUtils.getFilePath(resourceId,
                                            file.getOriginalName(),
                                            file.getAppInstanceId());
                                }
                                VideoViewFragmentExo vvfExo = VideoViewFragmentExo
                                        .newInstance(playbackUrl, "Detail View");
                                GalleryOverlayFragment exoGalleryOverlay = new GalleryOverlayFragment();

                                // The overlay needs a FeedItem: the post's base feed item when
                                // present, otherwise a bare item carrying only the resource id and
                                // the fixed type "6".
                                FeedItem feedItem = new FeedItem();

                                FeedItem baseFeedItem = item.getBaseFeedItem();
                                if (baseFeedItem == null) {
                                    feedItem.setResourceId(resourceId);
                                    feedItem.setResourceType("6");
                                } else {
                                    feedItem = baseFeedItem;
                                }

                                exoGalleryOverlay.setData(vvfExo, file, feedItem);

                                // The list is scrolled to the file's row before the overlay opens
                                // so the row's position data is current for the closing animation.
                                int index = getFilePosition(file.getFileId());
                                if (index != -1) {
                                    listView.setSelection((index + NON_FILE_TOP_ITEMS_COUNT) - 1);
                                    listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });

                                }

                                GalleryFragment.PositionRectProvider positionRectProvider = new GalleryFragment.PositionRectProvider() {
                                    private String currentFileId = file.getFileId();

                                    @Override
                                    public int[] getClosingRect() {
                                        DetailResponse itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
                                        if (itemDetail instanceof NoteResponse) {
                                            ConvoFile file = ((NoteResponse) itemDetail).getFile(currentFileId);
                                            if (file != null) {
                                                return file.getDisplayProperties().getPositionData();
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public int[] moveToFile(String id) {
                                        int index = getFilePosition(id);
                                        if (index != -1) {
                                            currentFileId = id;
                                            listView.setSelection((index + NON_FILE_TOP_ITEMS_COUNT) - 1);
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });

                                        }
                                        return null;
                                    }

                                    @Override
                                    public FeedItem getClickedFeedItem() {
                                        return null;
                                    }
                                };
                                exoGalleryOverlay.setPositionRectProvider(positionRectProvider);
                                // The player animates out of the file's stored rectangle; for
                                // non-note posts the provider returns null here.
                                vvfExo.animateImageFromLocation(positionRectProvider.getClosingRect());
                                ConvoMain.addAndShowFragmentInCurrentTab(exoGalleryOverlay);
                            } else {
                                View imageView = v.findViewById(R.id.thumbnail);
                                View gifView = v.findViewById(R.id.gif_view);
                                int[] positionData = UIUtils.getViewPositionsData((SimpleDraweeView)
                                        (UIUtils.isVisible(imageView) ? imageView : gifView));

                                GalleryFragment.PositionRectProvider positionRectProvider = new GalleryFragment.PositionRectProvider() {
                                    private String currentFileId = file.getFileId();

                                    @Override
                                    public int[] getClosingRect() {
                                        DetailResponse itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
                                        if (itemDetail instanceof NoteResponse) {
                                            ConvoFile file = ((NoteResponse) itemDetail).getFile(currentFileId);
                                            if (file != null) {
                                                return file.getDisplayProperties().getPositionData();
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    public int[] moveToFile(String id) {
                                        int index = getFilePosition(id);
                                        if (index != -1) {
                                            currentFileId = id;
                                            listView.setSelection((index + NON_FILE_TOP_ITEMS_COUNT) - 1);
                                            listView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });

                                        }
                                        return null;
                                    }

                                    @Override
                                    public FeedItem getClickedFeedItem() {
                                        return null;
                                    }
                                };

                                // Without a base feed item a detail load is requested first. The
                                // PDF gallery opens only if the base feed item is available at the
                                // second check, so if it is still missing after the load call the
                                // tap opens nothing.
                                if (feedManager.getItemDetail(resourceId).getBaseFeedItem() == null) {
                                    feedManager.loadDetailItem(feedManager.getFeedItem(resourceId), true, true, true, false, true);
                                }

                                if (feedManager.getItemDetail(resourceId).getBaseFeedItem() != null) {
                                    ConvoMain.context.openPdfGallery(feedManager.getItemDetail(resourceId).getBaseFeedItem(),
                                            resourceId, file, positionData, positionRectProvider, 0, null, false, false);
                                }
                            }
                            break;
                    }
                }
            }
        };

        // A long press on a file thumbnail sends code 3 to fileClickCallback. It consumes the
        // event whenever the view carries a file, even when no callback is set.
        fileActionsLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag(R.id.file) != null && v.getTag(R.id.file) instanceof ConvoFile) {
                    if (fileClickCallback != null) {
                        ConvoFile file = (ConvoFile) v.getTag(R.id.file);
                        fileClickCallback.call(file, 3);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Reads the loading flag of the cached detail; it drives the load-more button's text and
     * color.
     */
    public boolean isLoading() {
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = instance.getFeedManager();
        DetailResponse item = feedManager.getItemDetail(resourceId);
        return item.isShowLoadingConversations();
    }

    public void setLoadMoreCommentsClickListener(View.OnClickListener loadMoreCommentsClickListener) {
        this.loadMoreCommentsClickListener = loadMoreCommentsClickListener;
    }

    public void setRecyclerviewTouchlistner(RecyclerView.OnItemTouchListener
                                                    onTouchListener) {
        this.recyclerviewTouchlistner = onTouchListener;
    }

    public void setFileClickCallback(Callback fileClickCallback) {
        this.fileClickCallback = fileClickCallback;
    }

    /**
     * Rows before the first comment: header, content and strip, plus one row per file. With 2
     * files this is 2 + 3 = 5, so comments start at row 5.
     */
    public int getTopViewsCount() {
        return getFileItemsCount() + NON_FILE_TOP_ITEMS_COUNT;
    }

    /**
     * Has three outcomes: 1 row (the loading row) while no detail is cached, 0 rows for a deleted
     * or inaccessible post, and otherwise the top rows plus comments plus an optional trailing
     * row. It also updates isCommentPublishing, which getItemViewType reads after calling this
     * method.
     */
    @Override
    public int getCount() {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        DetailResponse item = feedManager.getItemDetail(resourceId);
        if (item != null) {
            if (feedManager.isPostDeletedOrNotAccessible(resourceId)) {
                detailAdapterStateListner.showHidePostNotSharedView(false);
                return 0;
            } else {
                detailAdapterStateListner.showHidePostNotSharedView(true);
                isCommentPublishing = item.isPublishingComment();
                DetailConversationResponse conversations = item.getConversations(false);
                int commentsCount = conversations != null && conversations.getComments() != null ?
                        conversations.getComments().size() : 0;
                // One trailing row is added when a comment is publishing, or when the spinner is
                // enabled and conversations are loading. For example, 2 files, 4 comments and a
                // publishing comment give 5 + 4 + 1 = 10 rows.
                boolean hasLoadingSpinner = (isCommentPublishing ||
                        (isShowCommentsLoadingSpinner() && item.isLoadingConversations())) ? true : false;
                return getTopViewsCount() + commentsCount + (hasLoadingSpinner ? 1 : 0);
            }
        } else {
            // Single loading row while the detail is not available
            return 1;
        }
    }

    /**
     * Rows are built from the FeedManager cache in getView, so getItem returns null and getItemId
     * returns 0 for every position; callers cannot use them to identify rows.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES_COUNT;
    }

    /**
     * Maps a position to a row type in a fixed order. The trailing spinner is checked first, then
     * the deleted state, then the header at 0, content at 1, file rows, the strip, and comments.
     * Positions at or past getCount return -1.
     */
    @Override
    public int getItemViewType(int position) {
        final int count = getCount();
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = instance.getFeedManager();
        DetailResponse item = feedManager.getItemDetail(resourceId);
        if (item != null) {
            // The spinner takes the last row only when no comment is publishing; otherwise that
            // row becomes the publishing row further down.
            if (position == count - 1 && isShowCommentsLoadingSpinner() &&
                    item.isLoadingConversations() && !isCommentPublishing) {
                return VIEW_TYPE_LOADING;
            } else if (feedManager.isPostDeletedOrNotAccessible(resourceId)) {
                return VIEW_TYPE_POST_DELETED;
            } else if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else if (position == 1) {
                return VIEW_TYPE_CONTENT;
            } else if (position < count) {
                // With one file per row the strip sits at getTopViewsCount() - 1, after the file
                // rows. With 2 files the files are rows 2 and 3 and the strip is row 4; with no
                // files the strip is row 2.
                if (position == getTopViewsCount() - FILES_COUNT_PER_LISTVIEW_ROW) {
                    return VIEW_TYPE_LIKE_COMMENT_STRIP;
                } else if (getFilesCount() > 0 && position < getTopViewsCount()) {
                    //Add File Views
                    return VIEW_TYPE_CONTENT_FILE;
                } else if (position == count - 1 && isCommentPublishing) {
                    return VIEW_TYPE_PUBLISHING_COMMENT;
                } else {
                    return VIEW_TYPE_COMMENT;
                }
            } else {
                return -1;
            }
        } else {
            return VIEW_TYPE_LOADING;
        }
    }

    /**
     * Counts files only for notes; any other type, or a note whose file list is null, gives 0. The
     * cast relies on note detail responses being NoteResponse instances.
     */
    private int getFilesCount() {
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = instance.getFeedManager();
        DetailResponse item = feedManager.getItemDetail(resourceId);
        int count = 0;
        if (item != null && ResourceUtils.isNote(item.getItem().getType())) {
            NoteResponse note = (NoteResponse) item;

            List<ConvoFile> files = note.getFiles().getFiles();

            if (files != null) {
                count = files.size();
            }
        }
        return count;
    }

    private int getFileItemsCount() {
        int filesCount = getFilesCount();
        // Rows needed for the files, rounded up. With one file per row this equals the file count;
        // with two per row, 5 files would need ceil(2.5) = 3 rows.
        int numberOfItems = (int) Math.ceil((float) filesCount / (float) FILES_COUNT_PER_LISTVIEW_ROW);
        return numberOfItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is assumed to be a ListView; it is kept for scrolling from listeners and
        // callbacks.
        listView = (ListView) parent;
        if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            View loadingView = layoutInflater.inflate(R.layout.list_item_loading_2, parent, false);
            // The loading row is inflated fresh for each bind and hidden while the opening
            // animation is pending.
            if (isBeforeAnimation) {
                loadingView.setVisibility(View.GONE);
            }
            return loadingView;
        } else if (getItemViewType(position) == VIEW_TYPE_POST_DELETED) {
            return getPostDeletedView(parent);
        } else if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            // The header is inflated once and reused for every header bind regardless of
            // convertView, so the cached field references in the header stay valid.
            if (headerView == null) {
                headerView = layoutInflater.inflate(R.layout.detail_item_header, parent, false);
                initHeaderComponents(headerView);
            }
            if (isBeforeAnimation) {
                populateHeaderViewForAnimation(headerView);
            } else {
                populateHeaderView(headerView);
            }

            return headerView;
        } else if (getItemViewType(position) == VIEW_TYPE_CONTENT) {
            // The content row is likewise a single instance; initContentComponents runs once and
            // binds the WebView and map fields used elsewhere.
            if (contentView == null) {
                contentView = layoutInflater.inflate(R.layout.detail_item_content, parent, false);
                initContentComponents(contentView);
            }
            if (isBeforeAnimation) {
                populateContentViewForAnimation(contentView);
            } else {
                populateContentView(contentView, listView);
            }

            return contentView;
        } else if (getItemViewType(position) == VIEW_TYPE_LIKE_COMMENT_STRIP) {
            if (likeCommentStripView == null) {
                likeCommentStripView = layoutInflater.inflate(R.layout.detail_item_like_comment_strip, parent, false);
            }
            populateLikeCommentStrip(likeCommentStripView);
            return likeCommentStripView;
        } else if (getItemViewType(position) == VIEW_TYPE_CONTENT_FILE) {
            FileViewHolder fileViewHolder = null;
            final View view;
            // A new file row wires every control to the two shared file listeners. The file each
            // control acts on is passed later through R.id.file tags, so the listeners never need
            // the row position.
            if (convertView == null) {
                fileViewHolder = new FileViewHolder();
                view = layoutInflater.inflate(R.layout.detail_item_file, parent, false);
                fileViewHolder.thumbnailContainer = view.findViewById(R.id.thumbnail_container);
                fileViewHolder.image = view.findViewById(R.id.thumbnail);
                fileViewHolder.gifView = view.findViewById(R.id.gif_view);
                fileViewHolder.spinner = view.findViewById(R.id.spinner);
                fileViewHolder.videoIconOverlay = view.findViewById(R.id.playOverlay);
                FrescoLoader.setHierarchy(fileViewHolder.image, null, 0, ScalingUtils.ScaleType.FIT_XY, ConvoMain.context);

                fileViewHolder.titleContainer = view.findViewById(R.id.file_title_container);
                fileViewHolder.title = view.findViewById(R.id.file_title_tv);
                fileViewHolder.type = view.findViewById(R.id.file_type_tv);

                fileViewHolder.likesCount = view.findViewById(R.id.likes_count);
                fileViewHolder.likeBtn = view.findViewById(R.id.like_btn);
                fileViewHolder.commentBtn = view.findViewById(R.id.comment_btn);
                fileViewHolder.cropBtn = (ImageButton) view.findViewById(R.id.crop_btn);

                fileViewHolder.thumbnailContainer.setOnClickListener(fileActionsClickListener);
                fileViewHolder.thumbnailContainer.setOnLongClickListener(fileActionsLongClickListener);
                fileViewHolder.likeBtn.setOnClickListener(fileActionsClickListener);
                fileViewHolder.commentBtn.setOnClickListener(fileActionsClickListener);
                fileViewHolder.cropBtn.setOnClickListener(fileActionsClickListener);
                fileViewHolder.cropBtn.setColorFilter(ContextCompat.getColor(context, R.color.gray_2));

                fileViewHolder.likesCount.setOnClickListener(fileActionsClickListener);

            } else {
                view = convertView;
                // Recycled file rows return their holder from the view tag, which is set again
                // below after each bind.
                fileViewHolder = (FileViewHolder) view.getTag();
            }
            if (fileViewHolder != null) {
                populateFileView(fileViewHolder, position);
            }
            view.setTag(fileViewHolder);
            return view;
        } else if (getItemViewType(position) == VIEW_TYPE_COMMENT) {
            CommentBinderCustom.CommentItemViewHolder commentItemViewHolder = null;
            View view;
            int commentIndex = getCommentIndexFromPosition(position);

            // A recycled view is reused only if its tag is a comment holder; anything else, such
            // as a file row handed over by the list, gets a fresh comment layout.
            if (convertView == null || convertView.getTag() == null ||
                    !(convertView.getTag() instanceof CommentBinderCustom.CommentItemViewHolder)) {
                view = layoutInflater.inflate(R.layout.comment_item, parent, false);
                commentItemViewHolder = new CommentBinderCustom.CommentItemViewHolder();
                commentItemViewHolder.commentBinderCustom = view.findViewById
                        (R.id.detail_comment);
                commentItemViewHolder.commentBinderCustom.setCommentActionListener(commentActionListener);
                commentItemViewHolder.commentBinderCustom.init(CommentBinderCustom.Type.Detail);
            } else {
                view = convertView;
                commentItemViewHolder = (CommentBinderCustom.CommentItemViewHolder) view.getTag();
            }

            // The listeners and load-more styling are re-applied on every bind because recycled
            // rows may come from an adapter state with different values.
            commentItemViewHolder.commentBinderCustom.setLoadMoreClickListener(loadMoreCommentsClickListener);
            commentItemViewHolder.commentBinderCustom.setRecyclerviewTouchlistner(recyclerviewTouchlistner);
            commentItemViewHolder.commentBinderCustom.setLoadMoreText(getLoadMoreText());
            commentItemViewHolder.commentBinderCustom.setLoadMoreBackgroundColor(getLoadMoreBackgroundColor());
            commentItemViewHolder.commentBinderCustom.setCommentSnippetListener(webviewSelectionListener);
            initFullCommentView = false;

            // The comment is read straight from the cached conversations using the index derived
            // from the row; getCount guarantees the index is within the list when the row exists.
            Conversation comment = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail
                    (resourceId).getConversations(false).getComments().get(commentIndex);

            commentItemViewHolder.commentBinderCustom.loadMoreButton.setTextColor(ThemeUtil
                    .getTopbarColor(context));
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            boolean canComment = true;
            boolean isCommentEditing = false;
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
            if (detailResponse != null) {
                if (detailResponse.getItem() != null) {
                    // Comments can be added only when the post allows it; the default is true when
                    // the detail or its item is missing.
                    canComment = detailResponse.getItem().canComment(true);
                }
                isCommentEditing = detailResponse.isCommentEditing(comment.getCitemUid());
            }
            boolean isCommentPublishingEdit = feedManager.isPublishingEditedComment(comment.getCitemUid());

            FeedItem feedItem = feedManager.getFeedItem(resourceId);

            populateCommentView(commentItemViewHolder, comment, position, canComment,
                    isCommentEditing,isCommentPublishingEdit, feedItem);

            view.setTag(commentItemViewHolder);
            return view;
        } else if (getItemViewType(position) == VIEW_TYPE_PUBLISHING_COMMENT) {
            // The publishing row is inflated once. It is hidden when the last loaded comment
            // already has files, and shown in every other case, including when no detail is
            // cached.
            if (publishingCommentView == null) {
                publishingCommentView = layoutInflater.inflate(R.layout.detail_item_publishing, parent, false);
                TextView publishingInfoTv = publishingCommentView.findViewById(R.id.publishing_info_tv);
                StylesConfig.applyLoadingCommentsTextStyle(publishingInfoTv);
            }

            View view = publishingCommentView;
            if (ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId) != null) {
                if (ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId).getConversations(false) != null) {
                    List<Conversation> comments = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId).getConversations(false).getComments();
                    int count = comments != null ? comments.size() : 0;
                    if (comments != null &&
                            count > 0 &&
                            comments.get(count - 1).getFiles() != null &&
                            comments.get(count - 1).getFiles().size() > 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                view.setVisibility(View.VISIBLE);
            }

            return view;
        }

        // Reached only for type -1 (a position past getCount); the list gets back whatever view it
        // offered.
        return convertView;
    }

    /**
     * Linear search for a file id in the note's file list. It returns the file's index, or -1 for
     * a missing id, a null list or a non-note post; callers add the row offset themselves.
     */
    private int getFilePosition(String id) {
        DetailResponse item = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail
                (resourceId);
        if (item instanceof NoteResponse) {
            NoteResponse note = (NoteResponse) item;

            List<ConvoFile> files = note.getFiles().getFiles();
            if (files != null) {
                int fileCount = files.size();
                if (fileCount > 0) {
                    for (int i = 0; i < fileCount; i++) {
                        ConvoFile file = files.get(i);
                        if (id.equals(file.getFileId())) {
                            return i;
                        }
                    }
                }
            }

        }
        return -1;
    }

    /**
     * Binds one file row. It tags each control with the file, computes like state, sizes the
     * thumbnail, loads the image or icon only when the row now shows a different file, and records
     * the on-screen position after layout.
     */
    private void populateFileView(final FileViewHolder viewHolder, int position) {
        DetailResponse item = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail
                (resourceId);
        ItemDetail itemDetail = item.getItem();
        // The comment and crop buttons appear only when the post allows comments; crop is further
        // limited to images below.
        boolean canComment = itemDetail.canComment(true);
        viewHolder.commentBtn.setVisibility(canComment ? View.VISIBLE : View.GONE);

        List<ConvoFile> files = ((NoteResponse) item).getFiles().getFiles();

        // Row to file index: position - 3 + 1, so row 2 shows file 0 and row 3 shows file 1.
        ConvoFile file = files.get(position - NON_FILE_TOP_ITEMS_COUNT + FILES_COUNT_PER_LISTVIEW_ROW);
        viewHolder.thumbnailContainer.setTag(R.id.file, file);
        viewHolder.likeBtn.setTag(R.id.file, file);
        viewHolder.commentBtn.setTag(R.id.file, file);
        viewHolder.cropBtn.setTag(R.id.file, file);
        viewHolder.likesCount.setTag(R.id.file, file);
        final FeedItemFile.DisplayProperties displayProperties = file.getDisplayProperties();
        // The file's likes fill its holder from the post's likes, as the gallery reads them.
        displayProperties.setLikedUsersList(ConvoInstanceFactory.getInstance(context).getFeedManager().getUserListForFileId(item.getLikeInfo(), file.getFileId()));
        // Whether the current user likes the file is derived from the liked-users list just
        // stored, so the like icon and the count below stay consistent.
        displayProperties.setLikedByMe(item.getLikeByMe(displayProperties.getLikedUsersList(), ConvoInstanceFactory.getInstance(context).getUserManager().getThisUser()));

        viewHolder.cropBtn.setVisibility(canComment && file.isImage() ? View.VISIBLE : View.GONE);
        if (displayProperties.isLikedByMe()) {
            viewHolder.likeBtn.setImageDrawable(ThemeUtil.getDrawableColor(context,
                    ContextCompat.getDrawable(context, R.drawable.like_blue)));
        } else {
            viewHolder.likeBtn.setImageDrawable(ContextCompat.getDrawable(context,
                    R.drawable.like_gray));
        }

        // An un-liked button is drawn at 60% opacity and a liked one fully opaque.
        float alpha = 0.6f;
        if (displayProperties.isLikedByMe()) {
            alpha = 1.0f;
        }
        viewHolder.likeBtn.setAlpha(alpha);

        List<User> likedUsersList = displayProperties.getLikedUsersList();
        int likesCount;
        if (likedUsersList != null && (likesCount = likedUsersList.size()) > 0) {
            // The label uses a plural only above one, e.g. "1 Like" and "3 Likes"; an empty or
            // null list hides the label.
            viewHolder.likesCount.setText(likesCount + " Like" + (likesCount > 1 ? "s" : ""));
            viewHolder.likesCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.likesCount.setVisibility(View.GONE);
        }

        final boolean isVideoPlayable = file.isPlayableVideo();
        viewHolder.videoIconOverlay.setVisibility(isVideoPlayable ? View.VISIBLE : View.GONE);

        String previewUrl = file.getThumbnailName();

        // Density is truncated to a whole number before scaling, so 2.75 becomes 2 and 1.5 becomes
        // 1.
        long deviceDensity = (long) DeviceUtils.getDeviceDensity(context);

        final boolean isGif = file.isGif();
        if (isGif) {
            viewHolder.gifView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.spinner.setVisibility(View.GONE);
            viewHolder.gifView.setVisibility(View.GONE);
        }

        // Files with no preview, and videos that cannot be played, show a padded file-type icon
        // instead of a sized thumbnail.
        if (TextUtils.isEmpty(previewUrl)
                || (file.isVideo() && !file.isPlayableVideo())) {
            viewHolder.thumbnailContainer.setPadding(0, this.fileIconPaddingTop, 0, this.fileIconPaddingBottom);
        } else {
            viewHolder.thumbnailContainer.setPadding(0, 0, 0, 0);
            ThumbnailUtils.Dimension dimen = displayProperties.getThumbDimensions();

            // Display size is computed once per file and cached in its display properties. Inputs
            // are the file size scaled by the truncated density, capped at maxHeight and at the
            // app width less two card paddings, with minHeight as the floor.
            if (dimen == null) {
                dimen = ThumbnailUtils.getThumbnailDisplaySizeWithInLimitsWithAcpectRatio
                        (file.getHeight() * (int) deviceDensity, file.getWidth() * (int) deviceDensity, maxHeight, DeviceUtils
                                .getAvailableAppWidth() - 2 * context.getResources()
                                .getDimensionPixelSize(R.dimen.detail_view_card_padding), minHeight, minHeight,
                                false);
                displayProperties.setThumbDimensions(dimen);
            }
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
            linearParams.height = dimen.getHeight();
            linearParams.width = dimen.getWidth();
            viewHolder.image.requestLayout();
            // The GIF view overlays the still image and gets the same size so both occupy the same
            // rectangle.
            if (isGif) {
                RelativeLayout.LayoutParams gifLinearParams = (RelativeLayout.LayoutParams) viewHolder.gifView.getLayoutParams();
                gifLinearParams.height = dimen.getHeight();
                gifLinearParams.width = dimen.getWidth();
                viewHolder.gifView.requestLayout();
            }
        }

        // The image is flushed and reloaded only when the holder last showed a different file id.
        // Rebinding the same file keeps the already loaded image.
        boolean fireFlush = false;
        String fileId = (String) viewHolder.image.getTag(R.id.file_id);
        if (fileId == null || !fileId.equals(file.getFileId())) {
            fireFlush = true;
        }

        if (fireFlush) {
            FrescoLoader.flush(viewHolder.image, null, context);
        }

        if (file.isImage() || isVideoPlayable) {
            viewHolder.titleContainer.setVisibility(View.GONE);
            if (fireFlush) {
                // The thumbnail request is built once and cached on the file, so later binds reuse
                // the same request.
                if (file.getRequestThumb() == null) {
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri
                            .parse(file.getFileUrl(resourceId, context, null)))
                            .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                            .build();
                    file.setRequestThumb(imageRequest);
                }

                FrescoLoader.load(viewHolder.image, file.getRequestThumb(), null);
            }

            // The full GIF is loaded only after the opening animation. It is tracked by its own
            // tag on gifView, so it is not reloaded when the same file is rebound.
            if (!isBeforeAnimation) {
                if (isGif) {
                    String tag = (String) viewHolder.gifView.getTag(R.id.file_id);
                    if (tag == null || !tag.equals(file.getFileId())) {
                        viewHolder.gifView.setTag(R.id.file_id, file.getFileId());
                        ImageRequest imageRequest = file.getRequestMain();
                        if (imageRequest == null) {
                            imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri
                                    .parse(FileUtils.getFilePath(resourceId,
                                            file.getOriginalName(),
                                            file.getAppInstanceId())))
                                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                                    .build();

                            file.setRequestMain(imageRequest);
                        }
                        FrescoLoader.flush(viewHolder.gifView, null, context);
                        FrescoLoader.load(viewHolder.gifView, imageRequest, null, viewHolder.spinner);
                    }
                }
            }
        } else {
            // Non-image files (other than playable video) show their name and upper-cased type
            // over a type icon instead of a picture.
            viewHolder.titleContainer.setVisibility(View.VISIBLE);
            viewHolder.title.setText(file.getName());
            viewHolder.type.setText(file.getType().toUpperCase());
            if (fireFlush) {
                FrescoLoader.loadFileIcon(file.getType(), context, previewUrl, resourceId,
                        viewHolder.image, file.getFileFormat(), null, ScalingUtils
                                .ScaleType.FIT_XY, file.isMobilePreviewAvailable());
            }
        }

        // The file id is recorded after the flush check above, so the next bind can compare
        // against it.
        viewHolder.image.setTag(R.id.file_id, file.getFileId());

        // The view's screen rectangle is measured in a posted task, after layout; the gallery's
        // getClosingRect returns this stored value.
        viewHolder.thumbnailContainer.post(new Runnable() {
            @Override
            public void run() {
                SimpleDraweeView view = isGif ? viewHolder.gifView : viewHolder.image;
                int[] posArray = UIUtils.getViewPositionsData(view);
                displayProperties.setPositionData(posArray);
            }
        });

    }

    protected boolean isShowCommentsLoadingSpinner() {
        return isShowLoadingSpinner;
    }

    public void setIsShowCommentsLoadingSpinner(boolean isShowLoadingSpinner) {
        this.isShowLoadingSpinner = isShowLoadingSpinner;
    }

    /**
     * Loading rows cannot be clicked or selected; every other row type stays enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != VIEW_TYPE_LOADING;
    }

    public boolean isScrollToBottom() {
        return isScrollToBottom;
    }

    /**
     * Turning scroll-to-bottom off also unregisters the draw listener so drawing stops moving the
     * selection.
     */
    public void setisScrollToBottom(boolean scrollToBottom) {
        this.isScrollToBottom = scrollToBottom;
        if (!scrollToBottom) {
            removeOnDrawListener();
        }
    }

    /**
     * Removes the listener from the same ViewTreeObserver kind it was added to. linkDetailWebView
     * must already be set by initContentComponents when a listener is registered.
     */
    public void removeOnDrawListener() {
        if (isOnDrawRegistered) {
            isOnDrawRegistered = false;
            if (!DeviceUtils.isBelowApiLevel16()) {
                linkDetailWebView.getViewTreeObserver().removeOnDrawListener(onDrawListener);
            } else {
                linkDetailWebView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
            }
        }
    }

    /**
     * Comment index for a row. With 2 files the top rows number 5, so row 7 is comment 2.
     */
    protected int getCommentIndexFromPosition(int position) {
        return position - getTopViewsCount();
    }

    public boolean isHeaderVisible() {
        return isHeaderVisible;
    }

    public void setIsHeaderVisible(boolean isHeaderVisible) {
        this.isHeaderVisible = isHeaderVisible;
    }

    public void setHighLightFlag(boolean flag) {
        this.highLightFlag = flag;
    }

    //to get highlight value to provide highlight box at items
    public boolean getHighLightFlag() {
        return this.highLightFlag;
    }

    public void setHighLightConversationId(String highLightConversationId) {
        this.highLightConversationId = highLightConversationId;
    }

    public void setConvoLinkMethod(ConvoLinkMethod convoLinkMethod) {
        this.convoLinkMethod = convoLinkMethod;
    }

    public boolean isLoadMoreBtnShown() {
        return isLoadMoreBtnShown;
    }

    public void setLoadMoreBtnShown(boolean loadMoreBtnShown) {
        isLoadMoreBtnShown = loadMoreBtnShown;
    }

    public int getContentWebViewHeight() {
        return contentWebViewHeight;
    }

    public void setContentWebViewHeight(int contentWebViewHeight) {
        this.contentWebViewHeight = contentWebViewHeight;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setShowAllAddresses(boolean showAllAddresses) {
        this.showAllAddresses = showAllAddresses;
    }

    /**
     * Shows the "mark read" label only when email reply is enabled for the origin, the state is
     * "read", integration details exist, their creator is the logged-in user, and that creator
     * differs from the post's creator.
     */
    private void readStatus(ItemDetail itemDetail) {
        if (EmailIntegrationEnum.isEmailReplyEnable(itemDetail.getOrigin()) && (itemDetail.getState().toLowerCase().equalsIgnoreCase("read")) && itemDetail.getIntegration_details() != null &&
                itemDetail.getIntegration_details().getCreator_id().equalsIgnoreCase(LoginInformation.
                        getCurrentLoginData().getUser().getUserId()) && !itemDetail.getIntegration_details().getCreator_id().equalsIgnoreCase(itemDetail.getCreatedBy())) {
            markReadTv.setVisibility(View.VISIBLE);
        } else {
            markReadTv.setVisibility(View.GONE);
        }
    }

    /**
     * Lighter header bind used before the opening animation. It sets texts, icons and avatars but
     * attaches no click listeners, and it leaves AddressStr and atStr unchanged when the post has
     * no location, so an earlier value can remain.
     */
    private void populateHeaderViewForAnimation(View headerView) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        UserManager userManager = convoInstanceFactory.getUserManager();
        markReadTv = headerView.findViewById(R.id.mark_read_tv);
        TextView ownerNameTv;
        if (resourceId != null) {
            DetailResponse item = feedManager.getItemDetail(resourceId);
            if (item != null) {
                ItemDetail itemDetail = item.getItem();
                View starView = headerView.findViewById(R.id.star_view);
                int starViewVisibility = item.isStarred() ? View.VISIBLE : View.GONE;

                View mutedView = headerView.findViewById(R.id.mute_view);
                ImageView notificationView = headerView.findViewById(R.id.notification_view);
                int mutedViewVisibility = item.isMuted() ? View.VISIBLE : View.GONE;

                starView.setVisibility(starViewVisibility);

                mutedView.setVisibility(mutedViewVisibility);

                // The notification icon appears only for unmuted posts with a notification setting
                // above 0.
                if (!item.isMuted()) {
                    notificationView.setVisibility(item.getNotificationSettings() > 0
                            ? View.VISIBLE : View.GONE);
                } else {
                    notificationView.setVisibility(View.GONE);
                }

                String createdById = itemDetail.getCreatedBy();
                if (createdById != null && !createdById.isEmpty()) {
                    readStatus(itemDetail);
                    User user = userManager.getUserFromId(itemDetail.getCreatedBy());
                    setRewardView(user);
                    ownerNameTv = headerView.findViewById(R.id.owner_name_tv);
                    StylesConfig.applyRegularLargeFont(ownerNameTv);
                    SimpleDraweeView ownerDPIV = headerView.findViewById(R.id.owner_dp_iv);
                    ownerDPIV.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
                    FrescoLoader.setHierarchy(ownerDPIV, null, 1, ScalingUtils  .ScaleType.FIT_CENTER, ConvoMain.context);

                    if (user != null) {
                        FrescoLoader.setImages(ownerDPIV, UserUtils.getUserImageUrl(user, null),
                                ImageUtil.getDrawableWithNameInitials(context, user));
                        ownerNameTv.setText(user.getDisplayName());
                        // Removed users are greyed out, except system users and the logged-in user
                        // object.
                        if (user.isRemovedUser() && !user.isTypeSystem() && !(user instanceof UserLoggedIn)) {
                            ownerDPIV.setColorFilter(ContextCompat.getColor
                                    (context, R.color.disabled_white_user));
                        }
                    } else {
                        FrescoLoader.setImages(ownerDPIV, null,
                                ImageUtil.getDrawableWithNameInitials(context,
                                        "Unknown User"));
                        ownerNameTv.setText("Unknown User");

                    }
                }

                // A location with a non-empty latitude and a longitude puts its title after " - at
                // " in the date line.
                if (itemDetail.getLocation() != null && itemDetail.getLocation().getLat() != null && itemDetail.getLocation().getLng() != null && !itemDetail.getLocation().getLat().equalsIgnoreCase("")) {
                    if (itemDetail.getLocation().getLat() != null && itemDetail.getLocation().getLng() != null) {
                        AddressStr = itemDetail.getLocation().getTitle();
                        atStr = " - at ";
                    }
                }
                // An ivl of 0 or -1 replaces the address with the matching status string resource,
                // even when no location is present.
                if (itemDetail.getIvl() == 0) {
                    AddressStr = " " + context.getResources().getString(R.string.location_permission_not_granted);
                } else if (itemDetail.getIvl() == -1) {
                    AddressStr = " " + context.getResources().getString(R.string.location_not_fetched);
                }

                // The base feed item's prepared addressee text is preferred; otherwise the plain
                // string from the detail's addressee map is used.
                if (item.getBaseFeedItem() != null) {
                    addresseesNamesTv.setText(item.getBaseFeedItem().displayProperties.getAddresseesDisplayText());
                } else {
                    addresseesNamesTv.setText((CharSequence) item.getAddresseesNamesStringMap().get("addresseesNamesString"));
                }


                View editorDPIVContainer = headerView.findViewById(R.id.editor_dp_iv_container);
                SimpleDraweeView editorDPIV = headerView.findViewById(R.id.editor_dp_iv);
                editorDPIV.setColorFilter(ContextCompat.getColor(context, R.color.transparent));
                FrescoLoader.setHierarchy(editorDPIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

                editorDPIVContainer.setVisibility(View.GONE);
                // Edit or share info is shown only when both the last edit date and editor are
                // present and the edit date differs from the creation date.
                if (itemDetail.getLastEditDate() != null && !itemDetail.getLastEditDate().isEmpty
                        () && itemDetail.getLastEditBy() != null && !itemDetail
                        .getLastEditBy().isEmpty() && !itemDetail.getLastEditDate().equals(itemDetail.getCreatedDate())) {
                    User user = userManager.getUserFromId(itemDetail.getLastEditBy());
                    StringBuilder addtionalInfo = new StringBuilder("");

                    // A share newer than the last edit takes precedence. The shared timestamp must
                    // be a numeric millisecond string, as it is parsed and compared with the edit
                    // date's getTime().
                    if (itemDetail.getLast_shared_by() != null && !itemDetail
                            .getLast_shared_by().isEmpty() && Long.parseLong(itemDetail
                            .getLast_shared_timestamp()) > TimeUtils.getDateFromString(itemDetail.getLastEditDate()).getTime()) {
                        User sharedUser = userManager.getUserFromId(itemDetail.getLast_shared_by());
                        if (sharedUser != null && sharedUser.getUserId().equals(itemDetail.getCreatedBy())) {
                            // A share by the creator reads just "Shared"; a share by anyone else
                            // reads "Shared by <name>" and shows that user's avatar.
                            addtionalInfo = new StringBuilder("Shared");
                        } else {
                            addtionalInfo = new StringBuilder("Shared by ");

                            editorDPIVContainer.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDPIV, UserUtils.getUserImageUrl(sharedUser, null),
                                    ImageUtil.getDrawableWithNameInitials(context, sharedUser));
                            if (sharedUser != null) {
                                addtionalInfo.append(sharedUser.getDisplayName());
                                if (sharedUser.isRemovedUser() && !sharedUser.isTypeSystem() && !(sharedUser instanceof UserLoggedIn)) {
                                    editorDPIV.setColorFilter(ContextCompat.getColor(context, R.color.disabled_white_user));
                                }
                            }
                        }

                        addtionalInfo.append(", ");
                        addtionalInfo.append(TimeUtils.getTimeStampForPost(Long
                                .parseLong(itemDetail.getLast_shared_timestamp())));
                        updateInfoTv.setText(addtionalInfo + atStr + AddressStr);
                        // The styled version replaces the text set on the line above, colouring
                        // the location part black.
                        doStyleSpanForSecondString(itemDetail, addtionalInfo + atStr , AddressStr, updateInfoTv);

                    } else if (user != null) {
                        addtionalInfo = new StringBuilder("Edited");
                        if (!user.getUserId().equals(createdById)) {
                            editorDPIVContainer.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDPIV, UserUtils.getUserImageUrl(user, null),
                                    ImageUtil.getDrawableWithNameInitials(context, user));
                            addtionalInfo.append(" by ");
                            addtionalInfo.append(user.getDisplayName());
                            if (user.isRemovedUser() && !user.isTypeSystem() && !(user instanceof UserLoggedIn)) {
                                editorDPIV.setColorFilter(ContextCompat.getColor(context, R.color.disabled_white_user));
                            }
                        }
                        addtionalInfo.append(", ");

                        if (itemDetail != null && itemDetail.getLastEditDate() != null && !StringUtil.isBlank(itemDetail.getLastEditDate())) {
                            addtionalInfo.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()));
                            updateInfoTv.setText(addtionalInfo + atStr + AddressStr);
                            doStyleSpanForSecondString(itemDetail, addtionalInfo + atStr , AddressStr, updateInfoTv);
                        } else {
                            updateInfoTv.setText(addtionalInfo + AddressStr);
                            //check it is draft
                            doStyleSpanForSecondString(itemDetail, addtionalInfo.toString(), AddressStr, updateInfoTv);
                        }

                    } else {
                        // When the editor is unknown, the line is just the edit timestamp; with no
                        // edit date the text is left as it was.
                        if (itemDetail != null && itemDetail.getLastEditDate() != null && !StringUtil.isBlank(itemDetail.getLastEditDate())) {
                            addtionalInfo.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()));

                            updateInfoTv.setText(addtionalInfo + atStr + AddressStr);
                            doStyleSpanForSecondString(itemDetail, addtionalInfo + atStr , AddressStr, updateInfoTv);

                        }

                    }
                } else {
                    // An unedited post shows only its timestamp and location.
                    if (itemDetail != null && itemDetail.getLastEditDate() != null && !StringUtil.isBlank(itemDetail.getLastEditDate())) {
                        StringBuilder dateStr = new StringBuilder();
                        dateStr.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()));
                        updateInfoTv.setText(dateStr + atStr + AddressStr);
                        doStyleSpanForSecondString(itemDetail, dateStr + atStr , AddressStr, updateInfoTv);
                    }

                }
            }
        }
    }

    private void showDraftinHeader(ItemDetail itemDetail) {
        if (itemDetail != null && itemDetail.getDraft() == 1) {
            setSpanColor(updateInfoTv, "DRAFT " + updateInfoTv.getText(), "DRAFT");
        }
    }

    /**
     * Sets text as date plus location, with the location span coloured black from the end of the
     * date. For example, date "Edited, 2h - at " (16 chars) and location "Park" colour characters
     * 16 to 20. A null location counts as empty. Drafts then get a coloured "DRAFT " prefix.
     */
    private void doStyleSpanForSecondString(ItemDetail itemDetail, String date, String location, TextView textView) {
        if(location == null){
            location = "";
        }
        String fullText = date + location;
        Spannable spannable = new SpannableString(fullText);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), String.valueOf(date).length(), fullText.length(), 0);
        textView.setText(spannable);
        if (itemDetail != null && itemDetail.getDraft() == 1) {
            setSpanColor(textView, "DRAFT " + spannable, "DRAFT");
        }
    }

    /**
     * One-time lookup of the header's text views and badge view. It requires the cached detail to
     * exist, because it reads the base feed item.
     */
    private void initHeaderComponents(View headerView) {
        View _bottomDivider = headerView.findViewById(R.id.bottom_separator);
        _bottomDivider.setVisibility(View.GONE);
        updateInfoTv = headerView.findViewById(R.id.update_info_tv);
        addresseesNamesTv = headerView.findViewById(R.id.addressees_names_tv);

        StylesConfig.applyRegularMediumFont(updateInfoTv);
        updateInfoTv.setTextColor(StylesConfig.toTextColor);
        addresseesNamesTv.setTextColor(StylesConfig.toTextColor);

        StylesConfig.applyRegularMediumFont(addresseesNamesTv);

        View _top = headerView.findViewById(R.id._top);
        _top.setVisibility(View.GONE);

        rewardsBadgeView = headerView.findViewById(R.id.rewards_badge_view);
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        DetailResponse item = feedManager.getItemDetail(resourceId);


        FeedItem feedItem = item.getBaseFeedItem();
        int titleHeight = 0;
        int margin = 0;

        if (feedItem != null) {
            titleHeight = feedItem.displayProperties.getFeedItemHeaderHeight();
            margin = (int) context.getResources().getDimension(R.dimen.feed_margin_small);
        }
    }

    /**
     * One-time setup of the content row. The WebView starts invisible until onPageFinished reveals
     * it, and the map layout is collapsed to height 0 until a map is ready.
     */
    private void initContentComponents(View contentView) {
        likeCommentsTop = contentView.findViewById(R.id.detail_item_like_comment_strip_top);

        titleTv = contentView.findViewById(R.id.title_tv);
        detailTv = contentView.findViewById(R.id.detail_tv);
        detailTv.setText("");
        linkDetailWebView =
                contentView.findViewById(R.id.link_detail_WebView);
        linkDetailWebView.setVisibility(View.INVISIBLE);
        if (webviewSelectionListener != null) {
            if (linkDetailWebView instanceof com.synodor.android.ui.widget.WebView) {
                ((com.synodor.android.ui.widget.WebView) linkDetailWebView).addListener(webviewSelectionListener);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    linkDetailWebView.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    linkDetailWebView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        }

        linkView = contentView.findViewById(R.id.link_detail_layout);
        mapView = contentView.findViewById(R.id.map);
        map_layout = contentView.findViewById(R.id.map_layout);
        // Both variables refer to the same LayoutParams object, so the later height of 0 is the
        // one applied.
        ViewGroup.LayoutParams layoutParams1 = map_layout.getLayoutParams();
        layoutParams1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams layoutParams2 = map_layout.getLayoutParams();
        layoutParams2.height = UIUtils.pxToDp(0);
        map_layout.setLayoutParams(layoutParams2);
        StylesConfig.applyBodyTitleTextStyle(titleTv);
        StylesConfig.applyRegularFont(detailTv);
        float fontSize = context.getResources().getDimension(R.dimen.kRegularFontSize);
        // The body font size comes from a dimension resource in pixels, so it is applied with
        // COMPLEX_UNIT_PX to avoid scaling it again.
        detailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        detailTv.setLineSpacing(0f, 1.01f);
        favIcon = contentView.findViewById(R.id.fav_icon);
        favIcon.setVisibility(View.GONE);
    }

    /**
     * Full header bind used after the animation. It adds the email status badge, clickable owner
     * and editor avatars, link-enabled addressees, and the date line with its click listener.
     */
    private void populateHeaderView(View headerView) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        UserManager userManager = convoInstanceFactory.getUserManager();
        View _top = headerView.findViewById(R.id._top);
        _top.setVisibility(View.GONE);

        markReadTv = headerView.findViewById(R.id.mark_read_tv);
        if (resourceId != null) {
            DetailResponse item = feedManager.getItemDetail(resourceId);

            TextView ownerNameTv;
            TextView statusTextView = headerView.findViewById(R.id.content_status);
            if (item != null) {
                ItemDetail itemDetail = item.getItem();
                readStatus(itemDetail);
                    // For non-draft email-reply posts, a pending state shows the status badge with
                    // its layout defaults, a failed state shows "NOT SENT" in the failed colours,
                    // and any other state hides it.
                    if(itemDetail != null && itemDetail.getDraft() != 1 && EmailIntegrationEnum.isEmailReplyEnable(itemDetail.getOrigin()) && (itemDetail.getState().toUpperCase().equals(EmailStatusEnum.PENDING.getValue()))) {
                        statusTextView.setVisibility(View.VISIBLE);
                    }else if(itemDetail != null &&  itemDetail.getDraft() != 1 && EmailIntegrationEnum.isEmailReplyEnable(itemDetail.getOrigin()) && (itemDetail.getState().toUpperCase().equals(EmailStatusEnum.FAILED.getValue()))) {
                        statusTextView.setText("NOT SENT");
                        statusTextView.setVisibility(View.VISIBLE);
                        statusTextView.setTextColor(context.getResources().getColor(R.color.failed_email_color));
                        statusTextView.setBackground(ContextCompat.getDrawable(context, R.drawable.reply_email_failed));
                    } else {
                        statusTextView.setVisibility(View.GONE);
                    }
                // Unlike the animation path, this resets the address parts when there is no
                // location, so a previous post's location cannot carry over.
                if (itemDetail.getLocation() != null && itemDetail.getLocation().getLat() != null &&
                        itemDetail.getLocation().getLng() != null && !itemDetail.getLocation().getLat().equalsIgnoreCase("")) {
                    AddressStr = itemDetail.getLocation().getTitle();
                    atStr = " - at ";
                } else {
                    AddressStr = "";
                    atStr = "";
                }
                if (itemDetail.getIvl() == 0) {
                    AddressStr = " " + context.getResources().getString(R.string.location_permission_not_granted);
                } else if (itemDetail.getIvl() == -1) {
                    AddressStr = " " + context.getResources().getString(R.string.location_not_fetched);
                }


                View starView = headerView.findViewById(R.id.star_view);
                int imageViewVisibility = item.isStarred() ? View.VISIBLE : View.GONE;

                View mutedView = headerView.findViewById(R.id.mute_view);
                ImageView notificationView = headerView.findViewById(R.id.notification_view);
                int mutedViewVisibility = item.isMuted() ? View.VISIBLE : View.GONE;

                starView.setVisibility(imageViewVisibility);

                mutedView.setVisibility(mutedViewVisibility);

                if (!item.isMuted()) {
                    notificationView.setVisibility(item.getNotificationSettings() > 0
                            ? View.VISIBLE : View.GONE);
                } else {
                    notificationView.setVisibility(View.GONE);
                }

                String createdById = itemDetail.getCreatedBy();
                if (createdById != null && !createdById.isEmpty()) {
                    ownerNameTv = headerView.findViewById(R.id.owner_name_tv);
                    // The creator id is stored on the name view so the click handler can look the
                    // user up at click time and apply a user filter.
                    ownerNameTv.setTag(createdById);

                    User user = userManager.getUserFromId(itemDetail.getCreatedBy());
                    StylesConfig.applyRegularLargeFont(ownerNameTv);
                    SimpleDraweeView ownerDPIV = headerView.findViewById(R.id.owner_dp_iv);
                    FrescoLoader.setHierarchy(ownerDPIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                    ownerDPIV.setOnClickListener(UIUtils.getUserFilterClickListener());

                    if (user != null) {
                        FrescoLoader.setImages(ownerDPIV, UserUtils.getUserImageUrl(user, null),
                                ImageUtil.getDrawableWithNameInitials(context, user));
                        ownerNameTv.setText(user.getDisplayName());
                        ownerDPIV.setTag(R.id.tag_user, user);
                    } else {
                        FrescoLoader.setImages(ownerDPIV, null,
                                ImageUtil.getDrawableWithNameInitials(context,
                                        "Unknown User"));
                        ownerNameTv.setText("Unknown User");
                    }
                    ownerNameTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            User user = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getUserFromId(view.getTag().toString());
                            ConvoMain.applyFilter(user);
                        }
                    });
                    setRewardView(user);
                }
                TextView addressees = headerView.findViewById(R.id.addressees_names_tv);
                addressees.setTextColor(StylesConfig.toTextColor);
                StylesConfig.applyRegularMediumFont(addressees);
                addressees.setLinkTextColor(StylesConfig.toTextColor);
                // Addressee links ("MORE" and hashtags) go through the internal handler built in
                // the constructor.
                addressees.setMovementMethod(convoLinkMovementMethodInternal);
                // The expanded HTML is used after "MORE" was tapped; without an expanded entry in
                // the map, neither branch runs and the view keeps its previous text.
                if (showAllAddresses && item.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtmlExpanded") != null) {
                    addressees.setText(Html.fromHtml(item.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtmlExpanded").toString()));
                } else if (item.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtmlExpanded") != null) {
                    addressees.setText(Html.fromHtml(item.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtml").toString()));

                }
                // Applied after setText because the link spans are only created by the HTML parse.
                URLSpanNoUnderline.stripUnderlines(addressees);

                TextView updateInfoTv = headerView.findViewById(R.id.update_info_tv);
                StylesConfig.applyRegularMediumFont(updateInfoTv);
                updateInfoTv.setTextColor(StylesConfig.toTextColor);
                // The date line opens the listener given through setDataToolTipListener; it is
                // null until that setter is called.
                updateInfoTv.setOnClickListener(dateClickListener);
                View editorDPIVContainer = headerView.findViewById(R.id.editor_dp_iv_container);
                SimpleDraweeView editorDPIV = headerView.findViewById(R.id.editor_dp_iv);
                editorDPIV.setOnClickListener(UIUtils.getUserFilterClickListener());
                FrescoLoader.setHierarchy(editorDPIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

                editorDPIVContainer.setVisibility(View.GONE);
                if (itemDetail.getLastEditDate() != null && !itemDetail.getLastEditDate().isEmpty
                        () && itemDetail.getLastEditBy() != null && !itemDetail
                        .getLastEditBy().isEmpty() && !itemDetail.getLastEditDate().equals(itemDetail.getCreatedDate())) {
                    User user = userManager.getUserFromId(itemDetail.getLastEditBy());
                    StringBuilder addtionalInfo = new StringBuilder("");

                    // A share newer than the last edit wins over the edit info, as in the
                    // animation path.
                    if (itemDetail.getLast_shared_by() != null && !itemDetail
                            .getLast_shared_by().isEmpty() && Long.parseLong(itemDetail
                            .getLast_shared_timestamp()) > TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()) {
                        User sharedUser = userManager.getUserFromId(itemDetail.getLast_shared_by());
                        if (sharedUser != null && sharedUser.getUserId() != null && sharedUser.getUserId().equals(itemDetail.getCreatedBy())) {
                            addtionalInfo = new StringBuilder("Shared");
                        } else {
                            addtionalInfo = new StringBuilder("Shared by ");
                            editorDPIVContainer.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDPIV, UserUtils.getUserImageUrl(sharedUser, null),
                                    ImageUtil.getDrawableWithNameInitials(context, sharedUser));
                            if (sharedUser != null) {
                                addtionalInfo.append(sharedUser.getDisplayName());
                                if (sharedUser.isRemovedUser() && !sharedUser.isTypeSystem() && !(sharedUser instanceof UserLoggedIn)) {
                                    editorDPIV.setColorFilter(ContextCompat.getColor(context, R.color.disabled_white_user));
                                }
                            }
                        }

                        addtionalInfo.append(", ");
                        addtionalInfo.append(TimeUtils.getTimeStampForPost(Long
                                .parseLong(itemDetail.getLast_shared_timestamp())));

                        updateInfoTv.setText(addtionalInfo + atStr + AddressStr);
                        doStyleSpanForSecondString(itemDetail, addtionalInfo + atStr , AddressStr, updateInfoTv);


                    } else if (user != null) {
                        addtionalInfo = new StringBuilder("Edited");
                        if (!user.getUserId().equals(createdById)) {
                            editorDPIVContainer.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDPIV, UserUtils.getUserImageUrl(user, null),
                                    ImageUtil.getDrawableWithNameInitials(context, user));
                            editorDPIV.setTag(R.id.tag_user, user);
                            addtionalInfo.append(" by ");
                            addtionalInfo.append(user.getDisplayName());
                        }
                        addtionalInfo.append(", ");

                        // The timestamp is appended only when it can be formatted; otherwise the
                        // text ends with "Edited, " or "Edited by <name>, " and no date.
                        if (itemDetail != null && itemDetail.getLastEditDate() != null
                                && TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()) != null
                                && !StringUtil.isBlank(itemDetail.getLastEditDate())) {
                            addtionalInfo.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()));
                            updateInfoTv.setText(addtionalInfo + atStr + AddressStr);
                            doStyleSpanForSecondString(itemDetail, addtionalInfo + atStr , AddressStr, updateInfoTv);

                        } else {
                            updateInfoTv.setText(addtionalInfo.toString() + AddressStr);
                            doStyleSpanForSecondString(itemDetail, addtionalInfo.toString(), AddressStr, updateInfoTv);

                        }
                    } else {
                        if (itemDetail != null && itemDetail.getLastEditDate() != null
                                && TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()) != null
                                && !StringUtil.isBlank(itemDetail.getLastEditDate())) {
                            addtionalInfo.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()));
                            updateInfoTv.setText(addtionalInfo + atStr + AddressStr);
                            doStyleSpanForSecondString(itemDetail, addtionalInfo + atStr , AddressStr, updateInfoTv);

                        }

                    }
                } else {
                    // A post that was never edited but was shared shows share info, using the
                    // creator check to choose between "Shared, <time>" and "Shared by <name>,
                    // <time>".
                    if (itemDetail != null && itemDetail.getLast_shared_by() != null && !itemDetail.getLast_shared_by().isEmpty()) {
                        StringBuilder dateStr = new StringBuilder();
                        dateStr.append(TimeUtils.getTimeStampForPost(Long.parseLong(itemDetail.getLast_shared_timestamp())));

                        if (itemDetail.getLast_shared_by().equals(itemDetail.getCreatedBy())) {
                            dateStr = new StringBuilder("Shared, ");
                            dateStr.append(TimeUtils.getTimeStampForPost(Long.parseLong(itemDetail.getLast_shared_timestamp())));
                        } else {
                            // When the sharer or their name is unknown, only the share timestamp
                            // is shown, yet the avatar container is still made visible with
                            // whatever user the lookup returned.
                            User user = userManager.getUserFromId(itemDetail.getLast_shared_by());
                            if (user != null && user.getName() != null) {
                                dateStr = new StringBuilder("Shared by ");
                                dateStr.append(user.getName());
                                dateStr.append(", ");
                                dateStr.append(TimeUtils.getTimeStampForPost(Long.parseLong(itemDetail.getLast_shared_timestamp())));
                            }
                            editorDPIVContainer.setVisibility(View.VISIBLE);
                            FrescoLoader.setImages(editorDPIV, UserUtils.getUserImageUrl(user, null),
                                    ImageUtil.getDrawableWithNameInitials(context, user));
                            editorDPIV.setTag(R.id.tag_user, user);
                        }

                        updateInfoTv.setText(dateStr + atStr + AddressStr);
                        doStyleSpanForSecondString(itemDetail, dateStr + atStr , AddressStr, updateInfoTv);


                    } else {
                        // Neither edited nor shared: the creation-side date from getLastEditDate
                        // is shown with the location.
                        if (itemDetail != null && itemDetail.getLastEditDate() != null
                                && !itemDetail.getLastEditDate().equalsIgnoreCase("")
                                && TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()) != null
                                && !StringUtil.isBlank(itemDetail.getLastEditDate())) {
                            StringBuilder dateStr = new StringBuilder();
                            dateStr.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(itemDetail.getLastEditDate()).getTime()));

                            updateInfoTv.setText(dateStr + atStr + AddressStr);
                            doStyleSpanForSecondString(itemDetail, dateStr + atStr , AddressStr, updateInfoTv);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a line count, not a height. The text is measured at most deviceWidth wide and the
     * measured height is divided by the line height, e.g. 120 px over 40 px lines gives 3. Padding
     * is part of the measured height and can add to the count, and a zero line height is treated
     * as 1 to avoid dividing by zero.
     */
    public static int getHeight(Context ctx, CharSequence text, int textSize, int deviceWidth, Typeface typeface, int figmaPadding) {
        TextView textView = new TextView(ctx);
        textView.setPadding(figmaPadding, 0, figmaPadding, figmaPadding);
        textView.setTypeface(typeface);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        int height = textView.getMeasuredHeight();
        int textHeight = textView.getLineHeight() == 0 ? 1 : textView.getLineHeight();
        int lines = height / textHeight;
        return lines;
    }

    /**
     * Reports whether the text fits in 2 lines of the given view, then clears the view's text, so
     * whatever the view showed before is lost.
     */
    private boolean isTextLengthAcceptable(TextView textView, String data) {
        textView.setText(data);

        int lineCount = textView.getLineCount();
        int maxLine = 2;
        boolean retValue = lineCount <= maxLine;
        textView.setText("");
        return retValue;
    }

    /**
     * Animation-time content bind. It shows plain text in detailTv with the WebView hidden, and
     * marks the detail updated so the full populateContentView pass renders it afterwards.
     */
    private void populateContentViewForAnimation(View contentView) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();

        WebView linkDetailWebView = contentView.findViewById(R.id.link_detail_WebView);
        linkDetailWebView.setVisibility(View.GONE);

        if (resourceId != null) {
            DetailResponse item = feedManager.getItemDetail(resourceId);
            item.setUpdated(true);


            if (item != null && item.isUpdated()) {
                ItemDetail itemDetail = item.getItem();

                if (itemDetail != null) {
                    boolean isLink = ResourceUtils.isLink(itemDetail.getType());
                    if (isLink) {
                        LinkItemDetail linkItemDetail = (LinkItemDetail) item.getItem();

                        if (!TextUtils.isEmpty(linkItemDetail.getIcon())) {
                            favIcon.setVisibility(View.VISIBLE);
                            FrescoLoader.load(favIcon, FileUtils.getFaviconIconPath(linkItemDetail.getIcon()));
                        }
                    }

                    boolean showTitle = (item.getItem().showTitle());
                    String itemTitle = "";

                    itemTitle = HtmlParserUtil.htmlToTextTitle(item.getItem().getTitle(), false);
                    // Posts from an email-reply origin always get an "Email: " title through
                    // setTitleText, regardless of showTitle.
                    if (EmailIntegrationEnum.isEmailReplyEnable(item.getItem().getOrigin())) {
                        setTitleText(item, titleTv, itemTitle);
                    } else {
                        if (!TextUtils.isEmpty(itemTitle) && showTitle) {
                            titleTv.setVisibility(View.VISIBLE);
                            titleTv.setText(itemTitle);
                        } else {
                            titleTv.setVisibility(View.GONE);
                        }
                    }
                    final View linkDetailLayout = contentView.findViewById(R.id.link_detail_layout);
                    linkDetailWebView = contentView.findViewById(R.id.link_detail_WebView);
                    linkDetailWebView.setVisibility(View.INVISIBLE);

                    String detailString = null;

                    // The complete text falls back to the preview text when empty.
                    String detailHtml = item.getItem().getCompleteText();
                    String md5Text = item.getItem().getPreviewText();
                    if (detailHtml == null || detailHtml.isEmpty()) {
                        detailHtml = md5Text;
                    }

                    // For list-level data, text comes from the base feed item's processed span or
                    // string; without a base feed item, the preview HTML is reduced to text. Blank
                    // results hide the link layout.
                    if (!item.isDetailResponse()) {
                        // RESOURCE LIST DATA
                        if (item.getBaseFeedItem() != null) {
                            if (item.getBaseFeedItem().displayProperties.getPostProcessedTextSpan() != null) {
                                detailString = item.getBaseFeedItem().displayProperties.getPostProcessedTextSpan().toString();
                            } else if (!StringUtil.isBlank(item.getBaseFeedItem().displayProperties.getPostProcessedText())) {
                                detailString = item.getBaseFeedItem().displayProperties.getPostProcessedText();
                            } else {
                                detailString = null;
                                linkDetailLayout.setVisibility(View.GONE);
                            }
                        } else if (item.getBaseFeedItem() == null) {
                            // No update to RESOURCE_LIST yet.
                            String md5DetailText = item.getItem().getPreviewText();
                            md5DetailText = HtmlParserUtil.htmlToTextTitle(md5DetailText, false);
                            if (!StringUtil.isBlank(md5DetailText)) {
                                detailString = md5DetailText;
                                linkDetailLayout.setVisibility(View.VISIBLE);
                            } else {
                                detailString = null;
                                linkDetailLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        //RESOURCE DETAIL DATA
                        if (!StringUtil.isBlank(detailHtml)) {
                            if (item.getDisplayProperties() != null && item.getDisplayProperties().getScrubbedDisplayText() != null) {
                                detailString = item.getDisplayProperties().getScrubbedDisplayText();
                            }
                        } else {
                            detailString = null;
                            linkDetailLayout.setVisibility(View.GONE);
                        }

                    }
                    // A blank result leaves detailTv with its previous text.
                    if (!StringUtil.isBlank(detailString)) {
                        detailTv.setText(detailString);
                    }
                }
            }
            // When the post has files, a copy of the like/comment strip is also shown inside the
            // content row, above the file rows.
            View likeCommentStripTop = contentView.findViewById(R.id.detail_item_like_comment_strip_top);
            if (getFilesCount() > 0) {
                likeCommentStripTop.setVisibility(View.VISIBLE);
                populateLikeCommentStrip(likeCommentStripTop);
            } else {
                likeCommentStripTop.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Forgets the current note snippet and asks the page to remove its selection.
     */
    public void cancellNoteSnippet() {
        snippetText = null;
        isShowingNoteSnippet = false;
        removeHighlight();
    }

    public void removeHighlight() {
        if (linkDetailWebView != null) {
            linkDetailWebView.loadUrl("javascript:(removeSelection())");
        }
    }

    /**
     * Replays a note snippet attached to a comment. A snippet whose source is "comment" only
     * clears the highlight. If the page has loaded, the highlight runs now; otherwise it is marked
     * pending and the list scrolls to the content row (NON_FILE_TOP_ITEMS_COUNT - 2 = 1), whose
     * onPageFinished then replays it.
     */
    public void highlightNoteSnippet(Conversation comment) {
        if (snippetText != null && snippetText.getSource().equals("comment")) {
            removeHighlight();
            return;
        }

        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        DetailResponse item = feedManager.getItemDetail(resourceId);

        if (snippetText != null) {
            cancellNoteSnippet();
        }
        if (comment != null) {
            if (!TextUtils.isEmpty(comment.getDisplayProperties().getCommentAnnotation())) {
                // The annotation's snippet data is cast to SnippetText, so comments with an
                // annotation must carry text snippet data.
                snippetText = (SnippetText) comment.getResourceLink().getCollaborationInfo()
                        .getSnippetData().getData();
            }

            if (loadFinished && !TextUtils.isEmpty(comment.getDisplayProperties().getCommentAnnotation())) {
                this.playbackNoteSnippet(snippetText, true);
            } else {

                this.isPlaybackPending = true;

                if (!item.isLoading() && listView != null) {
                    listView.setSelection(NON_FILE_TOP_ITEMS_COUNT - 2);
                }
            }
        }

    }

    public boolean isPlaybackPending() {
        return isPlaybackPending;
    }

    /**
     * Injects the snippet as JSON into the page's highlightSelection function. Double quotes are
     * escaped so the JSON survives inside a single-quoted JavaScript string, e.g. {"a":"b"}
     * becomes {\"a\":\"b\"}, and the two-character sequence \r is turned into a newline. The
     * animate flag is 1 when requested or when the call was pending. Snippets whose source is
     * "comment" are ignored.
     */
    public void playbackNoteSnippet(SnippetText snippetData, boolean animate) {
        if (snippetData.getSource().equals("comment")) {
            return;
        }
        isShowingNoteSnippet = true;

        Gson gson = new Gson();
        String quotePreviewJSON = gson.toJson(snippetData);
        quotePreviewJSON = quotePreviewJSON.replaceAll("\"", "\\\\\"");
        quotePreviewJSON = quotePreviewJSON.replaceAll("\\\\r", "\n");

        quotePreviewJSON = "javascript:(highlightSelection('" + quotePreviewJSON + "', " +
                (animate || isPlaybackPending ? 1 : 0) + "))";


        if (linkDetailWebView != null) {
            linkDetailWebView.loadUrl(quotePreviewJSON);
        }
        isPlaybackPending = false;
    }

    public void setCallback(Callback<Integer> callback) {
        this.callback = callback;
    }

    /**
     * Exposed to the body page as "Android". Methods annotated with JavascriptInterface run on a
     * WebView thread, not the UI thread, which is why resize posts its layout change to the main
     * looper.
     */
    public class JavaScriptInterface {
        /**
         * Reports a page offset converted from dip to pixels with result code 0.
         */
        @JavascriptInterface
        public void top(final float top) {
            if (callback != null) {
                int pixels = (int) UnitConversionUtils.dipToPixels(context,
                        top);
                callback.call(pixels, 0);
            }
        }

        @JavascriptInterface
        public void tooltipSelectionLoaded(final float left, final float top, final float midy, final float marginBottom) {
            if (callback != null) {
                int spaceInsidePx = (int) UnitConversionUtils.dipToPixels(context,
                        top);

                int webViewAboveSpacePx = headerView.getMeasuredHeight();
                spaceInsidePx += webViewAboveSpacePx;
                if (titleTv.getVisibility() == View.VISIBLE) {
                    spaceInsidePx += titleTv.getMeasuredHeight() +
                            ((RelativeLayout.LayoutParams) titleTv.getLayoutParams()).bottomMargin;
                }
                callback.call(spaceInsidePx, 2);


                spaceInsidePx = (int) UnitConversionUtils.dipToPixels(context,
                        (midy + marginBottom) / 2);
                callback.call(spaceInsidePx, 3);
            }
        }

        @JavascriptInterface
        public void log(String value) {
            Log.d("ConsoleLog: ", value);
        }

        /**
         * Receives the page height in CSS pixels and scales it by density, e.g. 300 at density 2.0
         * gives 600. It stores the result both here and on the DetailResponse, so a later adapter
         * for the same post starts from this height.
         */
        @JavascriptInterface
        public void resize(final float height) {
            setContentWebViewHeight((int) (height * context.getResources().getDisplayMetrics().density));
            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context)
                    .getFeedManager().getItemDetail(resourceId);
            detailResponse.setDetailWebViewHeight((int) (height * context.getResources()
                    .getDisplayMetrics().density));
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkDetailWebView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    linkDetailWebView.setLayoutParams(params);
                }
            });
        }
    }

    /**
     * Row type ids are 0 to 7; BaseAdapter requires every type returned by getItemViewType to be
     * below VIEW_TYPES_COUNT, so a new type needs the count raised.
     */
    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_POST_DELETED = 4;
    protected static final int VIEW_TYPES_COUNT = 8;
    protected static final int VIEW_TYPE_CONTENT = 1;
    protected static final int VIEW_TYPE_COMMENT = 2;
    protected static final int VIEW_TYPE_PUBLISHING_COMMENT = 3;
    protected static final int VIEW_TYPE_LOADING = 5;
    protected static final int VIEW_TYPE_CONTENT_FILE = 6;
    protected static final int VIEW_TYPE_LIKE_COMMENT_STRIP = 7;
    /**
     * One file per row; the index arithmetic in getItemViewType, populateFileView and the gallery
     * moveToFile callbacks all assume this value.
     */
    private static final int FILES_COUNT_PER_LISTVIEW_ROW = 1;
    /**
     * Header, content and strip; public so outside code can compute row positions such as a file's
     * row.
     */
    public static final int NON_FILE_TOP_ITEMS_COUNT = 3;
    /**
     * These statics are rewritten by every constructor call and shared by all instances.
     */
    private static int maxHeight;
    private static int fileIconPaddingTop;
    private static int fileIconPaddingBottom;

    /**
     * Full content bind. It renders only when the cached detail is a full detail response flagged
     * as updated. The body HTML is built, loaded into the WebView, and the page-finished chain
     * then swaps detailTv for the WebView and sets up the map.
     */
    private void populateContentView(View contentView, ListView listView) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = convoInstanceFactory.getFeedManager();
        UserManager userManager = convoInstanceFactory.getUserManager();
        if (resourceId != null) {
            DetailResponse item = feedManager.getItemDetail(resourceId);
            if (item != null && item.isUpdated() && item.isDetailResponse()) {
                ItemDetail itemDetail = item.getItem();

                if (itemDetail != null) {
                    if (itemDetail.getLocation() != null && itemDetail.getLocation().getLat() != null && !itemDetail.getLocation().getLat().equalsIgnoreCase("")) {
                        if (itemDetail.getLocation().getLat() != null && itemDetail.getLocation().getLng() != null) {
                            AddressStr = itemDetail.getLocation().getTitle();
                            atStr = " - at ";
                        }

                    } else {
                        AddressStr = "";
                        atStr = "";
                    }
                }

                if (itemDetail != null) {

                    // The WebView offers making a comment snippet from a selection only when the
                    // post allows comments and caComment has not disabled it.
                    if (webviewSelectionListener != null) {
                        if (linkDetailWebView instanceof com.synodor.android.ui.widget.WebView) {
                            ((com.synodor.android.ui.widget.WebView) linkDetailWebView).setShowComment(itemDetail.canComment(true) && canMakeNoteSnippet);
                        }
                    }
                    final boolean isLink = ResourceUtils.isLink(itemDetail.getType());
                    boolean showTitle = (item.getItem().showTitle());
                    String itemTitle = "";

                    itemTitle = HtmlParserUtil.htmlToTextTitle(itemDetail.getTitle(), false);
                    String linkTitleSource = null;

                    // Link posts make the title tappable, opening the link source; other posts
                    // clear the title listener, since the view is reused.
                    if (isLink) {
                        LinkItemDetail linkItemDetail = (LinkItemDetail) itemDetail;
                        linkTitleSource = linkItemDetail.getSource();
                        titleTv.setTag(R.id.url, linkTitleSource);
                        titleTv.setOnClickListener(linkTitleClickListener);
                    } else {
                        titleTv.setOnClickListener(null);
                    }
                    if (EmailIntegrationEnum.isEmailReplyEnable(item.getItem().getOrigin())) {
                        setTitleText(item, titleTv, itemTitle);
                    } else {
                        if (!TextUtils.isEmpty(itemTitle) && showTitle) {
                            titleTv.setVisibility(View.VISIBLE);
                            titleTv.setText(itemTitle);

                        } else {
                            titleTv.setVisibility(View.GONE);
                        }
                    }

                    // The updated flag is left set when a different DetailFragment is on top, so
                    // that fragment's adapter still sees the change and renders it.
                    Fragment fragment = ConvoMain.context.getLastFragment();
                    if (fragment instanceof DetailFragment && fragment != this.parentFragment) {

                        // Do nothing. Do not change item.updated state
                    } else {
                        item.setUpdated(false);
                    }
                    String detailString = null;
                    String linkHtmlTag = null;

                    final SimpleDraweeView favIcon = contentView.findViewById(R.id.fav_icon);
                    favIcon.setVisibility(View.GONE);
                    if (isLink) {
                        LinkItemDetail linkItemDetail = (LinkItemDetail) item.getItem();
                        if (!TextUtils.isEmpty(linkItemDetail.getIcon())) {
                            favIcon.setVisibility(View.VISIBLE);
                            FrescoLoader.load(favIcon, FileUtils.getFaviconIconPath(linkItemDetail.getIcon()));
                        }
                    }

                    String detailHtml = item.getItem().getCompleteText();
                    String md5Text = item.getItem().getPreviewText();
                    if (detailHtml == null || detailHtml.isEmpty()) {
                        detailHtml = md5Text;
                    }
                    boolean hasText = !StringUtil.isBlank(detailHtml);
                    // The WebView is used when there is body text, a link, or a location;
                    // otherwise the link layout is hidden at the end.
                    if (hasText || isLink || itemDetail.getLocation() != null) {
                        if (isLink) {
                            // Separate the link from the body text with a line break
                            if (!hasText) {
                                // A link-only post starts with no separator, so the body is just
                                // the link.
                                linkHtmlTag = "";
                            } else {
                                linkHtmlTag = "<br>";
                            }
                            String linkHtml = CustomTextUtils.createSimpleLink(linkTitleSource,
                                    linkTitleSource);
                            linkHtmlTag += linkHtml;
                        }

                        detailString = hasText
                                ? detailHtml
                                : "";

                        // Starts a background scrub whose result feeds the animation-path text.
                        // Meanwhile paragraph tags are flattened, e.g. "<p>a</p><p>b</p>" becomes
                        // "a<br>b<br>", and the HTML is passed through sanitizeBodyHtml.
                        if (hasText) {
                            String[] params = {detailString};
                            ScrubDisplayText scrubDisplayText = new ScrubDisplayText();
                            scrubDisplayText.execute(params);
                            detailString = detailString.replaceAll("<p[^>]*>", "");
                            detailString = detailString.replaceAll("</p>", "<br>");
                            detailString = sanitizeBodyHtml(detailString);
                        }

                        // detailString is "" or the body at this point, so the link markup is
                        // appended to it.
                        if (detailString != null && linkHtmlTag != null) {
                            detailString += linkHtmlTag;
                        } else if (linkHtmlTag != null) {
                            detailString = linkHtmlTag;
                        }
                        linkView.setVisibility(View.VISIBLE);

                        final WebView linkDetailWebView =
                                contentView.findViewById(R.id.link_detail_WebView);
                        ViewTreeObserver viewTreeObserver = linkDetailWebView.getViewTreeObserver();
                        // The scroll-to-bottom draw listener is attached once to the WebView's
                        // observer, using the same API split as removal.
                        if (!isOnDrawRegistered && isScrollToBottom) {
                            isOnDrawRegistered = true;
                            if (!DeviceUtils.isBelowApiLevel16()) {
                                viewTreeObserver.addOnDrawListener(onDrawListener);
                            } else {
                                viewTreeObserver.addOnPreDrawListener(onPreDrawListener);
                            }
                        }
                        WebSettings webSettings = linkDetailWebView.
                                getSettings();
                        webSettings.setUseWideViewPort(false);
                        webSettings.setDefaultFontSize(15);

                        // JavaScript must be on for the page's helper functions and for the
                        // "Android" bridge that resize and the tooltip calls use.
                        linkDetailWebView.getSettings().setJavaScriptEnabled(true);

                        linkDetailWebView.addJavascriptInterface(
                                new JavaScriptInterface(), "Android");

                        // A height saved on the detail by an earlier resize is reused when this
                        // adapter has none.
                        if (contentWebViewHeight == 0) {
                            if (item.getDetailWebViewHeight() != 0) {
                                contentWebViewHeight = item.getDetailWebViewHeight();
                            }
                        }

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkDetailWebView.getLayoutParams();

                        // The known height is applied only on the first bind after it is set;
                        // later binds use WRAP_CONTENT. The getLayoutParams() on the next line
                        // returns the same object as params.
                        if (contentWebViewHeight != 0 && !contentWebViewHeightSet) {
                            contentWebViewHeightSet = true;
                            linkDetailWebView.getLayoutParams().height = contentWebViewHeight;
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        linkDetailWebView.setLayoutParams(params);
                        linkDetailWebView.setBackgroundColor(context.getResources().getColor(R.color.white));
                        // "%20" sequences are removed outright, not replaced by a space, so
                        // "a%20b" becomes "ab".
                        detailString = detailString.replaceAll("%20", "");
                        detailString = HtmlParserUtil.linkifyForWebview(detailString);
                        displayBodyText = StylesConfig.applyHtmlBodyTextStyle(detailString, context);
                        linkDetailWebView.loadDataWithBaseURL(null, displayBodyText,
                                "text/html", "utf-8", null);
                        linkDetailWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url.startsWith("geo")) {
                                    HtmlParserUtil.showMapOptions(context, url);
                                }
                                convoLinkMovementMethod.handleLink(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                loadFinished = true;
                                if (snippetText != null) {
                                    if (!item.isLoading()) {
                                        if (!snippetText.getSource().equals("comment")) {
                                            playbackNoteSnippet(snippetText, false);
                                        }
                                    }
                                }

                                linkDetailWebView.loadUrl("javascript:Android.resize(document.body.getBoundingClientRect().height)");
                                if (!DeviceUtils.isBelowApiLevel(23)) {
                                    linkDetailWebView.loadUrl("javascript:(init())");
                                }
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkDetailWebView.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                linkDetailWebView.getLayoutParams().height = params.height;
                                linkDetailWebView.invalidate();
                                if (canMakeNoteSnippet && linkDetailWebView != null && noteSnippetTooltipAllowed
                                        && SnippetTooltipHandler.isShowNoteSnippetTooltip(context, true)) {
                                    if (!item.isLoading()) {
                                        linkDetailWebView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                linkDetailWebView.loadUrl("javascript:(selectForTooltip())");
                                            }
                                        }, 800);
                                    }
                                }
                                linkDetailWebView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        linkDetailWebView.setVisibility(View.VISIBLE);
                                    }
                                }, 100);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // The swap runs when no swap is in progress and either
                                        // detailTv is still visible or the WebView is not yet
                                        // visible.
                                        if (!isAnimatingWebViewAlpha && (detailTv.getVisibility() == View.VISIBLE ||
                                                linkDetailWebView.getVisibility() == View.INVISIBLE || linkDetailWebView.getVisibility() == View.GONE)) {
                                            ObjectAnimator.ofFloat(linkDetailWebView, "alpha", 0f, 1f).setDuration(10);
                                            isAnimatingWebViewAlpha = true;
                                            Animator animator = ObjectAnimator.ofFloat(detailTv, "alpha", 1f, 0f);
                                            animator.setDuration(0);
                                            animator.start();
                                            animator.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    detailTv.setVisibility(View.GONE);

                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // Once detailTv is gone, the map appears only for a
                                                    // location whose latitude is present and non-empty;
                                                    // otherwise the map layout is set to height 0.
                                                    isAnimatingWebViewAlpha = false;
                                                    if (itemDetail.getLocation() != null &&
                                                            itemDetail.getLocation().getLat() != null && !itemDetail.getLocation().getLat().equalsIgnoreCase("")) {

                                                        if (itemDetail != null && itemDetail.getLocation() != null) {
                                                            // MapView needs its lifecycle calls before
                                                            // getMapAsync; here they are made on demand with the
                                                            // saved state given to the constructor.
                                                            mapView.onCreate(savedInstanceState);
                                                            mapView.onResume();
                                                            mapView.setEnabled(true);
                                                            mapView.getMapAsync(new OnMapReadyCallback() {
                                                                @Override
                                                                public void onMapReady(GoogleMap Map) {
                                                                    Map.getUiSettings().setAllGesturesEnabled(true);
                                                                    MapsInitializer.initialize(context);
                                                                    Map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                                                        @Override
                                                                        public void onMapClick(LatLng Location) {
                                                                            // A null title is replaced with "" before building
                                                                            // the geo URI. For example, lat 12.5, lng 77.1 and
                                                                            // title "Cafe" give
                                                                            // "geo:12.5,77.1?q=(Cafe)@12.5,77.1". The intent
                                                                            // starts only if some app can handle it.
                                                                            if(itemDetail.getLocation().getTitle() == null){
                                                                                itemDetail.getLocation().setTitle("");
                                                                            }
                                                                            Uri gmmIntentUri = Uri.parse("geo:" + itemDetail.getLocation().getLat() + "," + itemDetail.getLocation().getLng() + "?q=(" + itemDetail.getLocation().getTitle() + ")@" + itemDetail.getLocation().getLat() + "," + itemDetail.getLocation().getLng());
                                                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                                            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                                                                                context.startActivity(mapIntent);
                                                                            }
                                                                        }
                                                                    });
                                                                    // The map area opens to 140 dp once the map is
                                                                    // ready.
                                                                    map_layout.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                                                                    ViewGroup.LayoutParams layoutParams1 = map_layout.getLayoutParams();
                                                                    layoutParams1.height = UIUtils.dpToPx(140);
                                                                    map_layout.setLayoutParams(layoutParams1);
                                                                    map_layout.setVisibility(View.VISIBLE);

                                                                    Drawable vectorDrawable = ContextCompat.getDrawable(context, R.drawable.map_pin);

                                                                        if (!itemDetail.getLocation().getLat().isEmpty() && !itemDetail.getLocation().getLat().isEmpty()) {
                                                                            Map.addMarker(new MarkerOptions()
                                                                                    .position(itemDetail.getLocation().getLocation())
                                                                                    .icon((MapUtil.bitmapDescriptorFromVector(context, vectorDrawable))));
                                                                            // The camera centres on the pin at zoom level 15.
                                                                            Map.moveCamera(CameraUpdateFactory.newLatLngZoom(itemDetail.getLocation().getLocation(), 15));
                                                                        }
                                                                }
                                                            });

                                                        }
                                                    } else {
                                                        map_layout.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
                                                        ViewGroup.LayoutParams layoutParams1 = map_layout.getLayoutParams();
                                                        layoutParams1.height = UIUtils.dpToPx(0);
                                                        map_layout.setLayoutParams(layoutParams1);
                                                        map_layout.setVisibility(View.VISIBLE);
                                                    }
                                                }

                                                @Override
                                                public void onAnimationCancel(Animator animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animator animation) {
                                                }
                                            });
                                        }
                                    }
                                }, 500);
                            }
                        });

                        // The WebView does not take focus, so list scrolling and row focus are
                        // unaffected; long clicks stay enabled for text selection.
                        linkDetailWebView.setFocusable(false);
                        linkDetailWebView.setFocusableInTouchMode(false);
                        linkDetailWebView.setLongClickable(true);
                    }

                } else {
                    // With no item detail at all, the link and body section is hidden.
                    linkView.setVisibility(View.GONE);
                }
            }
            if (getFilesCount() > 0) {
                likeCommentsTop.setVisibility(View.VISIBLE);
                populateLikeCommentStrip(likeCommentsTop);
            } else {

                likeCommentsTop.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Filters the body HTML with Jsoup's relaxed whitelist, additionally keeping style and class
     * attributes on every element.
     */
    private static String sanitizeBodyHtml(String html) {
        Whitelist whitelist = Whitelist.relaxed().addAttributes(":all", "style", "class");
        return Jsoup.clean(html, whitelist);
    }

    /**
     * Scrubs the body text on a worker thread, then on the main thread stores the result on the
     * cached detail (creating its display properties if absent) and redraws. The redraw re-renders
     * content only while the detail is flagged updated.
     */
    class ScrubDisplayText extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... data) {
            return FeedDisplayUtils.scrubDetailText(data[0]);
        }

        protected void onPostExecute(String text) {
            DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context)
                    .getFeedManager().getItemDetail(resourceId);

            if (detailResponse != null) {
                if (detailResponse.getDisplayProperties() == null) {
                    detailResponse.setDisplayProperties(new DetailResponse.DisplayProperties());
                }
                detailResponse.getDisplayProperties().setScrubbedDisplayText(text);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Fills a like/comment strip. It is used both for the strip row and for the copy inside the
     * content row, whose layouts may lack some views, hence the null checks on tags and
     * separators.
     */
    private void populateLikeCommentStrip(View likeCommentStripView) {
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(context);
        FeedManager feedManager = instance.getFeedManager();

        DetailResponse item = feedManager.getItemDetail(resourceId);

        if (item != null) {
            ItemDetail itemDetail = item.getItem();
            if (itemDetail != null) {
                TextView likesBtn = likeCommentStripView.findViewById(R.id.likes_btn);
                TextView bullet = likeCommentStripView.findViewById(R.id.bullet);
                View separator = likeCommentStripView.findViewById(R.id.separator);
                View topSeparator = likeCommentStripView.findViewById(R.id.top_separator);

                int likesCount = item.getLikeCount();
                int commentCount = item.getCommentCount();

                if (likesCount > 0) {
                    likesBtn.setVisibility(View.VISIBLE);
                    // Acknowledgement posts count "Views" instead of "Likes", e.g. "1 View" and "4
                    // Views".
                    if ((item.getItem() != null && item.getBaseFeedItem() != null && item.getBaseFeedItem().getData().getIs_acknowledge_post()) || (item.getItem() != null && item.getItem().getIs_acknowledge_post())) {
                        likesBtn.setText(likesCount + (likesCount > 1 ? " Views" : " View"));

                    } else {
                        likesBtn.setText(likesCount + (likesCount > 1 ? " Likes" : " Like"));
                    }
                } else {
                    likesBtn.setVisibility(View.GONE);
                }
                likesBtn.setOnClickListener(likesClickListener);

                TextView commentsBtn = likeCommentStripView.findViewById(R.id.comments_btn);


                StylesConfig.applyRegularMediumFont(likesBtn, StylesConfig.toTextColor);
                StylesConfig.applyRegularMediumFont(commentsBtn, StylesConfig.toTextColor);

                // The comment label uses getCommentsSize, while separator visibility below uses
                // getCommentCount.
                if (item.getCommentsSize() > 0) {
                    commentsBtn.setVisibility(View.VISIBLE);
                    commentsBtn.setText(item.getCommentsSize() + (item.getCommentsSize() > 1 ? " Comments" : " Comment"));
                } else {
                    commentsBtn.setVisibility(View.GONE);
                }
                TextView tagsTv = likeCommentStripView.findViewById(R.id.tags_tv);
                boolean areTagsPresent = false;
                if (tagsTv != null) {
                    tagsTv.setMovementMethod(convoLinkMovementMethodInternal);
                    String displayTags = FeedDisplayUtils.generateTagsDisplayString(itemDetail.getTags(), -1, "  ", true);
                    if (!TextUtils.isEmpty(displayTags)) {
                        areTagsPresent = true;
                        tagsTv.setText(Html.fromHtml(displayTags));
                        URLSpanNoUnderline.stripUnderlines(tagsTv);
                        tagsTv.setVisibility(View.VISIBLE);
                    } else {
                        tagsTv.setVisibility(View.GONE);
                    }
                }

                // Separators appear only when the strip has something to show: likes, comments or
                // tags.
                boolean likeCommentViewsVisibility = likesCount > 0 || commentCount > 0 || areTagsPresent;
                // The comments click listener is attached only in layouts without a top separator.
                if (topSeparator != null)
                    topSeparator.setVisibility((getFilesCount() > 0 && likeCommentViewsVisibility) ? View.VISIBLE : View.GONE);
                else
                    commentsBtn.setOnClickListener(commentsClickListener);
                if (separator != null) {
                    if (likeCommentViewsVisibility) {
                        separator.setVisibility(View.VISIBLE);
                    } else {
                        separator.setVisibility(View.GONE);
                    }

                }

                // The bullet between the two labels shows only when both labels are visible.
                if (likesBtn.getVisibility() != View.GONE && commentsBtn.getVisibility() != View
                        .GONE) {
                    bullet.setVisibility(View.VISIBLE);
                } else {
                    bullet.setVisibility(View.GONE);
                }
            }

        }
    }

    public class GridViewHolder {
        GridView gridView;
        FilesGridAdapter gridViewAdapter;
    }

    public class FileViewHolder {
        public View thumbnailContainer;
        public SimpleDraweeView image, fileIcon, gifView;
        public View spinner;
        public View videoIconOverlay;

        public TextView title;
        public TextView type;

        public View titleContainer;

        public TextView likesCount;
        public ImageButton likeBtn;
        public View commentBtn;
        public ImageView cropBtn;
    }

    /**
     * Binds one comment row. It works out the image-snippet state, the highlight, and the thread
     * position flags, then hands everything to CommentBinderCustom and applies the thread collapse
     * animations.
     */
    private void populateCommentView(CommentBinderCustom.CommentItemViewHolder
                                             commentItemViewHolder, final Conversation comment, int position,
                                     boolean canComment, boolean isCommentEditing, boolean isEditCommentPublishing, FeedItem item) {
        // hasImageSnippet stays null when the comment has an attachment collaboration, has no
        // image snippet, or the post is not a note; otherwise it tells whether the note still
        // holds the snippet's file.
        Boolean hasImageSnippet = null;
        CollaborationInfo collaborationInfo = comment.getResourceLink().getCollaborationInfo();
        if (collaborationInfo == null || collaborationInfo.getOnCommentAttachment() == null) {
            if (comment.hasImageSnippet()) {
                String imageSnippetFileId = comment.getImageSnippetFileId();
                DetailResponse detailResponse = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
                if (detailResponse instanceof NoteResponse) {
                    hasImageSnippet = ((NoteResponse) detailResponse).hasFile(imageSnippetFileId);

                }

            }

        }

        // The flag is rewritten on every comment bind, so after a bind it reflects the last
        // comment drawn.
        if (comment.getCitemUid().equals(highLightConversationId)) {
            this.highLightFlag = true;
        } else {
            this.highLightFlag = false;
        }
        DetailResponse itemDetail = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
        boolean isPartofThread = false;
        boolean isBeforeThread = false;
        boolean isFirstOfThread = false;
        boolean isLastOfThread = false;
        boolean isAfterThread = false;
        if (threadConversations != null && threadConversations.size() > 0) {
            isPartofThread = threadConversations.contains(comment);
            if (isPartofThread) {
                // For the thread comment carrying the current note snippet, the highlighted text
                // is fetched once, and only if the comment's text contains the snippet. The
                // callback caches it and posts a refresh, so the next bind draws it.
                if (this.snippetData != null && this.snippetData.isNoteSnippet() && commentSnippetId != null && commentSnippetId.equals(comment.getCitemUid())) {
                    this.snippetText = (SnippetText) this.snippetData.getData();
                    if (snippetHighlightConversationText == null && comment.getCommentContentTextSpan().toString()
                            .contains(this.snippetText.getText())) {
                        ConvoMain.getCommentSnippetHighlightedText(comment.getCommentText(), this
                                .snippetText, new Callback<String>() {
                            @Override
                            public void call(String text, int resultCode) {
                                snippetHighlightConversationText =
                                        ConversationRenderUtils.formatHighlightCommentSnippetText(text);

                                commentItemViewHolder.commentBinderCustom.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                    }
                }

                // First and last of the thread are found by object identity, so the thread lists
                // must hold the same Conversation instances as the cached conversations.
                isFirstOfThread = threadConversations.get(0) == comment;
                isLastOfThread = threadConversations.get(threadConversations.size() - 1) == comment;
                if (!isLastOfThread) {
                    // The previous row's comment index; an index of 0 or below is treated as
                    // having no boundary before this comment. With 3 top rows, row 5 is comment 2
                    // and its predecessor is comment 1.
                    int commentIndexFromPosition = getCommentIndexFromPosition(position - 1);
                    if (commentIndexFromPosition <= 0) {
                        isBeforeThread = false;
                    } else {
                        Conversation tempPrevComment = itemDetail.getConversations(false).getComments().get(commentIndexFromPosition);
                        // Email replies are matched by uid, other comments by citem uid
                        if (EmailIntegrationEnum.isEmailReplyEnable(tempPrevComment.getOrigin()) && (EmailIntegrationEnum.isEmailReplyEnable(comment.getOrigin()))) {
                            isBeforeThread = (threadConversations.contains(comment) &&
                                    !threadConversations.contains(tempPrevComment) ||
                                    !threadConversations.contains(comment) &&
                                            threadConversations.contains(tempPrevComment)) &&
                                    !tempPrevComment.getUid().equals(comment.getResourceLink().getCollaborationInfo()
                                            .getRepliedToCommentId());
                        } else {
                            isBeforeThread = (threadConversations.contains(comment) &&
                                    !threadConversations.contains(tempPrevComment) ||
                                    !threadConversations.contains(comment) &&
                                            threadConversations.contains(tempPrevComment)) &&
                                    !tempPrevComment.getCitemUid().equals(comment.getResourceLink().getCollaborationInfo()
                                            .getRepliedToCommentId());
                        }
                    }

                }

            } else {
                // Comments outside the thread are marked so they can be collapsed or hidden below.
                isAfterThread = nonThreadConversations.contains(comment);
            }

        }

        // Thread animations play only within 600 ms of setThreadConversations; the first thread
        // comment's animation then scrolls to the thread when it ends.
        boolean animateThreadComment = showThreadStartTime != -1 && (System.currentTimeMillis() - showThreadStartTime < 600);
        boolean isFirstThreadAnimation = animateThreadComment && comment == threadConversations.get(0);
        Animation.AnimationListener animationListener = isFirstThreadAnimation ? new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scrollToFirstThreadConversation();
            }
        } : null;

        CommentBinderCustom.populateCommentView(commentItemViewHolder, comment,
                isShowLoadMoreButton(position), highLightFlag, convoLinkMethod, commentActionListener, isCardLayout && position == getCount() - 1, false,
                canComment, isCommentEditing,isEditCommentPublishing,
                hasImageSnippet, CommentBinderCustom.Type.Detail, null,
                isPartofThread, isLastOfThread, isFirstOfThread, isAfterThread, isBeforeThread, viewAllCommentsClickListener,
                this.snippetText, this.snippetText != null ? snippetHighlightConversationText : null, isFirstThreadAnimation, animationListener, true, isLoadMoreClicked, isCommentPublishing, item);

        commentItemViewHolder.commentBinderCustom.setCommentSnippetId(this.commentSnippetId);

        // Comments outside the thread are hidden: the first one collapses with a 600 ms animation
        // during the window, and the rest are simply set GONE.
        if (isAfterThread) {
            if (animateThreadComment && comment == nonThreadConversations.get(0)) {
                AnimationUtils.collapse(commentItemViewHolder.commentBinderCustom, 600, null);
            } else {
                commentItemViewHolder.commentBinderCustom.setVisibility(View.GONE);
            }
        }

        // With nothing outside the thread there is no collapse to wait for, so the list scrolls to
        // the thread at once.
        if (animateThreadComment && nonThreadConversations != null && nonThreadConversations.size() == 0 && comment == threadConversations.get(0)) {
            scrollToFirstThreadConversation();
        }

    }

    /**
     * Scrolls only when the thread's first row is row 0 or the list's first visible row is at or
     * past it. For example, target row 8 with first visible 10 scrolls; first visible 5 does
     * nothing. After the 300 ms smooth scroll, setSelection lands exactly on the row; any
     * exception is ignored.
     */
    private void scrollToFirstThreadConversation() {
        if (firstThreadCommentPosition == -1) {
            return;
        }
        try {
            final int firstThreadCommentPositionInView = firstThreadCommentPosition + getTopViewsCount();

            if (firstThreadCommentPositionInView != 0 && !(listView.getFirstVisiblePosition() > firstThreadCommentPositionInView - 1)) {
            } else {
                listView.smoothScrollToPositionFromTop(firstThreadCommentPositionInView, 0, 300);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(firstThreadCommentPositionInView);
                    }
                }, 300);
            }
        } catch (Exception err) {
        }
    }

    /**
     * The animation start time is set only when a non-thread list is given, otherwise -1 disables
     * the thread animations; the cached highlight text is cleared so it is fetched again.
     */
    public void setThreadConversations(List<Conversation> threadConversations, List<Conversation>
            nonThreadConversations, int firstThreadCommentPosition) {
        showThreadStartTime = nonThreadConversations != null ? System.currentTimeMillis() : -1;
        this.threadConversations = threadConversations;
        this.nonThreadConversations = nonThreadConversations;
        snippetHighlightConversationText = null;
        this.firstThreadCommentPosition = firstThreadCommentPosition;
    }

    /**
     * Text and colour of the load-more button follow the detail's loading flag.
     */
    protected String getLoadMoreText() {
        if (isLoading()) {
            return "Loading..";
        } else {
            return "Load more comments...";
        }
    }

    public boolean isInitFullCommentView() {
        return initFullCommentView;
    }

    public void setInitFullCommentView(boolean initFullCommentView) {
        this.initFullCommentView = initFullCommentView;
    }

    protected int getLoadMoreBackgroundColor() {
        if (isLoading()) {
            return context.getResources().getColor(R.color.pull_to_refresh_loading_background_color);
        } else {
            return context.getResources().getColor(R.color.pull_to_refresh_background_color);
        }
    }

    public void refreshIsLoadMoreOnceHidden() {
        isLoadMoreOnceHidden = null;
    }

    /**
     * Static, so the load-more-clicked state is shared by every adapter instance.
     */
    public static boolean isLoadMoreClicked = false;

    public static void setLoadMoreClicked(boolean loadMoreClicked) {
        isLoadMoreClicked = loadMoreClicked;
    }

    /**
     * Only the first comment row can show the button, and only while the post reports more
     * comments than are loaded: 12 total with 5 loaded gives true. Once false it is cached and
     * returned until refreshIsLoadMoreOnceHidden, while true is re-checked on each call.
     */
    public boolean isShowLoadMoreButton(int position) {
        if (position == getTopViewsCount()) {
            if (isLoadMoreOnceHidden != null && isLoadMoreOnceHidden.equals(false)) {
                return isLoadMoreOnceHidden.booleanValue();
            } else {
                DetailResponse item = ConvoInstanceFactory.getInstance(context).getFeedManager().getItemDetail(resourceId);
                DetailConversationResponse conversations = item.getConversations(false);
                int commentCount = conversations != null && conversations.getComments() != null ? conversations.getComments().size() : 0;

                if (item.getCommentsSize() > commentCount) {
                    isLoadMoreOnceHidden = true;
                    return isLoadMoreOnceHidden;
                } else {
                    isLoadMoreOnceHidden = false;
                    return isLoadMoreOnceHidden;
                }
            }

        }
        return false;
    }

    /**
     * Inflates a fresh deleted-post layout each time and stores it in the headerView field.
     */
    private View getPostDeletedView(ViewGroup parent) {
        headerView = layoutInflater.inflate(R.layout.detail_item_note_deleted, parent, false);
        return headerView;
    }

    public void setIsBeforeAnimation(boolean isBeforeAnimation) {
        this.isBeforeAnimation = isBeforeAnimation;
    }

    public void setIsCardLayout(boolean isCardLayout) {
        this.isCardLayout = isCardLayout;
    }

    public void setCommentActionListener(CommentBinderCustom.CommentActionListener
                                                 commentActionListener) {
        this.commentActionListener = commentActionListener;
    }

    public void setOnRewardTouchListener(RewardsBadgeView.OnRewardTouchListener onRewardTouchListener) {
        this.onRewardTouchListener = onRewardTouchListener;
    }

    /**
     * Shows reward badges only when the network's awards feature is on. Each award becomes a badge
     * with its title, icon and assign date, and the timestamp must parse as a long. With more than
     * 5 badges, 4 are shown, e.g. 7 badges show 4; otherwise up to 5. A touch calls
     * onRewardTouchListener, so it must be set first.
     */
    private void setRewardView(User user) {
        if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled()) {
            UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();
            rewardsBadgeView.setVisibility(View.VISIBLE);
            rewardsBadgeView.setToolTipArrowColor(ThemeUtil.getThemeColor(context));
            rewardsBadgeView.setTootTipBgColor(ThemeUtil.getDrawableColor(context,
                    context.getDrawable(R.drawable.corner_bg)));
            ArrayList<RewardsBadge> list = new ArrayList<>();
            if (user != null) {
                for (AccountRewardsData awardGivenNew : user.getAwardsArray()) {
                    list.add(new RewardsBadge(userManager.getUserRewardTitle(awardGivenNew.getAward_id()),
                            FileUtils.getAwardIcon(awardGivenNew.getAwardId()),
                            TimeUtils.getRewardAssignDate(Long.parseLong(awardGivenNew.
                                    getAssigned_timestamp())), user.getUserId()));
                }
            }
            rewardsBadgeView.setBadgesList(list);
            rewardsBadgeView.setOnTouchListener(badgeIndex -> onRewardTouchListener.onBadgeTouch(badgeIndex));
            rewardsBadgeView.setListener((userId) -> {
                ConvoMain.context.openUserRewardsPanelFragment(userId);
            });
            if (list.size() > 5) {
                rewardsBadgeView.setMaxVisibleBadges(4);
            } else {
                rewardsBadgeView.setMaxVisibleBadges(5);
            }
            if (DeviceUtils.isTablet()) {
                rewardsBadgeView.setCountTextSize(UIUtils.dpToPx(5));
            }
        }
    }
    public void removeToolTip(){
        if(rewardsBadgeView != null && rewardsBadgeView.getRewardsTooltip() != null) {
            rewardsBadgeView.getRewardsTooltip().dismiss();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The listener is applied to the date line on the next full header bind, not immediately.
     */
    public void setDataToolTipListener(View.OnClickListener dateTooltipLongClickListener) {
        this.dateClickListener = dateTooltipLongClickListener;
    }

    /**
     * Passes 1 to the page's removeSelection, unlike removeHighlight which calls it with no
     * argument.
     */
    public void noteSnippetTooltipDismissed() {
        if (linkDetailWebView != null) {
            linkDetailWebView.loadUrl("javascript:(removeSelection(1))");
        }
    }


    public void setNoteSnippetTooltipAllowed(boolean noteSnippetTooltipAllowed) {
        this.noteSnippetTooltipAllowed = noteSnippetTooltipAllowed;
    }

    public void setParentFragment(DetailFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Updates the WebView immediately as well as the flag that populateContentView applies on
     * later binds.
     */
    public void caComment(boolean allowComment) {
        canMakeNoteSnippet = allowComment;
        if (linkDetailWebView instanceof com.synodor.android.ui.widget.WebView) {
            ((com.synodor.android.ui.widget.WebView) linkDetailWebView).setShowComment(allowComment);
        }
    }

    public void dismissSelectionOptions() {
        if (linkDetailWebView instanceof com.synodor.android.ui.widget.WebView) {
            ((com.synodor.android.ui.widget.WebView) linkDetailWebView).dismissSelectionOptions();
            linkDetailWebView.removeAllViews();
        }
    }

    public void setCommentSnippetId(String commentSnippetId) {
        this.commentSnippetId = commentSnippetId;
    }

    /**
     * Clears every piece of comment-snippet state, so the next bind draws no snippet highlight.
     */
    public void removeCommentSnippet() {
        snippetText = null;
        snippetHighlightConversationText = null;
        commentSnippetId = null;
        this.snippetData = null;
    }

    public void setSnippetData(SnippetData snippetData) {
        this.snippetData = snippetData;
    }

    /**
     * Replaces any previous comment snippet. The cache was just cleared, so a note snippet always
     * triggers a fresh highlighted-text fetch, whose callback redraws on the UI thread.
     */
    public void setHighlightColorForCommentSnippet(Conversation comment, SnippetData data) {
        removeCommentSnippet();
        if (data != null && data.isNoteSnippet()) {
            commentSnippetId = comment.getCitemUid();
            snippetText = (SnippetText) data.getData();
            if (snippetHighlightConversationText == null) {
                ConvoMain.getCommentSnippetHighlightedText(comment.getCommentText(), this.snippetText, (text, resultCode) -> {
                    snippetHighlightConversationText =
                            ConversationRenderUtils.formatHighlightCommentSnippetText(text);
                    UIUtils.safeRunOnUiThread(ConvoMain.context, new DetailAdapter.NotifyDataSetChangeRunnable());
                });
            }
        }
    }

    /**
     * A showTitle value of "0" means no subject, giving "Email: (No Subject)"; visibility is left
     * unchanged.
     */
    private void setTitleText(DetailResponse item, TextView titleTv, String itemTitle) {
        if (item.getItem().getShowTitle() != null && item.getItem().getShowTitle().equals("0")) {
            titleTv.setText("Email: (No Subject)");
        } else {
            titleTv.setText("Email: " + itemTitle);
        }
    }

    /**
     * Colours the first occurrence of originalString in headerText, e.g. "DRAFT 2h" colours
     * characters 0 to 5. originalString must occur in headerText, as indexOf would otherwise give
     * -1.
     */
    private void setSpanColor(TextView textView, String headerText, String originalString) {
        textView.setText(headerText, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        int startIndex = headerText.indexOf(originalString); //Index of first occurance
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.draft_text_color)), startIndex,
                startIndex + originalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Lets asynchronous callbacks request a redraw through UIUtils.safeRunOnUiThread.
     */
    private class NotifyDataSetChangeRunnable implements Runnable {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    }
}

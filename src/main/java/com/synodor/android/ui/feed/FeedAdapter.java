/*
 * Renders a list of feed posts in a ListView, where each post takes five consecutive rows: header,
 * content, image carousel, like/comment actions and latest comment. Position divided by five gives
 * the post index, and position modulo five gives the row type. A single shared click listener
 * reads the tags set on the tapped row (post index, section, action, file index) and works out the
 * post's on-screen top from section heights. Those heights are measured 100 ms after each row
 * binds. It then forwards the tap to the FeedItemActionOption listener. A main-looper Handler runs
 * an AsyncTask every minute to recompute relative timestamps and comment spans, marks posts dirty
 * and notifies the list. Posts are kept in an ordered list plus a map keyed by resource id, and
 * the map is used to drop duplicates.
 */
package com.synodor.android.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.managers.FeedHandler;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.comments.CollaborationInfo;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.like.LikeInfo;
import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemData;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.feed.Option;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.UserLoggedIn;
import com.synodor.android.poll.adapter.FeedImagePollAdapter;
import com.synodor.android.poll.adapter.FeedTextPollAdapter;
import com.synodor.android.poll.listener.OnClickSelectOption;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.ui.SnippetTooltipHandler;
import com.synodor.android.ui.VelocityViewPager;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.widget.CommentBinderCustom;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.LikeCommentStrip;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FeedDisplayUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MapUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.helper.StringUtil;

/**
 * Implements OnClickSelectOption so the text and image poll sub-adapters built in
 * populateContentView can take this adapter as their listener; every poll callback is passed
 * straight on to the listener given to the constructor.
 */
public class FeedAdapter extends BaseAdapter implements OnClickSelectOption {

    private final static String TAG = FeedAdapter.class.getSimpleName();

    /**
     * Sizes the per-holder carouselElement and carousalViewHolders arrays that getView allocates
     * when it inflates an image carousel row.
     */
    private int MAX_CAROUSEL_ELEMENTS = 10;

    /**
     * Margin in dp for the last carousel element; the constructor converts it to pixels in
     * crouslaLastElementMarginRight.
     */
    public static final int CAROUSEL_LAST_ELEMENT_MARGIN_RIGHT = 19;

    private FeedHandler feedHandler;

    private Activity context;

    private LayoutInflater layoutInflater;

    /**
     * Ordered posts backing every row; post i owns list positions 5*i to 5*i+4, so inserting or
     * removing a post shifts all rows after it.
     */
    private List<FeedItem> feedItems;

    /**
     * Resource id to post index kept alongside feedItems; addFeedItem checks it to reject
     * duplicates, so every add, remove or replace must update both structures together.
     */
    private Map<String, FeedItem> feedItemsMap = null;

    private ConvoLinkMethod convoLinkMethod;

    private UserManager userManager;

    /**
     * Assigned R.id.feed_item_resource_id_key in the constructor.
     */
    private int resourceIdKey = -1;

    private int VIEW_HOLDER_TAG = R.id.view_holder_tag;

    /**
     * One minute between runs of the display-time refresh, the delay the runnable uses when it
     * re-posts itself.
     */
    private int FEED_ITEM_DISPLAY_TIME_UPDATE_INTERVAL_IN_MS = 60000;

    /**
     * Self-rescheduling tick created in the constructor; it stops re-posting itself when the
     * application is no longer in a valid state.
     */
    private Runnable feedItemsDisplayTimeUpdateRunnable;

    /**
     * Bound to the main looper, so each tick, and the AsyncTask it starts, begins on the UI
     * thread.
     */
    private Handler feedItemsDispayTimeUpdateHandler;

    private DisplayTimeUpdaterTask timeUpdaterTask;

    /**
     * Receives every resolved tap (opening a post, a file, comments, replies, likes) together with
     * the geometry this adapter computes.
     */
    private FeedItemOptionActionListener optionActionListener;

    /**
     * Target for the poll callbacks relayed by onCastVote, onVoteUpdated, onShowTopVoters,
     * onVoteDeleted and onOpenGallery.
     */
    private OnClickSelectOption onClickSelectOption;
    /**
     * Set by extractInfoFromFilter only when the feed filter is a single "from" filter, otherwise
     * null; header and comment rows copy it when they are inflated, so views inflated earlier keep
     * the old value.
     */
    private String fromUserId;

    protected GoogleMap mGoogleMap;

    /**
     * Row type constants; the first five equal position % FEED_SUB_ITEMS_COUNT, and
     * TYPE_FEED_NO_RESULT is used only for the single empty-state row.
     */
    private static final int TYPE_FEED_HEADER = 0;
    private static final int TYPE_FEED_CONTENT = 1;
    private static final int TYPE_FEED_IMAGES = 2;
    private static final int TYPE_FEED_ACTIONS = 3;
    private static final int TYPE_FEED_COMMENT = 4;
    private static final int TYPE_FEED_NO_RESULT = 5;
    private static final int TYPE_FEED_POLL_IMAGE = 6;
    private static final int TYPE_FEED_POLL_TEXT = 7;
    private static final int TYPE_MAX_COUNT = 6;

    /**
     * Rows per post; for example list position 12 maps to post 12/5 = 2 and row type 12%5 = 2, the
     * image carousel.
     */
    private static final int FEED_SUB_ITEMS_COUNT = 5;

    /**
     * Link handler given to comment rows: reply and thread links are turned into taps on the post
     * row here, while the other link kinds go to convoLinkMethod.
     */
    private ConvoLinkMethod convoLinkMethodInternal;

    /**
     * Turns an action inside a comment binder into a COMMENT tap on the binder's parent row.
     */
    private CommentBinderCustom.CommentActionListener commentActionListener;

    /**
     * Handles the snippet tooltip buttons and taps on the carousel area, forwarding plain carousel
     * taps to optionClickListenerInternal.
     */
    private View.OnClickListener carouselClickListenerInternal;

    /**
     * Central tap handler shared by row views, action buttons, carousel pages and link handlers;
     * it decides what to do from the view's tags.
     */
    private View.OnClickListener optionClickListenerInternal;

    /**
     * Cached empty-state view created lazily by getNoResultView.
     */
    private View noResultView = null;

    boolean isDetailViewOpened = false;

    /**
     * Refreshed from feedHandler by updateCanLoadMoreItems; while it is true an empty list is not
     * treated as "no feed", so the empty-state row stays hidden.
     */
    private boolean canLoadMoreItems = true;

    /**
     * Time of the last accepted tap, shared by optionClickListenerInternal and onClickFeedItem, so
     * a tap on either path blocks the other for one second.
     */
    private long lastClickActionTime = 0;

    private boolean tooltipShown = false;

    /**
     * Reused by getImageDataFromView to receive the drawee's actual image bounds, which avoids
     * allocating on every tap; it is touched only from UI-thread callbacks.
     */
    private RectF tempRectF = new RectF();

    /**
     * 2 dp in pixels, applied as right padding to both title views on their first styling.
     */
    private int titlePaddingRight;

    private static final int COMMENT_MAX_LINES = 4;

    /**
     * Set true once the carousel shows the image snippet tooltip; the comment row then suppresses
     * its own snippet tooltip so only one shows.
     */
    private boolean isImageSnippetTooltipShown = false;

    /**
     * Set together with isReelShowing by setReelData; either flag being true suppresses the
     * comment snippet tooltip.
     */
    private boolean isReelHandlingInProcess = false;

    private boolean isReelShowing = false;

    /**
     * Row positions whose map became ready in onMapReady; populateContentView checks them to keep
     * a map visible on rebind.
     */
    List<Integer> mapindexes = new ArrayList<>();

    /**
     * Address text and its " - at " joiner. Header binding resets and fills them, and
     * populateHeaderView then reads them, so they must be set before that call.
     */
    public String AddressStr = "";
    public String atStr = "";

    /**
     * Pixel sizes derived from dp in the constructor; MAX_FILE_WIDTH is the fallback element width
     * in moveToImage for files without a width.
     */
    private final int MAX_FILE_HEIGHT;
    private final int MAX_FILE_WIDTH;
    private final int MIN_FILE_HEIGHT;
    private final int MIN_FILE_WIDTH;
    private final int crouslaLastElementMarginRight;
    /**
     * Post whose file was last opened in the gallery; the PositionRectProvider handed to the
     * gallery reads it back through getClickedFeedItem.
     */
    private FeedItem clickedFeedItem;

    /**
     * File index of the last gallery tap; getView also compares it with the pager's current page
     * to decide whether to resync the carousel.
     */
    private int clickedFileIndex;

    /**
     * Applied to the empty-state message view now if it exists, otherwise when that row is
     * inflated.
     */
    private boolean hideNoSearchMsg = false;

    /**
     * Read when the empty-state row is inflated to choose the search-specific message.
     */
    private boolean isFromSearch = false;

    /**
     * Called by the gallery through moveToFile when it moves to another file of clickedFeedItem.
     * It finds the file by id, updates the post's display properties so the carousel rebinds on
     * that file, and returns the rect used for the closing animation. It returns null when nothing
     * was clicked or the id is not found.
     */
    public int[] moveToImage(String fileid) {
        if (this.clickedFeedItem != null) {
            FeedItem item = this.clickedFeedItem;
            List<FeedItemFile> itemFiles = item.getData().getFiles();
            int itemCount = itemFiles.size();
            int clickedIndex = -1;
            // Linear scan that keeps the first file whose id matches.
            for (int i = 0; i < itemCount; i++) {
                String fileId = itemFiles.get(i).getId();
                if (fileId.equals(fileid)) {
                    clickedIndex = i;
                    break;
                }
            }
            if(clickedIndex != -1) {
                int[] rect = new int[4];
                ArrayList<Integer> containerWidths = item.getDisplayProperties().getContainerWidths();
                int width = 0;
                // Splits the index into a group of four: col is its place in the group and row is
                // the group's first index, so index 6 gives col 2 and row 4.
                int col = clickedIndex % 4;
                int row = clickedIndex - col;
                int imageMargin = (int) UnitConversionUtils.dipToPixels(context, 7);
                // A file with a known width uses its computed container width, and one with width
                // 0 falls back to MAX_FILE_WIDTH; both add a 7 dp margin, giving the scroll
                // position stored below.
                if (itemFiles.get(clickedIndex) != null && itemFiles.get(clickedIndex).getWidth() != 0) {
                    width += containerWidths.get(clickedIndex) + imageMargin;
                } else {
                    width += MAX_FILE_WIDTH + imageMargin;
                }

                item.displayProperties.setCurrentSegmentStart(row);
                item.displayProperties.setStartingImageIndex(clickedIndex);
                item.displayProperties.setHorizontalScrollViewPosition(width);
                item.displayProperties.setCurrentImageView(col);

                // The segment runs five files from the group start, clamped to the file count; for
                // example row 4 with 7 files gives end 7, and with 20 files gives end 9.
                int nextRowStart = row + FEED_SUB_ITEMS_COUNT;
                int nextRowEnd = (nextRowStart < itemCount) ? nextRowStart : itemCount;
                item.displayProperties.setCurrentSegmentEnd(nextRowEnd);


                // Scales the file's pixel height by container width over file width; a 1200x800
                // file in a 600 px container gives ratio 0.5 and height 400.
                float ratio = ((float)containerWidths.get(clickedIndex) / (float) itemFiles.get(clickedIndex).getWidth());
                int height = (int) (itemFiles.get(clickedIndex).getHeight() * ratio);
                FeedItem.DisplayProperties itemProperties = item.getDisplayProperties();
                int[] imageData = itemProperties.getImageData();
                // The placeholder rect is written only when no rect was captured before; -1,-1
                // marks an unknown screen position, and a rect captured by an earlier tap is
                // returned unchanged.
                if(imageData == null) {
                    rect[0] = -1;
                    rect[1] = -1;
                    rect[2] = containerWidths.get(clickedIndex);
                    rect[3] = height;
                    itemProperties.setImageData(rect);
                }

                // Triggers a rebind so the image row picks up the new starting index and segment.
                notifyDataSetChanged();
                return itemProperties.getImageData();
            }
        }
        return null;
    }

    /**
     * Also recomputes fromUserId from the handler's filter, so it should be called before header
     * and comment rows are inflated, since they capture fromUserId at that time.
     */
    public void setFeedHandler(FeedHandler feedHandler) {
        this.feedHandler = feedHandler;
        extractInfoFromFilter(feedHandler);
    }

    /**
     * Clears fromUserId first, then sets it only when the filter list has exactly one entry of
     * type "from"; two filters, or a single filter of another type, leave it null. Entries are
     * cast to SearchFilterData and the value to String.
     */
    private void extractInfoFromFilter(FeedHandler feedHandler) {
        fromUserId = null;
        if (feedHandler != null && feedHandler.getFilter() != null && feedHandler.getFilter().getFilter() != null) {
            List<?> filter = feedHandler.getFilter().getFilter();
            if (filter.size() == 1) {
                SearchFilterData searchFilterData = (SearchFilterData) filter.get(0);
                if ("from".equals(searchFilterData.getType())) {
                    fromUserId = (String) searchFilterData.getValue();
                }
            }
        }
    }

    /**
     * Builds the internal listeners that translate taps into FeedItemActionOption calls, creates
     * the display-time timer and starts it at once, and converts the dp size limits to pixels.
     * savedInstanceState is kept for MapView.onCreate in populateContentView.
     */
    public FeedAdapter(Activity context, FeedItemOptionActionListener optionActionListener, Bundle savedInstanceState, OnClickSelectOption onClickSelectOption) {
        titlePaddingRight = (int)UnitConversionUtils.dipToPixels(context, 2);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onClickSelectOption = onClickSelectOption;
        feedItemsMap = new HashMap<String, FeedItem>();
        feedItems = new ArrayList<FeedItem>();
        this.context = context;
        this.savedInstanceState = savedInstanceState;
        noResultMessage = "";
        resourceIdKey = R.id.feed_item_resource_id_key;
        this.optionActionListener = optionActionListener;
        // Link listener for comment text; reply and thread links are routed through the shared tap
        // handler so they carry the post's geometry.
        convoLinkMethodInternal = new ConvoLinkMethod(context, new ConvoLinkMovementMethodListener() {
            // Forwards to the externally set convoLinkMethod; when none has been set the link tap
            // is dropped.
            private void passLink(TextView textView, String clickedText) {
                if (convoLinkMethod != null) {
                    convoLinkMethod.handleLink(textView, clickedText);
                }
            }

            @Override
            public void handleIsWelrelorLink(TextView textView, String clickedText) {
                passLink(textView, clickedText);
            }

            @Override
            public void handleIsReplyLink(TextView textView, String clickedText) {
                // Parses the reply link to get the conversation id and the user being replied to.
                ConversationRenderUtils.ConversationReplyLinkData conversationReplyLinkData = ConversationRenderUtils.getConversationReplyLinkDataFromConversationLink(clickedText);
                // Climbs five parents from the link's TextView to the list row view that holds the
                // position tags; this depends on the nesting of the comment row layout.
                View feedItemContainer = (View) textView.getParent().getParent().getParent().getParent().getParent();
                // The row is tagged REPLY only for this call: the handler reads the tags before it
                // returns, and the tag is then reset to FEED so a later plain tap on the row opens
                // the post.
                feedItemContainer.setTag(R.id.position_feed, FeedItemActionOption.REPLY);
                feedItemContainer.setTag(R.id.positionConvesationId, conversationReplyLinkData.conversationID);
                feedItemContainer.setTag(R.id.reply_to_user, conversationReplyLinkData.replyTo);

                optionClickListenerInternal.onClick(feedItemContainer);
                feedItemContainer.setTag(R.id.position_feed, FeedItemActionOption.FEED);
            }

            // Reply-email links are deliberately ignored here.
            @Override
            public void handleIsReplyEmailLink(TextView textView, String clickedText) {
            }

            @Override
            public void handleIsLikeLink(TextView textView, String clickedText) {
                passLink(textView, clickedText);
            }

            @Override
            public void handleIsCountLink(TextView textView, String clickedText) {
                passLink(textView, clickedText);
            }

            @Override
            public void handleIsThreadLink(TextView textView, String clickedText, boolean isThreadLink) {
                // The parsed link data is not kept; only the tap's position matters. Thread links
                // sit four parents below the row, one level less than reply links.
                ConversationRenderUtils.getConversationLinkDataFromConversationLink(clickedText);
                View feedItemContainer = (View) textView.getParent().getParent().getParent().getParent();
                feedItemContainer.setTag(R.id.position_feed, FeedItemActionOption.COMMENT);

                optionClickListenerInternal.onClick(feedItemContainer);
                feedItemContainer.setTag(R.id.position_feed, FeedItemActionOption.FEED);
            }

        });

        // Every action from a comment binder opens that comment thread: the binder's parent is
        // tagged with the thread id, COMMENT and no reply-to user, passed to the shared handler,
        // then reset to FEED. The action and convo arguments are not read.
        commentActionListener = new CommentBinderCustom.CommentActionListener() {
            @Override
            public void onAction(CommentBinderCustom commentBindCustom, String clickedText, String thread_id, CommentBinderCustom.CommentActionListener.Action action, Conversation convo) {
                View feedOptionsContainer = (View) commentBindCustom.getParent();
                feedOptionsContainer.setTag(R.id.positionConvesationId, thread_id);
                feedOptionsContainer.setTag(R.id.position_feed, FeedItemActionOption.COMMENT);
                feedOptionsContainer.setTag(R.id.reply_to_user, null);
                optionClickListenerInternal.onClick(feedOptionsContainer);
                feedOptionsContainer.setTag(R.id.position_feed, FeedItemActionOption.FEED);
            }
        };

        // Three cases, chosen by the clicked view's id.
        carouselClickListenerInternal = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cross button: logs the event, records the tooltip as dismissed and hides the
                // tooltip container, which is the button's parent.
                if (v.getId() == R.id.snippet_tooltip_cross_btn) {
                    MixPanelEventSender.sendSnippetTooltipEvent("Cancel Annotation Tooltip");
                    SnippetTooltipHandler.dismissedImageSnippetTooltip(context, false);
                    ((RelativeLayout) v.getParent()).setVisibility(View.GONE);

                } else if (v.getId() == R.id.snippet_tooltip_take_it_btn) {
                    MixPanelEventSender.sendSnippetTooltipEvent("Tap On Annotation Tooltip");
                    SnippetTooltipHandler.dismissedImageSnippetTooltip(context, false);
                    View snippetTooltipView = (View)v.getParent().getParent();
                    int position = (int) snippetTooltipView.getTag(R.id.position);
                    FeedItem feedItem = feedItems.get(position);
                    List<FeedItemFile> files = feedItem.getData().getFiles();
                    for (FeedItemFile file : files) {
                        if (file.isImage()) {
                            optionActionListener.onClickAction(feedItem, file, null, null, null);
                            break;
                        }
                    }
                    snippetTooltipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            snippetTooltipView.setVisibility(View.GONE);
                        }
                    },300);

                }else {
                    // Any other carousel tap climbs two parents to the list row view and is
                    // handled as a tap on that row.
                    View feedOptionsContainer = (View) v.getParent().getParent();
                    optionClickListenerInternal.onClick(feedOptionsContainer);
                }
            }
        };


        // Resolves the post from the view's position tag and the action from its position_feed
        // tag; a missing or out-of-range position does nothing. File taps open the gallery, and
        // the other actions compute the post's screen top and pass the section heights to the
        // listener.
        optionClickListenerInternal = new View.OnClickListener() {
            @Override
            public void onClick(View thisView) {
                long currentTimestamp = System.currentTimeMillis();
                // ignore repeated clicks within a second
                if (currentTimestamp - lastClickActionTime < 1000) {
                    return;
                }

                lastClickActionTime = currentTimestamp;

                FeedItemActionOption action = (FeedItemActionOption) thisView.getTag(R.id.position_feed);
                FeedItem feedItem = null;
                if (thisView.getTag(R.id.position) != null) {
                    int position = (int) thisView.getTag(R.id.position);
                    if (position < feedItems.size()) {
                        feedItem = feedItems.get(position);
                    }
                }

                if (feedItem != null) {
                    final FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();
                    // Views tagged with position2 carry a file index. When it differs from the
                    // stored starting image, the index is updated and the list refreshed after 250
                    // ms, so the carousel rebinds on the tapped file.
                    if (thisView.getTag(R.id.position2) != null) {
                        final int fileIndex = (int) thisView.getTag(R.id.position2);

                        if (displayProperties.getStartingImageIndex() != fileIndex) {
                            thisView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    displayProperties.setStartingImageIndex(fileIndex);
                                    notifyDataSetChanged();
                                }
                            },250);
                        }

                    }

                    // One-slot holder for the location array, so the later Callback can replace
                    // the inner array while the outer reference stays effectively final.
                    final int screenLocation[][] = {{0, 0}};
                    int orientation = context.getResources().getConfiguration().orientation;
                    // File tap: records the file index (0 when untagged), captures the image's
                    // screen rect for the gallery transition, and remembers the post as
                    // clickedFeedItem. The gallery is opened only when the index is within the
                    // file list.
                    if (action.equals(FeedItemActionOption.FILE)) {
                        Object positionTag = thisView.getTag(R.id.position2);
                        clickedFileIndex = positionTag != null ? (int) positionTag : 0;
                        FeedItem.DisplayProperties itemProperties = feedItem.getDisplayProperties();
                        getImageDataFromView(itemProperties,thisView);
                        int[] imageData = itemProperties.getImageData();
                        clickedFeedItem = feedItem;
                        clickedFeedItem.getDisplayProperties().setImageData(imageData);
                        List<FeedItemFile> files = feedItem.getData().getFiles();
                        if (clickedFileIndex < files.size()) {
                            FeedItem feedItemFinal = feedItem;
                            optionActionListener.onClickAction(feedItem, files.get(clickedFileIndex),
                                    thisView, imageData, new GalleryFragment.PositionRectProvider() {
                                        @Override
                                        public int[] getClosingRect() {
                                            return feedItemFinal.getDisplayProperties().getImageData();
                                        }

                                        @Override
                                        public int[] moveToFile(String fileId) {
                                            return FeedAdapter.this.moveToImage(fileId);
                                        }

                                        @Override
                                        public FeedItem getClickedFeedItem() {
                                            return clickedFeedItem;
                                        }

                                    });
                        }

                    } else {
                        // Restarts the display-time timer if it had stopped; it does nothing when
                        // the timer is already running.
                        startFeedItemsDisplayTimeUpdater();

                        if (action.equals(FeedItemActionOption.FEED)) {
                            // The section tag set in getView tells which row was tapped. The
                            // post's header top is found by subtracting the heights of the rows
                            // above it: a tap on the actions row at y=900 with carousel 300,
                            // content 200 and header 80 gives 900-300-200-80 = 320.
                            int feedSection = (int) thisView.getTag(R.id.position_feed_section);
                            String convoId = "";
                            boolean isConversation = false;
                            switch (feedSection) {
                                case TYPE_FEED_HEADER:
                                    screenLocation[0] = new int[2];
                                    thisView.getLocationOnScreen(screenLocation[0]);
                                    feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1]);
                                    break;
                                case TYPE_FEED_CONTENT:
                                    screenLocation[0] = new int[2];
                                    thisView.getLocationOnScreen(screenLocation[0]);
                                    feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1] - feedItem.getDisplayProperties().getFeedItemHeaderHeight());
                                    break;
                                case TYPE_FEED_IMAGES:
                                    screenLocation[0] = new int[2];
                                    thisView.getLocationOnScreen(screenLocation[0]);
                                    feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1] - feedItem.getDisplayProperties().getFeedItemContentHeight() - feedItem.getDisplayProperties().getFeedItemHeaderHeight());
                                    break;
                                case TYPE_FEED_ACTIONS:
                                    screenLocation[0] = new int[2];
                                    thisView.getLocationOnScreen(screenLocation[0]);
                                    feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1] - feedItem.getDisplayProperties().getFeedItemImageCrousalHeight() - feedItem.getDisplayProperties().getFeedItemContentHeight() - feedItem.getDisplayProperties().getFeedItemHeaderHeight());
                                    break;
                                // Comment row: the tapped row's own top is used, the post is
                                // opened as a conversation, and the conversation id comes from the
                                // positionConvesationId tag (empty string when absent).
                                case TYPE_FEED_COMMENT:
                                    isConversation = true;
                                    screenLocation[0] = new int[2];
                                    thisView.getLocationOnScreen(screenLocation[0]);
                                    feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1]);
                                    convoId = thisView.getTag(R.id.positionConvesationId) != null ? thisView.getTag(R.id.positionConvesationId).toString() : "";
                                    break;
                            }
                            // The top passed on is read back from the display properties, so for a
                            // section not listed above the previously stored header top is used
                            // with x 0.
                            screenLocation[0][1] = displayProperties.getFeedItemHeaderTop();
                            optionActionListener.onClickAction(feedItem, false, convoId, null, action, orientation, 0, screenLocation[0][0], screenLocation[0][1], thisView.getWidth(), (displayProperties.getFeedItemContentHeight() + displayProperties.getFeedItemHeaderHeight()), displayProperties.getFeedItemCommentsHeight(), isConversation, displayProperties.getFeedItemCommentStripHeight(), displayProperties.getFeedItemImageCrousalHeight(),false);

                        } else if (action.equals(FeedItemActionOption.COMMENTS)) {
                            // Comments button: the top is the button's container (two parents up)
                            // plus the comment strip height; the height passed is the sum of all
                            // five sections and the post opens as a conversation.
                            screenLocation[0] = new int[2];
                            View feedOptionsContainer = (View) thisView.getParent().getParent();
                            feedOptionsContainer.getLocationOnScreen(screenLocation[0]);
                            feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1] + displayProperties.getFeedItemCommentStripHeight());
                            optionActionListener.onClickAction(feedItem, false, null, null, action, orientation, 0, screenLocation[0][0], screenLocation[0][1] + displayProperties.getFeedItemCommentStripHeight(), thisView.getWidth(), displayProperties.getFeedItemImageCrousalHeight() + displayProperties.getFeedItemCommentStripHeight() + displayProperties.getFeedItemContentHeight() + displayProperties.getFeedItemHeaderHeight() + displayProperties.getFeedItemCommentsHeight(), displayProperties.getFeedItemCommentsHeight(), true, displayProperties.getFeedItemCommentStripHeight(), displayProperties.getFeedItemImageCrousalHeight(),false);
                        } else if (action.equals(FeedItemActionOption.REPLY) || action.equals(FeedItemActionOption.COMMENT)) {
                            screenLocation[0] = new int[2];
                            thisView.getLocationOnScreen(screenLocation[0]);
                            feedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1]);
                            String clickedConvoId = thisView.getTag(R.id.positionConvesationId) != null ? (String) thisView.getTag(R.id.positionConvesationId) : null;
                            boolean isReply = action.equals(FeedItemActionOption.REPLY);
                            String replyToUser = isReply ? (String) thisView.getTag(R.id.reply_to_user) : null;
                            optionActionListener.onClickAction(feedItem, isReply, clickedConvoId, replyToUser, FeedItemActionOption.FEED, orientation, 0, screenLocation[0][0], screenLocation[0][1], thisView.getWidth(), (displayProperties.getFeedItemContentHeight() + displayProperties.getFeedItemHeaderHeight()), displayProperties.getFeedItemCommentsHeight(), false, displayProperties.getFeedItemCommentStripHeight(), displayProperties.getFeedItemImageCrousalHeight(),false);

                        } else if (action.equals(FeedItemActionOption.POST_COMMENT)) {
                            // Post-comment: climbs five parents to the actions row and subtracts
                            // the carousel, content and header heights to get the post top; the
                            // comments height is passed as 0.
                            screenLocation[0] = new int[2];
                            View feedOptionsContainer = (View) thisView.getParent().getParent().getParent().getParent().getParent();
                            feedOptionsContainer.getLocationOnScreen(screenLocation[0]);
                            int feedItemTop = screenLocation[0][1] - feedItem.getDisplayProperties().getFeedItemImageCrousalHeight() - feedItem.getDisplayProperties().getFeedItemContentHeight() - feedItem.getDisplayProperties().getFeedItemHeaderHeight();
                            feedItem.displayProperties.setFeedItemHeaderTop(feedItemTop);
                            optionActionListener.onClickAction(feedItem, true, null, null, action, orientation, 0, screenLocation[0][0], feedItemTop, thisView.getWidth(), feedItem.getDisplayProperties().getFeedItemContentHeight() + feedItem.getDisplayProperties().getFeedItemHeaderHeight(), 0, false, feedItem.getDisplayProperties().getFeedItemCommentStripHeight(), feedItem.getDisplayProperties().getFeedItemImageCrousalHeight(),false);

                        } else {
                            FeedItem finalFeedItem = feedItem;
                            optionActionListener.onClickAction(feedItem, action, new Callback() {
                                @Override
                                public void call(Object object, int operationType) {
                                    screenLocation[0] = new int[2];
                                    thisView.getLocationOnScreen(screenLocation[0]);
                                    finalFeedItem.displayProperties.setFeedItemHeaderTop(screenLocation[0][1]);
                                    screenLocation[0][1] = displayProperties.getFeedItemHeaderTop();
                                    optionActionListener.onClickAction(finalFeedItem, false, "", null, action, orientation, 0, screenLocation[0][0], screenLocation[0][1], thisView.getWidth(), (displayProperties.getFeedItemContentHeight() + displayProperties.getFeedItemHeaderHeight()), displayProperties.getFeedItemCommentsHeight(), false, displayProperties.getFeedItemCommentStripHeight(), displayProperties.getFeedItemImageCrousalHeight(),true);

                                }
                            });
                        }
                    }
                }
            }
        };

        // Runs on the main looper, so each tick and the notifyDataSetChanged it eventually
        // triggers happen on the UI thread.
        feedItemsDispayTimeUpdateHandler = new Handler(Looper.getMainLooper());

        // Each tick starts a refresh and re-posts itself one minute later. When the application is
        // not in a valid state it clears timeUpdaterRunning instead, so
        // startFeedItemsDisplayTimeUpdater can start it again later.
        feedItemsDisplayTimeUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if (ConvoMain.isApplicationInValidState()) {
                    updateFeedItemsDisplayTime();
                    feedItemsDispayTimeUpdateHandler.postDelayed(this, FEED_ITEM_DISPLAY_TIME_UPDATE_INTERVAL_IN_MS);
                } else {
                    timeUpdaterRunning = false;
                }
            }
        };

        // Field initializers run before the constructor body, so timeUpdaterRunning is already
        // false here even though it is declared further down. The first tick runs synchronously
        // and does nothing because feedItems is still empty.
        startFeedItemsDisplayTimeUpdater();
        MAX_FILE_HEIGHT = (int) UnitConversionUtils.dipToPixels(context, 190);
        MAX_FILE_WIDTH = (int) UnitConversionUtils.dipToPixels(context, 284);
        MIN_FILE_HEIGHT = (int) UnitConversionUtils.dipToPixels(context, 180);
        MIN_FILE_WIDTH = (int) UnitConversionUtils.dipToPixels(context, 170);
        crouslaLastElementMarginRight = (int) UnitConversionUtils.dipToPixels(context, CAROUSEL_LAST_ELEMENT_MARGIN_RIGHT);
    }

    /**
     * Fetched lazily and fetched again when the cached manager reports itself destroyed, for
     * example after destroy() sets it to null.
     */
    private UserManager getUserManager() {
        if (userManager == null || userManager.isDestroyed()) {
            userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
        }

        return userManager;
    }

    /**
     * Empties the list and the map together so they stay consistent; clearMemCache is not read,
     * and the user manager is fetched again on next use.
     */
    public void destroy(boolean clearMemCache) {
        feedItemsMap.clear();
        feedItems.clear();
        userManager = null;
    }

    /**
     * Synchronous fallback used when a post has no cached addressee text yet; the result is cached
     * on the post's display properties.
     */
    private String updateAddresseesDisplayTextForFeedItem(FeedItem feedItem) {
        String addresseesDisplayText = UIUtils.getFeedItemAddresseesDisplayText(context, feedItem.getSharingInfo(), 1);
        feedItem.getDisplayProperties().setAddresseesDisplayText(addresseesDisplayText);

        return addresseesDisplayText;
    }

    /**
     * Recomputes addressee text and the latest comment's span off the UI thread, keyed by resource
     * id, and applies them to the posts still in the list.
     */
    private class AddresseesDisplayTextUpdaterTask extends AsyncTask<FeedItem, Integer, Map<String, Object[]>> {

        @Override
        protected Map<String, Object[]> doInBackground(FeedItem... params) {
            // Returns null when the application is not valid, so onPostExecute does nothing; a
            // missing factory or user manager yields an empty map, and then no refresh happens.
            if (ConvoMain.isApplicationInValidState()) {
                Map<String, Object[]> addresseesAndCommentTextMap = new HashMap<String, Object[]>();
                ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
                if (convoInstanceFactory != null) {
                    UserManager userManager = convoInstanceFactory.getUserManager(false);
                    if (userManager != null) {
                        for (int i = 0; i < params.length; i++) {
                            FeedItem feedItem = params[i];
                            // Slot 0 holds the addressee text; slot 1 holds the formatted comment
                            // span, or stays null when the post has no latest comment.
                            Object[] postProcessedData = new Object[2];
                            postProcessedData[0] = UIUtils.getFeedItemAddresseesDisplayText(context, feedItem.getSharingInfo(), 1);

                            Conversation conversation = feedItem.getLatestComment();
                            if (conversation != null) {
                                // The comment author is looked up in the user manager first, then
                                // in the post's own user list.
                                User fromUser = userManager.getUserFromId(conversation.getFromUser());
                                if (fromUser == null) {
                                    fromUser = feedItem.getUserFromId(conversation.getFromUser());
                                }
                                postProcessedData[1] = ConversationRenderUtils.formatForRendering(context, conversation, fromUser, feedItem.canComment(true), true, true, feedItem.getIntegration_can_reply());
                            }

                            addresseesAndCommentTextMap.put(feedItem.getResourceId(), postProcessedData);
                        }
                    }
                }

                return addresseesAndCommentTextMap;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object[]> result) {
            if (result == null) {
                return;
            }
            if (result.size() > 0) {
                // Walks the current list, which may differ from the array the task started with;
                // matching by resource id skips posts removed in the meantime. Edited-by text and
                // the dirty flags are refreshed for every post in the list, matched or not.
                for (FeedItem feedItem : feedItems) {
                    if (result.containsKey(feedItem.getResourceId())) {
                        Object[] postProcessedData = result.get(feedItem.getResourceId());
                        feedItem.getDisplayProperties().setAddresseesDisplayText((String) postProcessedData[0]);
                        if (feedItem.getLatestComment() != null && postProcessedData[1] != null) {
                            feedItem.getLatestComment().setCommentUserNameTimeSpan((Spannable) postProcessedData[1]);
                        }
                    }

                    updateEditedByInfo(feedItem);
                    feedItem.isCommentsUpdated = true;
                    feedItem.isHeaderUpdated = true;
                }

                // Refresh only when the map has entries; the dirty flags make the header and
                // comment rows rebind.
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Login restarts the minute timer and logout stops it; both go through the running-flag guards
     * below.
     */
    public void loggedIn() {
        startFeedItemsDisplayTimeUpdater();
    }

    public void loggedOut() {
        stopFeedItemsDisplayTimeUpdater();
    }

    /**
     * The guard keeps a second start from launching a parallel chain of ticks; the first tick runs
     * synchronously rather than after a delay.
     */
    public void startFeedItemsDisplayTimeUpdater() {
        if (!timeUpdaterRunning) {
            timeUpdaterRunning = true;
            feedItemsDisplayTimeUpdateRunnable.run();
        }
    }

    private boolean timeUpdaterRunning = false;

    /**
     * Clears the flag and removes the pending tick, so the chain ends until the next start.
     */
    public void stopFeedItemsDisplayTimeUpdater() {
        if (timeUpdaterRunning) {
            timeUpdaterRunning = false;

            feedItemsDispayTimeUpdateHandler.removeCallbacks(feedItemsDisplayTimeUpdateRunnable);
        }
    }

    /**
     * Passes an array snapshot so the background thread never iterates the live list; an empty
     * list starts no task.
     */
    private void updateFeedItemsDisplayTime() {
        if (feedItems.size() > 0) {
            DisplayTimeUpdaterTask updateTask = new DisplayTimeUpdaterTask();
            updateTask.execute(feedItems.toArray(new FeedItem[feedItems.size()]));
        }
    }

    /**
     * Same structure as the addressee task, but slot 0 holds the relative post timestamp computed
     * from the post's updated time.
     */
    private class DisplayTimeUpdaterTask extends AsyncTask<FeedItem, Integer, Map<String, Object[]>> {

        @Override
        protected Map<String, Object[]> doInBackground(FeedItem... params) {
            if (ConvoMain.isApplicationInValidState()) {
                Map<String, Object[]> timeStampAndCommentTextMap = new HashMap<String, Object[]>();
                ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
                if (convoInstanceFactory != null) {
                    UserManager userManager = convoInstanceFactory.getUserManager(false);
                    if (userManager != null) {
                        for (int i = 0; i < params.length; i++) {
                            FeedItem feedItem = params[i];
                            Object[] postProcessedData = new Object[2];
                            postProcessedData[0] = TimeUtils.getTimeStampForPost(feedItem.getDisplayProperties().getPostUpdatedTimestampLong());
                            Conversation conversation = feedItem.getLatestComment();
                            if (conversation != null) {
                                User fromUser = userManager.getUserFromId(conversation.getFromUser());
                                if (fromUser == null) {
                                    fromUser = feedItem.getUserFromId(conversation.getFromUser());
                                }

                                postProcessedData[1] = ConversationRenderUtils.formatForRendering(context, conversation, fromUser, feedItem.canComment(true), true, true, feedItem.getIntegration_can_reply());
                            }

                            timeStampAndCommentTextMap.put(feedItem.getResourceId(), postProcessedData);
                        }
                    }
                }

                return timeStampAndCommentTextMap;

            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Map<String, Object[]> result) {
            if (result == null) {
                return;
            }
            if (result.size() > 0) {
                for (FeedItem feedItem : feedItems) {
                    if (result.containsKey(feedItem.getResourceId())) {
                        Object[] postProcessedData = result.get(feedItem.getResourceId());
                        // The new timestamp is stored before updateEditedByInfo runs, because the
                        // edited-by text embeds it.
                        feedItem.getDisplayProperties().setPostUpdatedDisplayTimestamp((String) postProcessedData[0]);
                        if (feedItem.getLatestComment() != null && postProcessedData[1] != null) {
                            feedItem.getLatestComment().setCommentUserNameTimeSpan((Spannable) postProcessedData[1]);
                        }

                        // The editor-is-owner flag and the edited-by text are recomputed only for
                        // posts that have an updater id.
                        if (feedItem.getUpdatedBy() != null) {
                            feedItem.getDisplayProperties().setIsEditorOwner(feedItem.getUpdatedBy().equals(feedItem.getCreatedBy()));
                            updateEditedByInfo(feedItem);
                        }
                        feedItem.isCommentsUpdated = true;
                        feedItem.isHeaderUpdated = true;
                    }
                }

                notifyDataSetChanged();
            }
        }

    }

    public void setConvoLinkMethod(ConvoLinkMethod convoLinkMethod) {
        this.convoLinkMethod = convoLinkMethod;
    }

    private String noResultMessage;

    /**
     * True only when the filter targets exactly one user who is known locally and is invited or
     * imported; getCount then returns zero rows instead of the empty-state row. A user the manager
     * cannot find gives false.
     */
    public boolean isInvitedOrImportedUserFilter() {
        if (feedHandler != null && feedHandler.getFilter() != null) {
            String userId = feedHandler.getFilter().isJustUserFilter();
            if (!TextUtils.isEmpty(userId)) {
                User user = getUserManager().getUserFromId(userId);
                return !(user == null || (!user.isInvitedUser() && !user.isImported()));
            }
        }
        return false;
    }

    /**
     * Five rows per post, so 3 posts give 15. When there is no feed, the single empty-state row is
     * shown unless the invited/imported-user filter applies, and in that case the count is 0
     * because the list is empty.
     */
    @Override
    public int getCount() {
        int count = feedItems.size() * FEED_SUB_ITEMS_COUNT;
        if (hasNoFeed() && !isInvitedOrImportedUserFilter()) {
            return 1;
        }
        return count;
    }

    /**
     * Maps a row to its post; position 7 gives post 1.
     */
    @Override
    public Object getItem(int position) {
        int index = position / FEED_SUB_ITEMS_COUNT;
        return feedItems.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Keeps the empty-state row from being clickable or selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        if (isNoResultViewIndex(position)) {
            return false;
        }
        return true;
    }


    private View getNoResultView() {
        if (noResultView == null) {
            noResultView = layoutInflater.inflate(R.layout.feed_item_not_result, null);
            StylesConfig.applyRegularFont((TextView) noResultView.findViewById(R.id.no_feed_search_result));
        }
        return noResultView;
    }

    /**
     * No feed means an empty list, an active filter and nothing more to load. feedHandler must be
     * set before getCount runs, because its filter is read here.
     */
    private boolean hasNoFeed() {
        if (feedItems.size() == 0 && feedHandler.getFilter() != null && !canLoadMoreItems) {
            return true;
        }
        return false;
    }

    /**
     * The empty-state row can only be position 0 of a one-row list.
     */
    private boolean isNoResultViewIndex(int position) {
        return position == 0 && getCount() == 1 && hasNoFeed();
    }

    /**
     * Kept from the constructor and passed to MapView.onCreate each time a location map is bound.
     */
    Bundle savedInstanceState;

    /**
     * Only asks the user manager for the user; the result is discarded.
     */
    public void showProfileInfo(String userId) {
        getUserManager().getUserFromId(userId);
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }


    /**
     * One holder class for every row type. Only the fields of the inflated row type are set and
     * the rest stay null, which is why the binding code checks fields such as map_layout for null.
     * resourceId records the post last bound into the view.
     */
    private class ViewHolder {

        public View headerView;

        public View contentView;

        public View bottomActionsView;
        private ImageView notification_view;
        View imageCarouselLayout;

        public View filesMatchesCountContainer;

        public TextView filesMatchesCountTV;

        public View snippetTooltip;

        public View snippetTooltipTakeItBtn;

        public View snippetTooltipCrossBtn;
        public TextView takeitBtn;

        public View titleLayoutWithImage;

        public SimpleDraweeView favIcon;

        public TextView titleTv;

        public View titleLayoutWithoutImage;

        public TextView titleTvWithoutImage;

        public SimpleDraweeView thumbnailIv;
        public View descLayout;

        public TextView detailTv;

        public CommentBinderCustom.CommentItemViewHolder commentItemViewHolder;

        SimpleDraweeView feedItemDraweeView;

        public View terminatorView;

        public TextView title;

        public SimpleDraweeView ownerDp;

        public TextView ownerNameTv;

        RewardsBadgeView rewardsBadgeView;

        public TextView addresseesNamesTv;

        public TextView updateInfoTv;

        public View editorDpContainer;

        public SimpleDraweeView editorDp;

        public TextView description;

        public View loadingView;

        private Context mContext;

        public TextView likesBtn;

        public TextView commentsBtn;

        public View[] carouselElement;

        public View editLikeCommentInfo;

        public TextView bullet;

        public TextView tags;

        public LikeCommentStrip likeCommentStrip;

        public RelativeLayout blur_view;

        public ImageView blur_image;
        TextView markReadTv;

        protected GoogleMap mGoogleMap;

        public LatLng location = new LatLng(0, 0);

        MapView mapView;

        RelativeLayout map_layout;

        RelativeLayout poll_layout;

        RecyclerView poll_Text_RV;

        TextView poll_heading;

        TextView poll_end_date_heading;

        TextView poll_end_date_textview;

        public CarousalViewHolder[] carousalViewHolders;

        public VelocityViewPager carouselViewPager;

        public String resourceId;

        public View muteView;

        public View starView;
    }

    /**
     * Caches the sub-views of one carousel element; the element layout is tagged with type
     * "container".
     */
    public static class CarousalViewHolder {
        public CarousalViewHolder() {
        }

        public CarousalViewHolder(View carouselElement) {
            elementLayout = carouselElement.findViewById(R.id.element_layout);
            // Marks the element's outer layout so it can be told apart from its image or file
            // views by the type tag.
            elementLayout.setTag(R.id.type, "container");
            searchMatchesTv = carouselElement.findViewById(R.id.search_matches_tv);
            imageView = carouselElement.findViewById(R.id.carousel_image_feed);
            playOverlay = carouselElement.findViewById(R.id.playOverlay);
            gifView = carouselElement.findViewById(R.id.carousel_gif_feed);
            gifSpinner = carouselElement.findViewById(R.id.feed_spinner);
            fileView = carouselElement.findViewById(R.id.carousel_file_feed);
            fileName = carouselElement.findViewById(R.id.file_name);
            fileFooter = carouselElement.findViewById(R.id.file_footer);
            extTV = carouselElement.findViewById(R.id.extension);

            StylesConfig.applySemiBoldMediumFont(searchMatchesTv);
            StylesConfig.applyRegularMediumFont(fileName);
        }

        public View elementLayout;

        public SimpleDraweeView imageView;

        public SimpleDraweeView gifView;

        public TextView extTV;

        public View gifSpinner;

        public SimpleDraweeView fileView;

        public View playOverlay;

        public TextView fileName;

        public RelativeLayout fileFooter;

        public TextView searchMatchesTv;
    }

    /**
     * Poll callbacks from the poll sub-adapters are relayed unchanged; onClickSelectOption must be
     * non-null for any of them to work.
     */
    @Override
    public void onCastVote(Option option) {

        onClickSelectOption.onCastVote(option);
    }


    @Override
    public void onVoteUpdated(Option option) {
        onClickSelectOption.onVoteUpdated(option);
    }

    @Override
    public void onShowTopVoters(TopVotersRequest topVotersRequest) {
        onClickSelectOption.onShowTopVoters(topVotersRequest);
    }

    @Override
    public void onVoteDeleted(Option option) {
        onClickSelectOption.onVoteDeleted(option);
    }

    @Override
    public void onOpenGallery(FeedItem feedItem) {
        onClickSelectOption.onOpenGallery(feedItem);
    }

    /**
     * Updates the flag and, when the empty-state message already exists, shows or hides it at
     * once.
     */
    public void hideNoSearchMsg(boolean value) {
        hideNoSearchMsg = value;
        if (noResultMessageTV != null) {
            if (hideNoSearchMsg) {
                noResultMessageTV.setVisibility(View.GONE);
            }    // make visible otherwise
            else {
                noResultMessageTV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Must be set before the empty-state row is inflated, since it is read only then.
     */
    public void isFromSearch(boolean value) {
        isFromSearch = value;
    }

// View Type Count tells the Adapter the number of types of Views that
// getView() method will return.

    public int getViewTypeCount() {
        int result = TYPE_MAX_COUNT;

        return result;
    }

    // Returns the ViewType of the View defined at position.
    public int getItemViewType(int position) {
        // For example position 13 gives 13 % 5 = 3, the actions row; the empty-state check comes
        // first so it overrides the modulo.
        int result = -1;
        if (isNoResultViewIndex(position)) {
            result = TYPE_FEED_NO_RESULT;
        } else {
            result = position % FEED_SUB_ITEMS_COUNT;
        }
        return result;
    }

    /**
     * Assigned when the empty-state row is inflated; hideNoSearchMsg uses it to toggle visibility
     * afterwards.
     */
    TextView noResultMessageTV = null;

    /**
     * Takes effect the next time the empty-state row is inflated; an empty message falls back to
     * the no-posts string unless the feed is from search.
     */
    public void setNoResultMessage(String message) {
        this.noResultMessage = message;
    }

    /**
     * Must be called after the handler's loading state changes, because hasNoFeed depends on this
     * cached value.
     */
    public void updateCanLoadMoreItems() {
        canLoadMoreItems = feedHandler.canLoadMoreFeedItems();
    }

    /**
     * Linear search by exact resource id; returns null when no post matches.
     */
    public FeedItem getFeedItem(String resourceID) {
        if (feedItems != null) {
            for (FeedItem item : feedItems) {
                if (item.getResourceId().equals(resourceID)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Inflates and builds the holder only when no view is recycled, then binds data for every row
     * except the empty state. Each row type skips rebinding when the same post is still shown and
     * its dirty flag is clear. Reuse relies on the list supplying recycled views of the same type.
     */
    public View getView(int index, View view, ViewGroup parent) {
        Log.d("feed", "feed render");
        int viewType = getItemViewType(index);
        ViewHolder viewHolder;
        if (view != null) {
            // The empty-state view carries no holder tag, so a recycled empty-state view yields
            // null here; binding is skipped for that type.
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            switch (viewType) {
                case TYPE_FEED_NO_RESULT:
                    view = layoutInflater.inflate(R.layout.feed_item_not_result, parent, false);
                    noResultMessageTV = view.findViewById(R.id.no_feed_search_result);
                    StylesConfig.applyRegularFont(noResultMessageTV);
                    // Search mode always replaces the stored message with the search string;
                    // otherwise an empty stored message becomes the default no-posts string.
                    if (isFromSearch)
                        noResultMessage = context.getString(R.string.feed_no_result_search);
                    if (noResultMessage.equals("") && !isFromSearch) {
                        noResultMessage = context.getString(R.string.no_posts);
                    }
                    noResultMessageTV.setText(noResultMessage);

                    if (hideNoSearchMsg)
                        noResultMessageTV.setVisibility(View.GONE);
                    else
                        noResultMessageTV.setVisibility(View.VISIBLE);
                    break;
                case TYPE_FEED_CONTENT:
                    view = layoutInflater.inflate(R.layout.feed_item_content, parent, false);
                    viewHolder.contentView = view.findViewById(R.id.content_layout);
                    viewHolder.blur_view = view.findViewById(R.id.blur_view);
                    viewHolder.blur_image = view.findViewById(R.id.blur_image);
                    viewHolder.favIcon = view.findViewById(R.id.fav_icon);
                    viewHolder.thumbnailIv = view.findViewById(R.id.thumbnail_iv);
                    viewHolder.titleLayoutWithImage = view.findViewById(R.id.title_layout_with_image);
                    viewHolder.titleLayoutWithoutImage = view.findViewById(R.id.title_layout_without_image);
                    viewHolder.descLayout = view.findViewById(R.id.body_desc_layout);
                    viewHolder.titleTv = view.findViewById(R.id.title_tv);
                    viewHolder.titleTvWithoutImage = view.findViewById(R.id.title_tv_without_image);
                    viewHolder.detailTv = view.findViewById(R.id.detail_tv);
                    viewHolder.mapView = view.findViewById(R.id.map);
                    viewHolder.map_layout = view.findViewById(R.id.map_layout);

                    viewHolder.poll_Text_RV = view.findViewById(R.id.poll_choice_recyclerView);
                    viewHolder.poll_layout = view.findViewById(R.id.poll_layout);
                    viewHolder.poll_heading = view.findViewById(R.id.poll_heading);
                    viewHolder.poll_end_date_textview = view.findViewById(R.id.poll_end_date_textview);
                    viewHolder.poll_end_date_heading = view.findViewById(R.id.poll_end_date_heading);

                    // Content rows start with the map area collapsed to zero height until a
                    // location is bound.
                    viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                    android.view.ViewGroup.LayoutParams params3 = viewHolder.map_layout.getLayoutParams();
                    params3.height = UIUtils.pxToDp(0);
                    viewHolder.map_layout.setLayoutParams(params3);

                    break;
                case TYPE_FEED_IMAGES:
                    view = layoutInflater.inflate(R.layout.feed_item_images_reel, parent, false);
                    viewHolder.snippetTooltip = view.findViewById(R.id.snippet_tooltip_feed);
                    viewHolder.takeitBtn = view.findViewById(R.id.takeitBtn);
                    // Theme colors are applied to the tooltip's button and background at inflation
                    // time.
                    viewHolder.takeitBtn.setTextColor(ThemeUtil.getTextColor(context));
                    viewHolder.snippetTooltip.setBackgroundColor(ThemeUtil.getThemeColor(context));
                    if (viewHolder.snippetTooltip != null) {
                        viewHolder.snippetTooltipCrossBtn = viewHolder.snippetTooltip.findViewById(R.id.snippet_tooltip_cross_btn);
                        viewHolder.snippetTooltipTakeItBtn = viewHolder.snippetTooltip.findViewById(R.id.snippet_tooltip_take_it_btn);
                        viewHolder.snippetTooltipCrossBtn.setOnClickListener(carouselClickListenerInternal);
                        viewHolder.snippetTooltipTakeItBtn.setOnClickListener(carouselClickListenerInternal);
                        ((ImageView) viewHolder.snippetTooltip.findViewById(R.id.crop)).setColorFilter(ThemeUtil.getThemeColor(context));
                    }
                    viewHolder.carouselViewPager = view.findViewById(R.id.carousel_view_pager);
                    viewHolder.carouselViewPager.setPageMargin(context.getResources().getDimensionPixelSize(R.dimen.image_reel_page_margin));
                    viewHolder.carouselViewPager.setOnClickListener(carouselClickListenerInternal);
                    // Stores the screen width at inflation; on rebind a different width (for
                    // example after rotation) forces the carousel to be rebuilt.
                    viewHolder.carouselViewPager.setTag(R.id.tag_screen_width, DeviceUtils.getScreenWidth(context));
                    viewHolder.imageCarouselLayout = view.findViewById(R.id.layout_image_carousel);
                    viewHolder.filesMatchesCountContainer = view.findViewById(R.id.files_matches_count_container);
                    viewHolder.filesMatchesCountTV = view.findViewById(R.id.files_matches_count_tv);
                    viewHolder.imageCarouselLayout.setOnClickListener(carouselClickListenerInternal);
                    // Per-holder arrays of MAX_CAROUSEL_ELEMENTS slots for carousel element views
                    // and their holders.
                    viewHolder.carouselElement = new View[MAX_CAROUSEL_ELEMENTS];
                    viewHolder.carousalViewHolders = new CarousalViewHolder[MAX_CAROUSEL_ELEMENTS];
                    break;
                case TYPE_FEED_ACTIONS:
                    view = layoutInflater.inflate(R.layout.feed_item_actions, parent, false);
                    viewHolder.bottomActionsView = view.findViewById(R.id.bottom_actions_view);
                    viewHolder.likesBtn = view.findViewById(R.id.likes_btn);
                    // The action tags let the shared tap handler tell the likes and comments
                    // buttons from a tap on the row itself.
                    viewHolder.likesBtn.setTag(R.id.position_feed, FeedItemActionOption.LIKES);

                    viewHolder.commentsBtn = view.findViewById(R.id.comments_btn);
                    viewHolder.commentsBtn.setTag(R.id.position_feed, FeedItemActionOption.COMMENTS);

                    viewHolder.editLikeCommentInfo = view.findViewById(R.id.edit_like_comment_info);
                    viewHolder.bullet = view.findViewById(R.id.bullet);
                    viewHolder.tags = view.findViewById(R.id.tags_tv);
                    viewHolder.likeCommentStrip = view.findViewById(R.id.like_comment_strip);
                    break;
                case TYPE_FEED_COMMENT:
                    view = layoutInflater.inflate(R.layout.feed_comment_item, parent, false);
                    viewHolder.commentItemViewHolder = new CommentBinderCustom.CommentItemViewHolder();
                    viewHolder.commentItemViewHolder.commentBinderCustom = view.findViewById(R.id.detail_comment);
                    // The comment binder captures fromUserId now, so a later filter change does
                    // not reach this view.
                    viewHolder.commentItemViewHolder.commentBinderCustom.init(CommentBinderCustom.Type.Feed,fromUserId);
                    viewHolder.commentItemViewHolder.commentBinderCustom.setCommentActionListener(commentActionListener);
                    viewHolder.loadingView = view.findViewById(R.id.list_item_loading);
                    viewHolder.terminatorView = view.findViewById(R.id.list_item_terminator);
                    // Cleared here, but the common setup after the switch installs the shared tap
                    // listener on every non-empty row, including this one.
                    view.setOnClickListener(null);
                    break;
                case TYPE_FEED_HEADER:
                    view = layoutInflater.inflate(R.layout.feed_item_header, parent, false);
                    viewHolder.ownerNameTv = view.findViewById(R.id.owner_name_tv);
                    viewHolder.ownerDp = view.findViewById(R.id.owner_dp_iv);
                    viewHolder.ownerDp.setOnClickListener(UIUtils.getUserFilterClickListener());
                    FrescoLoader.setHierarchy(viewHolder.ownerDp, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                    // Avatar views carry the "from" filter user so the user filter listener can
                    // tell which user the feed is already filtered by.
                    viewHolder.ownerDp.setTag(R.id.tag_from_user_filter, fromUserId);
                    viewHolder.addresseesNamesTv = view.findViewById(R.id.addressees_names_tv);
                    viewHolder.updateInfoTv = view.findViewById(R.id.update_info_tv);
                    viewHolder.editorDpContainer = view.findViewById(R.id.editor_dp_iv_container);
                    viewHolder.editorDp = view.findViewById(R.id.editor_dp_iv);
                    viewHolder.editorDp.setOnClickListener(UIUtils.getUserFilterClickListener());
                    FrescoLoader.setHierarchy(viewHolder.editorDp, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                    viewHolder.editorDp.setTag(R.id.tag_from_user_filter, fromUserId);
                    viewHolder.starView = view.findViewById(R.id.star_view);
                    viewHolder.muteView = view.findViewById(R.id.mute_view);
                    viewHolder.notification_view = view.findViewById(R.id.notification_view);
                    viewHolder.rewardsBadgeView = view.findViewById(R.id.rewards_badge_view);
                    viewHolder.markReadTv = view.findViewById(R.id.mark_read_tv);
                    break;
            }

            // Common setup for every non-empty row: the holder, its section type, default action
            // FEED and the shared tap listener; link handlers and button tags depend on these
            // defaults.
            if (viewType != TYPE_FEED_NO_RESULT) {
                view.setTag(viewHolder);
                view.setTag(R.id.position_feed_section, viewType);
                view.setTag(R.id.position_feed, FeedItemActionOption.FEED);
                view.setOnClickListener(optionClickListenerInternal);
            }
        }

        if (viewType != TYPE_FEED_NO_RESULT) {

            int feedItemIndex = index / FEED_SUB_ITEMS_COUNT;
            final FeedItem feedItem = feedItems.get(feedItemIndex);
            // True when this recycled view last showed the same post; together with each post's
            // dirty flags it decides whether a row needs rebinding.
            boolean sameFeedItem = viewHolder.resourceId != null && viewHolder.resourceId.equals(feedItem.getResourceId());
            // Stores the post index, not the list position, on the row; the shared tap handler
            // reads it to find the post.
            view.setTag(R.id.position, feedItemIndex);

            switch (viewType) {
                case TYPE_FEED_HEADER:

                    // Reset on every header bind so a post without a location does not show the
                    // previous post's address.
                    AddressStr = "";
                    atStr = "";
                    if (!sameFeedItem || feedItem.isHeaderUpdated) {
                        // A location with non-empty latitude and longitude is parsed as floats
                        // into the holder, and the location title becomes the address text joined
                        // by " - at ".
                        if(feedItem.getData().getLocation()!=null&&feedItem.getData().getLocation().getLat()!=null&&!feedItem.getData().getLocation().getLat().isEmpty()&&feedItem.getData().getLocation().getLng()!=null&&!feedItem.getData().getLocation().getLng().isEmpty()) {
                            viewHolder.location = new LatLng(Float.valueOf(feedItem.getData().getLocation().getLat()), Float.valueOf(feedItem.getData().getLocation().getLng()));
                            atStr = " - at ";
                            AddressStr = feedItem.getData().getLocation().getTitle();
                        }
                        // A getIvl() value of 0 or -1 replaces the address text with the
                        // location_permission_not_granted or location_not_fetched string; other
                        // values keep the location title.
                        if (feedItem.getData().getIvl() == 0) {
                            AddressStr = " "+context.getResources().getString(R.string.location_permission_not_granted);
                        } else if (feedItem.getData().getIvl() == -1) {
                            AddressStr =  " "+context.getResources().getString(R.string.location_not_fetched);
                        }


                        if(feedItem.getData().getLocation() ==null&&viewHolder.map_layout!=null) {
                            viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            android.view.ViewGroup.LayoutParams layoutParams = viewHolder.map_layout.getLayoutParams();
                            layoutParams.height = UIUtils.pxToDp(0);
                            viewHolder.map_layout.setLayoutParams(layoutParams);
                            viewHolder.map_layout.setTag(index);
                            mapindexes.clear();
                        }

                        if (feedItem.getResourceType().equals("25") && feedItem.getDisplayProperties() != null) {
                            populateHeaderView(feedItem, viewHolder);
                            feedItem.isHeaderUpdated = false;
                        } else {
                            populateHeaderView(feedItem, viewHolder);
                            feedItem.isHeaderUpdated = false;
                        }

                        if (feedHandler.isRefreshPoll() && viewHolder.contentView != null) {
                            populateContentView(feedItem, viewHolder, index);
                            feedHandler.setRefreshPoll(false);
                        }

                    }
                    break;
                case TYPE_FEED_CONTENT:

                    // When the post's contents are not shown, a blurred placeholder covers the
                    // content, and the placeholder image depends on whether the post has
                    // attachments.
                    if (!isAckPost(feedItem)) {
                        viewHolder.blur_view.setVisibility(View.VISIBLE);
                        if (feedItem.getAttachment_count() > 0)
                            viewHolder.blur_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blur_mob_with_attachment));
                        else
                            viewHolder.blur_image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.blur_mob_without_attachment));
                    } else {
                        viewHolder.blur_view.setVisibility(View.GONE);
                    }

                    // The body is rebuilt only for a different post or when the post's body is
                    // marked changed, and the flag is cleared afterwards.
                    if (!sameFeedItem || feedItem.isBodyUpdated) {
                        populateContentView(feedItem, viewHolder, index);
                        feedItem.isBodyUpdated = false;
                    }

                    // The map area is collapsed on every bind for posts without a location, even
                    // when the body was not rebuilt.
                    if (feedItem.getData().getLocation() == null) {
                        viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        android.view.ViewGroup.LayoutParams params3 = viewHolder.map_layout.getLayoutParams();
                        params3.height = UIUtils.dpToPx(0);
                        viewHolder.map_layout.setLayoutParams(params3);
                    }

                    // A poll refresh request rebinds the content even when nothing else changed;
                    // the flag is cleared after one rebind, so the request applies to the next
                    // content row bound.
                    if (feedHandler.isRefreshPoll() && viewHolder.contentView != null) {
                        populateContentView(feedItem, viewHolder, index);
                        feedHandler.setRefreshPoll(false);

                    }

                    break;
                case TYPE_FEED_IMAGES:
                    Integer carouselWidthToBeMaintained = (Integer) viewHolder.carouselViewPager.getTag(R.id.tag_screen_width);
                    int currentCarouselWidth = DeviceUtils.getScreenWidth(context);
                    // The carousel is rebuilt when the screen width differs from the width stored
                    // on the pager.
                    boolean carouselWidthChanged = carouselWidthToBeMaintained != null && carouselWidthToBeMaintained != currentCarouselWidth;
                    // The carousel is rebuilt for changed files, a different post or a new width;
                    // otherwise only the pager position is synced.
                    if (feedItem.isFilesUpdated || !sameFeedItem || carouselWidthChanged) {
                        populateImageCarousel(feedItem, viewHolder, feedItemIndex, sameFeedItem, currentCarouselWidth);
                        feedItem.isFilesUpdated = false;
                    } else {
                        FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();
                        int currentFileIndex = displayProperties.getStartingImageIndex();
                        List<FeedItemFile> files = feedItem.getData().getFiles();
                        // When the pager is on neither the clicked file nor the stored current
                        // view, it jumps without animation to the starting index. After layout it
                        // captures that file's screen rect for the gallery transition; files must
                        // be non-empty.
                        if ((viewHolder.carouselViewPager.getCurrentItem() != clickedFileIndex || viewHolder.carouselViewPager.getCurrentItem() != displayProperties.getCurrentImageView()) && files != null && !files.isEmpty()) {
                            FeedItemFile file = files.get(currentFileIndex);
                            viewHolder.carouselViewPager.setCurrentItem(currentFileIndex,false);
                            // Carousel pages are looked up by file id tag; the page may not be
                            // created yet, in which case no rect is captured.
                            final View fileView = viewHolder.carouselViewPager.findViewWithTag(file.getId());
                            if (fileView != null){
                                fileView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getImageDataFromView(displayProperties,fileView);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case TYPE_FEED_ACTIONS:

                    // Likes, comment counts and tags are rebuilt only for a different post or when
                    // like info changed.
                    if (feedItem.isLikeInfoUpdated || !sameFeedItem) {
                        populateBottomActionsView(feedItem, viewHolder, feedItemIndex);
                        feedItem.isLikeInfoUpdated = false;
                    }
                    break;
                case TYPE_FEED_COMMENT:
                    if (feedItem.isCommentsUpdated || !sameFeedItem) {

                        Conversation comment = feedItem.getLatestComment();

                        if (comment != null) {
                            // Image snippet detection runs only when the comment has no attachment
                            // collaboration info. hasImageSnippet stays null when it does not
                            // apply, and otherwise tells whether the snippet's file belongs to
                            // this post.
                            CollaborationInfo collaborationInfo = comment.getResourceLink().getCollaborationInfo();
                            Boolean hasImageSnippet = null;
                            if (collaborationInfo == null || collaborationInfo.getOnCommentAttachment() == null) {
                                if (comment.hasImageSnippet()) {
                                    String imageSnippetFile = comment.getImageSnippetFileId();
                                    hasImageSnippet = feedItem.hasFile(imageSnippetFile);
                                }
                            }
                            // The comment tooltip shows only in an unfiltered feed with no reel
                            // active, when the carousel tooltip is not pending for a post in this
                            // list and has not been shown. The non-short-circuit & evaluates every
                            // operand.
                            boolean shouldShowSnippetTooltipOnComment = !(feedHandler.getFilter() != null || isReelShowing || isReelHandlingInProcess)
                                    & (!feedItems.contains(feedHandler.getFirstFeedItemWithImages())
                                    || !SnippetTooltipHandler.isShowImageSnippetTooltip(context, false))
                                    & !isImageSnippetTooltipShown;
                            ConvoLinkMethod commentConvoLinkMethod = convoLinkMethodInternal;

                            CommentBinderCustom.getView(viewHolder.commentItemViewHolder, comment, commentConvoLinkMethod, feedItem.getDisplayProperties().isShowBlueCommentIndicator(), true, CommentBinderCustom.Type.Feed,feedItem.getConversationsCount() > 1,feedItem.canComment(true), hasImageSnippet,feedItem,shouldShowSnippetTooltipOnComment,feedItem.getMatchingConversationFiles());
                        } else {
                            // A post without a latest comment hides the binder but keeps the row.
                            viewHolder.commentItemViewHolder.commentBinderCustom.setVisibility(View.GONE);
                        }
                        feedItem.isCommentsUpdated = false;
                    }
                    break;
            }

            // Recorded after binding so the next bind into this view can detect the same post.
            viewHolder.resourceId = feedItem.getResourceId();

            if(feedItem.getData().getLocation() ==null&&viewHolder.map_layout!=null)
                viewHolder.map_layout.setVisibility(View.GONE);
            final View finalConvertView = view;
            // Measures section heights 100 ms later, after layout. The check that the view still
            // holds the same post matters because the view may have been recycled for another post
            // in the meantime. The row type is passed as setHeightOfView's index argument.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewHolder holder = (ViewHolder) finalConvertView.getTag();
                    if (finalConvertView != null && finalConvertView.getTag(R.id.position) != null && holder.resourceId.equals(feedItem.getResourceId()) && feedItems.size() > feedItemIndex) {
                        setHeightOfView(holder.map_layout, finalConvertView, feedItem, viewType);
                    }
                }
            }, 100);
        }

        return view;
    }


    /**
     * Picks the visible drawee, trying image, then gif, then file view. It stores x, y, width,
     * height and carousel height; y is the view's screen top plus the top of the drawn image
     * bounds, so a view at y=500 with image bounds starting at 40 gives 540. The gallery reads
     * this rect back through getClosingRect.
     */
    private void getImageDataFromView(FeedItem.DisplayProperties displayProperties, View fileView) {
        SimpleDraweeView draweeView = fileView.findViewById(R.id.carousel_image_feed);
        SimpleDraweeView gifView = fileView.findViewById(R.id.carousel_gif_feed);
        SimpleDraweeView fragmentFeedView = fileView.findViewById(R.id.carousel_file_feed);
        if (!UIUtils.isVisible(draweeView)) {
            if (UIUtils.isVisible(gifView)) {
                draweeView = gifView;
            }else {
                draweeView = fragmentFeedView;
            }
        }
        int[] locationOnScreen = new int[2];
        draweeView.getLocationOnScreen(locationOnScreen);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        hierarchy.getActualImageBounds(tempRectF);
        locationOnScreen[1] += tempRectF.top;
        int[] imageData = new int[]{locationOnScreen[0], locationOnScreen[1], (int)tempRectF.width(), (int)tempRectF.height(),displayProperties.getFeedItemImageCrousalHeight()};
        displayProperties.setImageData(imageData);
    }

    /**
     * Records measured sizes per row type. Header and actions heights are taken once from the
     * first non-zero measurement and reused for all posts. Content, carousel and comment heights
     * are stored per post, and the header also records its screen top.
     */
    private void setHeightOfView(RelativeLayout map, final View view, FeedItem feedItem, int index) {
        switch (index) {
            case TYPE_FEED_CONTENT:
                if (feedItem.getData().getLocation() == null) {
                    map.setVisibility(View.GONE);
                }

                feedItem.displayProperties.setFeedItemContentHeight(view.getMeasuredHeight());
                break;
            case TYPE_FEED_HEADER:
                if (headerHeight == 0) {
                    headerHeight = view.getMeasuredHeight();
                }
                feedItem.displayProperties.setFeedItemHeaderHeight(headerHeight);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                feedItem.displayProperties.setFeedItemHeaderTop(location[1]);
                break;
            case TYPE_FEED_IMAGES:
                feedItem.displayProperties.setFeedItemImageCrousalHeight(view.getMeasuredHeight());
                break;
            case TYPE_FEED_ACTIONS:
                if (commentsStripHeight == 0)
                    commentsStripHeight = view.getMeasuredHeight();
                feedItem.displayProperties.setFeedItemCommentStripHeight(commentsStripHeight);
                break;
            case TYPE_FEED_COMMENT:

                feedItem.displayProperties.setFeedItemCommentsHeight(view.getMeasuredHeight());
                feedItem.displayProperties.setFeedItemCommentTop(view.getTop());
                break;
        }
    }

    /**
     * Fills the header: star, mute and notification icons, owner name, avatar and badges,
     * addressees, and the update line. The notification icon shows only for unmuted posts with
     * notification settings above 0.
     */
    private void populateHeaderView(FeedItem feedItem, ViewHolder viewHolder) {

        viewHolder.starView.setVisibility(feedItem.isStarred() ? View.VISIBLE : View.GONE);
        viewHolder.muteView.setVisibility(feedItem.isMuted() ? View.VISIBLE : View.GONE);
        if (!feedItem.isMuted()) {
            viewHolder.notification_view.setVisibility(feedItem.getNotification_settings() > 0 ? View.VISIBLE : View.GONE);
        }
        else {
            viewHolder.notification_view.setVisibility(View.GONE);
        }

        TextView ownerName = viewHolder.ownerNameTv;
        String userId = feedItem.getCreatedBy();
        // When the creator id is blank, the owner name, avatar and badges are left as they are.
        // Otherwise the owner comes from the user manager, falling back to the post's creator.
        if (!StringUtil.isBlank(userId)) {
            User owner = getUserManager().getUserFromId(userId);
            if (owner == null) {
                owner = feedItem.getCreator();
            }

            // Badges appear only when awards are enabled in the current network settings; each
            // award of the owner becomes a badge, and its assigned timestamp is parsed as a long.
            if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled()) {
                viewHolder.rewardsBadgeView.setVisibility(View.VISIBLE);
                ArrayList<RewardsBadge> badgeList = new ArrayList<>();
                if (owner != null) {
                    for (AccountRewardsData awardData : owner.getAwardsArray()) {
                        badgeList.add(
                                new RewardsBadge(getUserManager().getUserRewardTitle(awardData.getAward_id()),
                                        FileUtils.getAwardIcon(awardData.getAwardId()),
                                        TimeUtils.getRewardAssignDate(Long.parseLong(awardData.getAssigned_timestamp())),
                                        userId));
                    }
                }
                viewHolder.rewardsBadgeView.setBadgesList(badgeList);
                viewHolder.rewardsBadgeView.setEnableToolTip(false);
                viewHolder.rewardsBadgeView.setListener(view -> {
                    onClickFeedItem(viewHolder.rewardsBadgeView, feedItem);
                });
                // More than five badges shows four, so 7 badges show 4; five or fewer show up to
                // 5.
                if (badgeList.size() > 5) {
                    viewHolder.rewardsBadgeView.setMaxVisibleBadges(4);
                } else {
                    viewHolder.rewardsBadgeView.setMaxVisibleBadges(5);
                }

                if (DeviceUtils.isTablet()) {
                    viewHolder.rewardsBadgeView.setCountTextSize(UIUtils.dpToPx(5));
                } else {
                    viewHolder.rewardsBadgeView.setCountTextSize(UIUtils.dpToPx(4));
                }
            } else {
                viewHolder.rewardsBadgeView.setVisibility(View.GONE);
            }
            SimpleDraweeView ownerDpIv = viewHolder.ownerDp;
            // The color filter is reset first because the view is recycled; it is greyed again
            // only for removed users who are neither system users nor the logged-in user.
            ownerDpIv.setColorFilter(ContextCompat.getColor(context,R.color.transparent));
            if (owner != null) {
                ownerDpIv.setTag(R.id.tag_user, owner);
                FrescoLoader.setImages(ownerDpIv, owner.getProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, owner));
                ownerName.setText(owner.getDisplayName());
                if(owner.isRemovedUser() && !owner.isTypeSystem() && !(owner instanceof UserLoggedIn))
                    ownerDpIv.setColorFilter(ContextCompat.getColor(context,R.color.disabled_white_user));
            } else {
                ownerName.setText("Unknown User");
                FrescoLoader.setImages(ownerDpIv, null,  null);
            }
        }

        TextView addresseesNamesTv = viewHolder.addresseesNamesTv;
        String addresseesDisplayText = feedItem.getDisplayProperties().getAddresseesDisplayText();
        // Uses the cached addressee text, computing and caching it synchronously on first use.
        addresseesNamesTv.setText(addresseesDisplayText != null ? addresseesDisplayText : updateAddresseesDisplayTextForFeedItem(feedItem));

        TextView updateInfoTv = viewHolder.updateInfoTv;
        View editorDpContainer = viewHolder.editorDpContainer;
        // The editor avatar is hidden by default, keeping its space, and becomes visible only in
        // the branches that show a sharer or an editor other than the owner.
        editorDpContainer.setVisibility(View.INVISIBLE);

        // On first bind the relative timestamp and edited-by text are computed here; later the
        // minute timer refreshes them.
        if (feedItem.getDisplayProperties().getPostUpdatedDisplayTimestamp() == null) {
            feedItem.getDisplayProperties().setPostUpdatedDisplayTimestamp(TimeUtils.getTimeStampForPost(feedItem.getDisplayProperties().getPostUpdatedTimestampLong()));
            if (feedItem.getUpdatedBy() != null) {
                feedItem.getDisplayProperties().setIsEditorOwner(feedItem.getUpdatedBy().equals(feedItem.getCreatedBy()));
                updateEditedByInfo(feedItem);
            }
        }

        if (feedItem.isEdited()) {
            // The editor is resolved in order: user manager, then the logged-in user when the id
            // is theirs, then the post's own editor record.
            User editor = getUserManager().getUserFromId(feedItem.getUpdatedBy());
            if (editor == null && getUserManager().isThisUser(feedItem.getUpdatedBy())) {
                editor = getUserManager().getThisUser();
            }

            if (editor == null) {
                editor = feedItem.getEditor();
            }

            // Unknown editor but the post was shared: shows "Shared, <time>" when the creator
            // shared it, "Shared by ..." with the sharer's avatar when a known user did, and the
            // bare share time otherwise.
            if (editor == null && feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty()) {
                String shareTimeStamp = TimeUtils.getTimeStampForPost(Long.parseLong(feedItem.getLast_shared_timestamp()));
                if(feedItem.getLast_shared_by().equals(feedItem.getCreatedBy())) {
                    shareTimeStamp = "Shared, " +shareTimeStamp;
                }
                else {
                    User shared_by_user = getUserManager().getUserFromId(feedItem.getLast_shared_by());
                    if(shared_by_user !=null) {
                        shareTimeStamp = "Shared by " + shared_by_user + ", " + shareTimeStamp;
                        editorDpContainer.setVisibility(View.VISIBLE);
                        SimpleDraweeView editorDp = viewHolder.editorDp;
                        editorDp.setColorFilter(ContextCompat.getColor(context,R.color.transparent));
                        FrescoLoader.setImages(editorDp, shared_by_user.getSmallProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, shared_by_user));
                        editorDp.setTag(R.id.tag_user, shared_by_user);
                        if(shared_by_user.isRemovedUser() && !shared_by_user.isTypeSystem() && !(shared_by_user instanceof UserLoggedIn))
                            editorDp.setColorFilter(ContextCompat.getColor(context,R.color.disabled_white_user));
                    }
                }
                // Each branch sets the text and then replaces it with a span, where everything
                // after the time and the " - at " joiner is drawn in black.
                updateInfoTv.setText(shareTimeStamp + AddressStr);
                doStyleSpanForSecondString(shareTimeStamp +atStr,AddressStr,updateInfoTv);
            }
            else if (editor != null && feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty()) {
                // Known editor and shared: the share line wins when the share timestamp is later
                // than the last modification date; otherwise the edited-by text is shown.
                if (Long.parseLong(feedItem.getLast_shared_timestamp()) > TimeUtils.getDateFromString(feedItem.getLastModifiedDate()).getTime()) {
                    String shareTimeStamp = TimeUtils.getTimeStampForPost(Long.parseLong(feedItem.getLast_shared_timestamp()));
                    if(feedItem.getLast_shared_by().equals(feedItem.getCreatedBy()))
                    {
                        shareTimeStamp = "Shared, "+shareTimeStamp;
                    }
                    else {
                        User shared_by_user = getUserManager().getUserFromId(feedItem.getLast_shared_by());
                        if (shared_by_user != null) {
                            shareTimeStamp = "Shared by " + shared_by_user + ", " + shareTimeStamp;
                            editorDpContainer.setVisibility(View.VISIBLE);
                            SimpleDraweeView editorDp = viewHolder.editorDp;
                            editorDp.setColorFilter(ContextCompat.getColor(context,R.color.transparent));
                            FrescoLoader.setImages(editorDp, shared_by_user.getSmallProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, shared_by_user));
                            editorDp.setTag(R.id.tag_user, shared_by_user);
                            if(shared_by_user.isRemovedUser() && !shared_by_user.isTypeSystem() && !(shared_by_user instanceof UserLoggedIn))
                                editorDp.setColorFilter(ContextCompat.getColor(context,R.color.disabled_white_user));
                        }
                    }
                    updateInfoTv.setText(shareTimeStamp + AddressStr);
                    doStyleSpanForSecondString(shareTimeStamp + atStr,AddressStr,updateInfoTv);
                } else {
                    if (!feedItem.getDisplayProperties().isEditorOwner()) {
                        editorDpContainer.setVisibility(View.VISIBLE);
                        SimpleDraweeView editorDp = viewHolder.editorDp;
                        editorDp.setColorFilter(ContextCompat.getColor(context,R.color.transparent));
                        FrescoLoader.setImages(editorDp, editor.getSmallProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, editor));
                        editorDp.setTag(R.id.tag_user, editor);
                        if(editor.isRemovedUser() && !editor.isTypeSystem() && !(editor instanceof UserLoggedIn))
                            editorDp.setColorFilter(ContextCompat.getColor(context,R.color.disabled_white_user));
                        String editorNameWithTimeStamp = feedItem.getDisplayProperties().getEditorNameTimeText();
                        updateInfoTv.setText(editorNameWithTimeStamp + AddressStr);
                        doStyleSpanForSecondString(editorNameWithTimeStamp + atStr,AddressStr,updateInfoTv);
                    } else {
                        String editorNameWithTimeStamp = feedItem.getDisplayProperties().getEditorNameTimeText();
                        updateInfoTv.setText(editorNameWithTimeStamp + AddressStr);
                        doStyleSpanForSecondString(editorNameWithTimeStamp + atStr,AddressStr,updateInfoTv);
                    }
                }
            }

            else if(editor != null && (feedItem.getLast_shared_by() == null || feedItem.getLast_shared_by().isEmpty()))
            {
                if (!feedItem.getDisplayProperties().isEditorOwner()) {
                    editorDpContainer.setVisibility(View.VISIBLE);
                    SimpleDraweeView editorDp = viewHolder.editorDp;
                    editorDp.setColorFilter(ContextCompat.getColor(context,R.color.transparent));
                    FrescoLoader.setImages(editorDp, editor.getSmallProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, editor));
                    editorDp.setTag(R.id.tag_user, editor);
                    if(editor.isRemovedUser() && !editor.isTypeSystem() && !(editor instanceof UserLoggedIn))
                        editorDp.setColorFilter(ContextCompat.getColor(context,R.color.disabled_white_user));
                    String editorNameWithTimeStamp = feedItem.getDisplayProperties().getEditorNameTimeText();
                    updateInfoTv.setText(editorNameWithTimeStamp + AddressStr);
                    doStyleSpanForSecondString(editorNameWithTimeStamp + atStr,AddressStr,updateInfoTv);
                } else {
                    String shareInfo = "Edited, " + feedItem.getDisplayProperties().getPostUpdatedDisplayTimestamp();
                    updateInfoTv.setText(shareInfo + AddressStr);
                    doStyleSpanForSecondString(shareInfo + atStr,AddressStr,updateInfoTv);
                }
            }
            else {
                // The plain timestamp is the fallback when none of the edit or share cases apply.
                String shareInfo = feedItem.getDisplayProperties().getPostUpdatedDisplayTimestamp();
                updateInfoTv.setText(shareInfo + AddressStr);
                doStyleSpanForSecondString(shareInfo + atStr,AddressStr,updateInfoTv);
            }
        } else {
            // Not edited: the relative post time, or the share time when a sharer is recorded,
            // formatted like the share branches above.
            String shareInfo;
            shareInfo = feedItem.getDisplayProperties().getPostUpdatedDisplayTimestamp();
            if(feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty())
            {
                shareInfo = TimeUtils.getTimeStampForPost(Long.parseLong(feedItem.getLast_shared_timestamp()));
                if(feedItem.getLast_shared_by().equals(feedItem.getCreatedBy())) {
                    shareInfo = "Shared, " + shareInfo;
                }
                else
                {
                    User shared_by_user = getUserManager().getUserFromId(feedItem.getLast_shared_by());
                    if(shared_by_user != null){
                        shareInfo = "Shared by "+shared_by_user+", "+shareInfo;
                        editorDpContainer.setVisibility(View.VISIBLE);
                        SimpleDraweeView editorDp = viewHolder.editorDp;
                        editorDp.setColorFilter(ContextCompat.getColor(context,R.color.transparent));
                        FrescoLoader.setImages(editorDp, shared_by_user.getSmallProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, shared_by_user));
                        editorDp.setTag(R.id.tag_user, shared_by_user);
                        if(shared_by_user.isRemovedUser() && !shared_by_user.isTypeSystem() && !(shared_by_user instanceof UserLoggedIn))
                            editorDp.setColorFilter(ContextCompat.getColor(context,R.color.disabled_white_user));
                    }
                }
            }
            updateInfoTv.setText(shareInfo + AddressStr);
            doStyleSpanForSecondString(shareInfo + atStr,AddressStr,updateInfoTv);
        }

        View headerView = viewHolder.headerView;
        // viewHolder.headerView is not assigned in getView, so this check is false and the fonts
        // and colors are applied on every header bind.
        if (!isViewInitialized(headerView)) {
            StylesConfig.applyRegularLargeFont(ownerName);
            StylesConfig.applyRegularMediumFont(addresseesNamesTv);
            addresseesNamesTv.setTextColor(StylesConfig.toTextColor);
            StylesConfig.applyRegularMediumFont(updateInfoTv);
            updateInfoTv.setTextColor(StylesConfig.toTextColor);
            setViewInitialized(headerView);
        }

        // Drafts get a "DRAFT " prefix colored by setSpanColor; this runs after the update line is
        // set and replaces its span.
        if (feedItem.getDraft() == 1) {
            setSpanColor(updateInfoTv, "DRAFT " + updateInfoTv.getText(), "DRAFT");
        }

    }

    /**
     * Fills the content row: title layout and thumbnail for links, title rules, body text, poll
     * section and location map. position is the list row index and is used for map bookkeeping.
     */
    private void populateContentView(FeedItem feedItem, final ViewHolder viewHolder, final int position) {
        TextView detailTv = viewHolder.detailTv;
        SimpleDraweeView thumbnailIv = viewHolder.thumbnailIv;
        thumbnailIv.setVisibility(View.GONE);
        viewHolder.descLayout.setVisibility(View.VISIBLE);
        final FeedItemData data = feedItem.getData();
        viewHolder.map_layout.setTag("");

        TextView titleTv;
        // Link posts use the layout with favicon and thumbnail; other posts use the plain title
        // layout.
        if (ResourceUtils.isLink(feedItem.getResourceType())) {
            viewHolder.titleLayoutWithImage.setVisibility(View.VISIBLE);
            viewHolder.titleLayoutWithoutImage.setVisibility(View.GONE);
            SimpleDraweeView favIcon = viewHolder.favIcon;
            titleTv = viewHolder.titleTv;
            if (data != null) {
                FrescoLoader.load(favIcon, FileUtils.getFaviconIconPath(data.getIcon()));
                if (!TextUtils.isEmpty(data.getThumbnailURL())) {
                    // The thumbnail path is computed once and cached on the display properties.
                    // The version defaults to -1 when ver is not an integer.
                    String thumbnailPath = feedItem.getDisplayProperties().getLinkThumbnailPath();
                    if (TextUtils.isEmpty(thumbnailPath)) {
                        boolean thumbnailConverted = data.getThumbnailConverted() != null && data.getThumbnailConverted() == 1;
                        int version = -1;
                        try {
                            version = Integer.parseInt(data.getVer());
                        } catch (Exception e) {
                            // keep the default version when it can't be parsed
                        }
                        thumbnailPath = FileUtils.getLinkThumbnailPath(data.getThumbnailURL(), version, thumbnailConverted, context);
                        feedItem.getDisplayProperties().setLinkThumbnailPath(thumbnailPath);
                    }
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        thumbnailIv.setVisibility(View.VISIBLE);
                        FrescoLoader.load(thumbnailIv, thumbnailPath, ScalingUtils.ScaleType.CENTER_CROP);
                    }
                }
            }
        } else {
            thumbnailIv.setVisibility(View.GONE);
            titleTv = viewHolder.titleTvWithoutImage;
            viewHolder.titleLayoutWithImage.setVisibility(View.GONE);
            viewHolder.titleLayoutWithoutImage.setVisibility(View.VISIBLE);
        }

        FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();
        // The title shows only when it is non-empty and one rule applies: files with no details,
        // email origin, showTitle "1" or a link post. Resource type "25" shows "Chat", and any
        // other case hides both title layouts.
        if (data != null && !feedItem.getTitle().isEmpty() && feedItem.getData() != null) {
            titleTv.setVisibility(View.VISIBLE);
            if (data.getFiles().size() > 0 && (feedItem.getDetails() == null || feedItem.getDetails().equalsIgnoreCase(""))) {
                setTitleText(feedItem, titleTv);
            } else if (EmailIntegrationEnum.isEmailReplyEnable(feedItem.getOrigin())) {
                setTitleText(feedItem, titleTv);
            } else if ((feedItem.getData().getShowTitle() != null && feedItem.getData().getShowTitle().equals("1"))
                    || ResourceUtils.isLink(feedItem.getResourceType())) {
                setTitleText(feedItem, titleTv);
            } else if (feedItem.getResourceType().equals("25")) {
                titleTv.setText("Chat");
            } else {
                titleTv.setVisibility(View.GONE);
                viewHolder.titleLayoutWithImage.setVisibility(View.GONE);
                viewHolder.titleLayoutWithoutImage.setVisibility(View.GONE);
            }
        } else {
            titleTv.setVisibility(View.GONE);
            viewHolder.titleLayoutWithImage.setVisibility(View.GONE);
            viewHolder.titleLayoutWithoutImage.setVisibility(View.GONE);
        }

        detailTv.setVisibility(View.VISIBLE);
        // The body prefers the prepared span, then the plain processed text; when both are missing
        // the description area is hidden.
        if (displayProperties.getPostProcessedTextSpan() != null) {
            detailTv.setText(displayProperties.getPostProcessedTextSpan());
        } else if (!StringUtil.isBlank(displayProperties.getPostProcessedText())) {
            detailTv.setText(displayProperties.getPostProcessedText());
        } else {
            detailTv.setText("");
            viewHolder.descLayout.setVisibility(View.GONE);
        }

        // One-time styling per content view: title fonts, right padding and body line spacing.
        if (!isViewInitialized(viewHolder.contentView)) {
            StylesConfig.applyBodyTitleTextStyle(viewHolder.titleTv);
            StylesConfig.applyBodyTitleTextStyle(viewHolder.titleTvWithoutImage);
            int paddingLeft = viewHolder.titleTv.getPaddingLeft();
            int paddingTop = viewHolder.titleTv.getPaddingTop();
            int paddingBottom = viewHolder.titleTv.getPaddingBottom();
            viewHolder.titleTv.setPadding(paddingLeft, paddingTop, titlePaddingRight, paddingBottom);
            viewHolder.titleTvWithoutImage.setPadding(paddingLeft, paddingTop, titlePaddingRight, paddingBottom);
            StylesConfig.applyRegularFont(viewHolder.detailTv);
            viewHolder.detailTv.setLineSpacing(0.0f, 1.01f);
            setViewInitialized(viewHolder.contentView);
        }

        // End line for text-poll posts. With pollCanEnd "1", a passed end date shows the ended
        // message and hides the heading; otherwise the heading and formatted date show. Polls that
        // cannot end show "NEVER".
        if (ResourceUtils.isTextPoll(feedItem.getResourceType())) {
            if (data.getPollCanEnd().equalsIgnoreCase("1")) {
                if (TimeUtils.isDatePassed(Long.parseLong(data.getEndDate()))) {
                    viewHolder.poll_end_date_textview.setText("Poll has ended! Thanks to all participants.");
                    viewHolder.poll_end_date_heading.setVisibility(View.GONE);
                } else {
                    viewHolder.poll_end_date_heading.setVisibility(View.VISIBLE);
                    viewHolder.poll_end_date_heading.setText("Poll ends on: ");
                    viewHolder.poll_end_date_textview.setText("" + TimeUtils.getTimeStampForPoll(Long.parseLong(data.getEndDate())));
                }
            } else {
                viewHolder.poll_end_date_heading.setVisibility(View.VISIBLE);
                viewHolder.poll_end_date_textview.setText("NEVER");
                viewHolder.poll_end_date_heading.setText("Poll ends: ");
            }

            // Poll type "text" uses a vertical list of text options; any other type uses a
            // horizontal image poll list.
            if (data.getPoll_type().equals("text")) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                viewHolder.poll_Text_RV.setLayoutManager(layoutManager);
                FeedTextPollAdapter textPollAdapter = new FeedTextPollAdapter(context, this);
                textPollAdapter.setFeedItem(feedItem);
                if (data.getCanUserViewResult().equals("1")) {
                    textPollAdapter.user_can_see_results(true);
                } else {
                    textPollAdapter.user_can_see_results(false);
                }
                for (Option option : data.getOptions()) {
                    // Percentages are computed only when the total is present and not "0", which
                    // avoids dividing by zero; 3 votes of 12 give 25.0.
                    if (data.getTotal_vote_count() != null && !data.getTotal_vote_count().equals("0")) {
                        option.setPercentage(calculatePercentage(Double.parseDouble(option.getVoteCount()), Double.parseDouble(data.getTotal_vote_count())));
                    }
                    // The user counts as having voted when logged_in_user_voted is non-blank. The
                    // option matching that id (trimmed, case-insensitive) is marked voted. For
                    // text polls the total vote count must also be present.
                    if (data.getTotal_vote_count() != null && feedItem.getLogged_in_user_voted() != null && !feedItem.getLogged_in_user_voted().trim().equals("")) {
                        option.setLoged_in_user_voted(true);
                        if (feedItem.getLogged_in_user_voted() != null && feedItem.getLogged_in_user_voted().trim().equalsIgnoreCase(option.getOptionId())) {
                            option.setVoted(true);
                        } else {
                            option.setVoted(false);
                        }
                    } else {
                        option.setVoted(false);
                        option.setLoged_in_user_voted(false);
                    }
                    option.setVote_user_id(feedItem.getLogged_in_user_voted());
                }
                textPollAdapter.setData(data.getOptions());
                if (data.getPollCanEnd().equalsIgnoreCase("1")) {
                    textPollAdapter.setTimeStamp(Long.parseLong(data.getEndDate()));
                }
                // A poll replaces the title and description with its own heading, taken from the
                // post details.
                viewHolder.descLayout.setVisibility(View.GONE);
                viewHolder.titleLayoutWithImage.setVisibility(View.GONE);
                viewHolder.titleLayoutWithoutImage.setVisibility(View.GONE);
                viewHolder.poll_Text_RV.setAdapter(textPollAdapter);
                viewHolder.poll_layout.setVisibility(View.VISIBLE);
                viewHolder.poll_heading.setText("" + feedItem.getDetails());
            } else {
                viewHolder.descLayout.setVisibility(View.GONE);
                viewHolder.titleLayoutWithImage.setVisibility(View.GONE);
                viewHolder.titleLayoutWithoutImage.setVisibility(View.GONE);
                viewHolder.poll_layout.setVisibility(View.VISIBLE);
                viewHolder.poll_heading.setText("" + feedItem.getDetails());
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                viewHolder.poll_Text_RV.setLayoutManager(layoutManager);
                FeedImagePollAdapter imagePollAdapter = new FeedImagePollAdapter(context, this);
                imagePollAdapter.setFeedItem(feedItem);
                if (data.getCanUserViewResult().equals("1")) {
                    imagePollAdapter.user_can_see_results(true);
                } else {
                    imagePollAdapter.user_can_see_results(false);
                }
                imagePollAdapter.setResourceID(feedItem.getResourceId());
                imagePollAdapter.setResouceType(feedItem.getResourceType());
                // Same vote marking as the text poll, except that the voted state does not require
                // a total vote count.
                for (Option option : data.getOptions()) {
                    if (data.getTotal_vote_count() != null && !data.getTotal_vote_count().equals("0")) {
                        option.setPercentage(calculatePercentage(Double.parseDouble(option.getVoteCount()), Double.parseDouble(data.getTotal_vote_count())));
                    }
                    if (feedItem.getLogged_in_user_voted() != null && !feedItem.getLogged_in_user_voted().trim().equals("")) {
                        option.setLoged_in_user_voted(true);
                        if (feedItem.getLogged_in_user_voted() != null && feedItem.getLogged_in_user_voted().trim().equalsIgnoreCase(option.getOptionId())) {
                            option.setVoted(true);
                        } else {
                            option.setVoted(false);
                        }
                    } else {
                        option.setVoted(false);
                        option.setLoged_in_user_voted(false);
                    }
                    option.setVote_user_id(feedItem.getLogged_in_user_voted());
                }
                imagePollAdapter.setData(data.getOptions());
                if (data.getPollCanEnd() != null && data.getPollCanEnd().equalsIgnoreCase("1")) {
                    imagePollAdapter.setTimeStamp(Long.parseLong(data.getEndDate()));
                }
                viewHolder.poll_Text_RV.setAdapter(imagePollAdapter);
            }
        } else {
            viewHolder.poll_layout.setVisibility(View.GONE);
        }

        // A location with non-empty latitude and longitude drives the MapView lifecycle by hand
        // (onCreate with the stored bundle, then onResume). The map is disabled and loaded
        // asynchronously.
        if (data.getLocation() != null && data.getLocation().getLat() != null
                && !data.getLocation().getLat().isEmpty() && !data.getLocation().getLng().isEmpty()) {
            viewHolder.mapView.onCreate(savedInstanceState);
            viewHolder.mapView.onResume();
            viewHolder.mapView.setEnabled(false);
            viewHolder.mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // A map left from an earlier bind of this holder is cleared before the new one
                    // is adopted.
                    if (viewHolder.mGoogleMap != null) {
                        viewHolder.mGoogleMap.clear();
                    }
                    // open the location in an external maps app
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            // A null title is replaced with "" so the geo URI does not carry the
                            // text "null".
                            if (data.getLocation().getTitle() == null) {
                                data.getLocation().setTitle("");
                            }
                            Uri geoUri = Uri.parse("geo:" + data.getLocation().getLat() + "," + data.getLocation().getLng()
                                    + "?q=(" + data.getLocation().getTitle() + ")@" + data.getLocation().getLat() + "," + data.getLocation().getLng());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                            // The intent starts only when some activity can resolve it, so a
                            // device without a maps app does nothing instead of throwing.
                            if (mapIntent.resolveActivity(context.getPackageManager()) != null) {
                                context.startActivity(mapIntent);
                            }
                        }
                    });
                    viewHolder.map_layout.invalidate();
                    viewHolder.mapView.invalidate();
                    viewHolder.mGoogleMap = googleMap;
                    MapsInitializer.initialize(context);
                    viewHolder.location = data.getLocation().getLocation();
                    if (data != null && data.getLocation() != null && data.getLocation().getLocation() != null) {
                        // A ready map records its row position, expands the area to 140 dp, drops
                        // the pin and zooms to level 15 on the location.
                        mapindexes.add(position);
                        viewHolder.map_layout.setVisibility(View.VISIBLE);
                        viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        android.view.ViewGroup.LayoutParams mapParams = viewHolder.map_layout.getLayoutParams();
                        mapParams.height = UIUtils.dpToPx(140);
                        viewHolder.map_layout.setLayoutParams(mapParams);
                        Drawable pinDrawable = ContextCompat.getDrawable(context, R.drawable.map_pin);
                        if (viewHolder.mGoogleMap != null) {
                            viewHolder.mGoogleMap.addMarker(new MarkerOptions().position(viewHolder.location).icon(MapUtil.bitmapDescriptorFromVector(context, pinDrawable)));
                            viewHolder.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(data.getLocation().getLocation(), 15));
                        }
                    }
                }
            });
        } else {
            viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            android.view.ViewGroup.LayoutParams mapParams = viewHolder.map_layout.getLayoutParams();
            mapParams.height = UIUtils.pxToDp(0);
            viewHolder.map_layout.setLayoutParams(mapParams);
        }

        // Each recorded position either marks this row visible, when it equals position, or
        // collapses its height to zero; with several entries both can happen in turn.
        for (int i = 0; i < mapindexes.size(); i++) {
            if (position == mapindexes.get(i)) {
                viewHolder.map_layout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                android.view.ViewGroup.LayoutParams mapParams = viewHolder.map_layout.getLayoutParams();
                mapParams.height = UIUtils.pxToDp(0);
                viewHolder.map_layout.setLayoutParams(mapParams);
            }
        }

        if (position == 0 && data.getLocation() == null) {
            viewHolder.map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            android.view.ViewGroup.LayoutParams mapParams = viewHolder.map_layout.getLayoutParams();
            mapParams.height = UIUtils.dpToPx(0);
            viewHolder.map_layout.setLayoutParams(mapParams);
        }
    }

    /**
     * Shared across all posts: the first non-zero header and actions heights measured by
     * setHeightOfView.
     */
    private int headerHeight = 0;
    private int commentsStripHeight = 0;

    /**
     * Fills the actions row: tag list, like or view count, comment count, bullet and like/comment
     * strip. The whole row is hidden for chats and for posts whose contents are not shown.
     */
    private void populateBottomActionsView(FeedItem feedItem, ViewHolder viewHolder, int index) {

        int likes = 0, conversations = 0;
        View bottomActionsView = viewHolder.bottomActionsView;
        if ((ResourceUtils.isChat(feedItem.getResourceType())) || !isAckPost(feedItem)) {
            bottomActionsView.setVisibility(View.GONE);

        } else {
            bottomActionsView.setVisibility(View.VISIBLE);

            TextView tags = viewHolder.tags;
            // The tags text comes from FeedDisplayUtils; an empty result hides the tags view and
            // does not count toward showing the info line.
            String tagsDisplayText = FeedDisplayUtils.generateTagsDisplayString(feedItem.getTags(), 2, ",\u00a0", false);
            boolean hasTags = !TextUtils.isEmpty(tagsDisplayText);
            if (hasTags) {
                tags.setText(tagsDisplayText);
                tags.setVisibility(View.VISIBLE);
            } else {
                tags.setVisibility(View.GONE);
            }

            TextView likesBtn = viewHolder.likesBtn;
            likesBtn.setTag(R.id.position, index);
            LikeInfo likeInfo = feedItem.getLikeInfo();

            if (likeInfo != null) {
                // Acknowledge posts count only direct likes and label them Views; other posts add
                // sub-resource likes, so 3 plus 2 gives "5 Likes", and a total of 1 gives "1
                // Like".
                likes = feedItem.getData().getIs_acknowledge_post() ? likeInfo.likesCount : likeInfo.likesCount + likeInfo.subResLikeCount;
            }

            if (likes > 0) {
                likesBtn.setVisibility(View.VISIBLE);
                if (feedItem.getData().getIs_acknowledge_post()) {
                    likesBtn.setText(likes + ((likes > 1) ? " Views" : " View"));
                } else {
                    likesBtn.setText(likes + ((likes > 1) ? " Likes" : " Like"));
                }
            } else {
                likesBtn.setVisibility(View.GONE);
            }

            TextView commentsBtn = viewHolder.commentsBtn;
            commentsBtn.setTag(R.id.position, index);

            conversations = feedItem.getConversationsCount();
            // The label is singular only for exactly one: 1 gives "1 Comment" and 4 gives "4
            // Comments".
            if (conversations > 0) {
                commentsBtn.setVisibility(View.VISIBLE);
                commentsBtn.setText(feedItem.getConversationsCount() + ((conversations > 1) ? " Comments" : " Comment"));
            } else {
                commentsBtn.setVisibility(View.GONE);
            }

            // The info line hides when there are no comments, likes or tags; the bullet shows only
            // when both comments and likes are present.
            if (!(conversations > 0 || likes > 0 || hasTags)) {

                viewHolder.editLikeCommentInfo.setVisibility(View.GONE);
            } else {
                viewHolder.editLikeCommentInfo.setVisibility(View.VISIBLE);

                TextView bullet = viewHolder.bullet;

                if (conversations > 0 && likes > 0) {
                    bullet.setVisibility(View.VISIBLE);
                } else {
                    bullet.setVisibility(View.GONE);
                }
            }

            LikeCommentStrip likeCommentStrip = viewHolder.likeCommentStrip;

            // Position tags let the shared tap handler find the post from the strip and buttons.
            likeCommentStrip.setTag(R.id.position, index);
            if (likeInfo != null) {
                likeCommentStrip.isLiked(likeInfo.likedByMe);
            }

            likeCommentStrip.updateCommentVisibility(feedItem.canComment(true));
            likeCommentStrip.updateLikeVisibility(feedItem.getData().getIs_acknowledge_post(),feedItem.canComment(true));
            // Listeners and fonts are set once per inflated actions view, guarded by the
            // initialized tag.
            if (!isViewInitialized(bottomActionsView)) {

                likesBtn.setOnClickListener(optionClickListenerInternal);
                commentsBtn.setOnClickListener(optionClickListenerInternal);

                likeCommentStrip.setClickListeners(optionClickListenerInternal, optionClickListenerInternal, optionClickListenerInternal);
                StylesConfig.applyRegularMediumFont(likesBtn, StylesConfig.toTextColor);
                StylesConfig.applyRegularMediumFont(commentsBtn, StylesConfig.toTextColor);
                StylesConfig.applyRegularMediumFont(tags, StylesConfig.toTextColor);
                setViewInitialized(bottomActionsView);
            }
        }
    }


    public void setImageSnippetTooltipShown(boolean imageSnippetTooltipShown) {
        isImageSnippetTooltipShown = imageSnippetTooltipShown;
    }

    public boolean isImageSnippetTooltipShown() {
        return isImageSnippetTooltipShown;
    }

    /**
     * Builds the image carousel. With no files, the pager, layout and tooltip are hidden.
     * Otherwise it shows the search match count, creates or updates the pager adapter, shows the
     * snippet tooltip on the first post with images, and sets the layout height.
     */
    private void populateImageCarousel(FeedItem feedItem, final ViewHolder viewHolder, int position, boolean sameFeedItem, int screenWidth) {
        viewHolder.filesMatchesCountContainer.setVisibility(View.GONE);
        final View carouselLayout = viewHolder.imageCarouselLayout;
        if (feedItem.getData().getFiles().size() == 0) {
            viewHolder.carouselViewPager.setVisibility(View.GONE);
            carouselLayout.setVisibility(View.GONE);
            if(viewHolder.snippetTooltip != null)
                viewHolder.snippetTooltip.setVisibility(View.GONE);

        } else {
            if(feedItem.getMatchingFilesCount() > 0 && feedItem.getMatchingFiles() != null)
            {
                int matchesCount = feedItem.getMatchingFiles().size();
                boolean plural = matchesCount > 1;
                // 1 match gives "1 file matches search"; 3 give "3 files match search".
                viewHolder.filesMatchesCountTV.setText(matchesCount + " file" + (plural ? "s" : "") + " match" + (!plural ? "es" : "") + " search");
                viewHolder.filesMatchesCountContainer.setVisibility(View.VISIBLE);
            }
            // The width change is detected before the new width is stored, so the adapter learns
            // whether to rebuild its pages.
            Integer carouselWidthToBeMaintained = (Integer) viewHolder.carouselViewPager.getTag(R.id.tag_screen_width);
            boolean carouselWidthChanged = carouselWidthToBeMaintained != null && carouselWidthToBeMaintained != screenWidth;

            viewHolder.carouselViewPager.setTag(R.id.tag_screen_width, screenWidth);

            // An adapter is created once per pager and its first setFeedItem passes false for both
            // flags; a reused adapter gets sameFeedItem and the width-change result.
            CarouselPagerAdapter carouselPagerAdapter = (CarouselPagerAdapter) viewHolder.carouselViewPager.getAdapter();
            if (carouselPagerAdapter == null) {
                carouselPagerAdapter = new CarouselPagerAdapter(context, (View) viewHolder.imageCarouselLayout.getParent(),viewHolder.carouselViewPager);
                carouselPagerAdapter.setFeedItem(feedItem, position, false, false);
                carouselPagerAdapter.setClickListener(optionClickListenerInternal);
            } else {
                carouselPagerAdapter.setFeedItem(feedItem, position, sameFeedItem, carouselWidthChanged);
            }

            viewHolder.carouselViewPager.setVisibility(View.VISIBLE);
            // The tooltip shows only in an unfiltered feed, on the first post with images, while
            // SnippetTooltipHandler still asks for it. Its height is matched to the carousel after
            // layout, when the measured height is known.
            if(feedHandler.getFilter() == null && feedHandler.isFirstItemWithImage(feedItem) && SnippetTooltipHandler.isShowImageSnippetTooltip(context, false))
            {

                viewHolder.snippetTooltip.setTag(R.id.position, position);
                final View snippetTooltip = viewHolder.snippetTooltip;
                carouselLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        final int carouselLayoutHeight = carouselLayout.getMeasuredHeight();
                        if (carouselLayoutHeight > 0){
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snippetTooltip.getLayoutParams();
                            params.height = carouselLayoutHeight;
                            snippetTooltip.requestLayout();
                        }
                    }
                });

                viewHolder.snippetTooltip.setVisibility(View.VISIBLE);
                // Blocks the comment-row tooltip so both are not shown.
                isImageSnippetTooltipShown = true;
            }else if(viewHolder.snippetTooltip != null){
                viewHolder.snippetTooltip.setVisibility(View.GONE);
            }
            carouselLayout.setVisibility(View.VISIBLE);
            FeedItem.DisplayProperties displayProperties = feedItem.displayProperties;
            // The carousel layout height is taken from the post's precomputed maximum height.
            carouselLayout.getLayoutParams().height = displayProperties.getMaxHeight();
        }
    }

    /**
     * Marks every post that has a gif as hidden; posts without gifs are not touched.
     */
    public void setAllItemsAsHidden() {
        if (feedItems != null) {
            for (FeedItem feedItem : feedItems) {
                FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();
                if (displayProperties.isHasGif()) {
                    displayProperties.setIsHidden(true);
                }
            }
        }
    }

    /**
     * Returns true only when the index is valid and that post has a gif that was marked hidden; a
     * bad index or a post without a gif returns false.
     */
    public boolean setItemAsHidden(int position) {
        if (feedItems != null && position >= 0 && position < feedItems.size()) {
            FeedItem feedItem = feedItems.get(position);
            FeedItem.DisplayProperties displayProperties = feedItem.getDisplayProperties();
            if (displayProperties.isHasGif()) {
                displayProperties.setIsHidden(true);
                return true;
            }
        }
        return false;
    }

    public int getFeedItemsCount() {
        return feedItems.size();
    }


    /**
     * Reads the per-view flag that keeps one-time styling and listener setup from running on every
     * rebind; a null view counts as not initialized.
     */
    private boolean isViewInitialized(View view) {
        return view != null && view.getTag(R.id.feed_item_ui_initialized) != null
               && (boolean) view.getTag(R.id.feed_item_ui_initialized);
    }


    private void setViewInitialized(View view) {
        if (view != null) {
            view.setTag(R.id.feed_item_ui_initialized, true);
        }
    }

    /**
     * Starts the background recomputation of addressee text for a snapshot of the posts; an empty
     * list starts nothing.
     */
    public void invalidateAddresseesDisplayText() {
        if (feedItems.size() > 0) {
            AddresseesDisplayTextUpdaterTask updater = new AddresseesDisplayTextUpdaterTask();
            updater.execute(feedItems.toArray(new FeedItem[feedItems.size()]));
        }
    }

    /**
     * Replaces all posts by clearing both structures and adding through addFeedItem, so a repeated
     * resource id keeps only its first occurrence.
     */
    public void setFeedItems(List<FeedItem> updatedFeedItems) {
        feedItemsMap.clear();
        if (feedItems != null) {
            feedItems.clear();
            for (FeedItem feedItem : updatedFeedItems) {
                addFeedItem(feedItem);
            }
        } else {
            feedItems.addAll(updatedFeedItems);

            List<FeedItem> newItems = new ArrayList<FeedItem>(updatedFeedItems);
            for (FeedItem newItem : newItems) {
                feedItemsMap.put(newItem.getResourceId(), newItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Merges incremental changes. Items with action "ADDED" and an unknown id are inserted at the
     * same index they hold in addedItems, but only while that index is within the current list.
     * Existing posts are then replaced by id; nothing is removed here.
     */
    public void setFeedItems(List<FeedItem> updatedItems, List<FeedItem> deleteItems, List<FeedItem> addedItems) {
        if (feedItems != null) {
            if (addedItems != null && addedItems.size() > 0 && feedItems.size() > 0) {
                boolean added = false;
                for (int i = 0; i < addedItems.size(); i++) {
                    if (addedItems.get(i).getAction().equals("ADDED") && feedItemsMap.get(addedItems.get(i).getResourceId()) == null) {
                        if (i < addedItems.size() && i < feedItems.size()) {
                            // Two new items added to a list of 10 land at positions 0 and 1,
                            // pushing every existing row down by five list positions each.
                            feedItems.add(i, addedItems.get(i));
                            feedItemsMap.put(addedItems.get(i).getResourceId(), addedItems.get(i));
                            added = true;
                        }
                    }
                }
                // Replacements come from deleteItems when at least one item was inserted or when
                // there were no additions; otherwise updatedItems is used.
                if (added) {
                    updatedItems = deleteItems;
                }
            } else {
                updatedItems = deleteItems;
            }
            if (updatedItems != null) {
                for (FeedItem updatedFeedItem : updatedItems) {
                    // Items whose id is not already in the map are ignored. For known ids, both
                    // the map entry and every list slot with an equal id (case-insensitive) get
                    // the new object.
                    FeedItem oldFeedItem = feedItemsMap.get(updatedFeedItem.getResourceId());
                    if (oldFeedItem != null) {
                        feedItemsMap.put(oldFeedItem.getResourceId(), updatedFeedItem);

                        for (int i = 0; i < feedItems.size(); i++) {
                            if (feedItems.get(i).getResourceId().equalsIgnoreCase(oldFeedItem.getResourceId())) {
                                feedItems.set(i, updatedFeedItem);
                            }
                        }
                    }
                }
            }
        } else {
            feedItems = new ArrayList<FeedItem>();
            feedItems.addAll(updatedItems);

            for (FeedItem updatedFeedItem : updatedItems) {
                feedItemsMap.put(updatedFeedItem.getResourceId(), updatedFeedItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Both flags feed the comment tooltip decision in getView.
     */
    public void setReelData(boolean value, boolean isReelShowing) {
        this.isReelHandlingInProcess = value;
        this.isReelShowing = isReelShowing;
    }

    /**
     * Removes each post in turn; like removeFeedItem it does not refresh the list, so the caller
     * must notify.
     */
    public void removeFeedItems(List<FeedItem> feedItemsToRemove) {
        for (FeedItem feedItem : feedItemsToRemove) {
            removeFeedItem(feedItem);
        }
    }


    /**
     * The list removal uses equals on the post object, and the map removal uses its resource id.
     */
    public void removeFeedItem(FeedItem feedItemToRemove) {
        if (feedItemToRemove != null) {
            feedItems.remove(feedItemToRemove);
            feedItemsMap.remove(feedItemToRemove.getResourceId());
        }
    }

    /**
     * Sets the star value on the first post with that id. The same object is put back in the list
     * and map, and the list refreshes 2 seconds later on the main looper.
     */
    public void updateStar(String SourceID, int markstar) {
        FeedItem feedItemUpdate = null;
        for (FeedItem feedItem : feedItems) {
            if (feedItem != null && feedItem.getResourceId() != null && feedItem.getResourceId().equals(SourceID)) {
                feedItem.setStarred(markstar);
                feedItemUpdate = feedItem;
                break;
            }
        }
        if (feedItemUpdate != null) {
            int index = feedItems.indexOf(feedItemUpdate);
            if (index >= 0) {
                feedItems.set(index, feedItemUpdate);

                FeedItem oldFeedItem = feedItemsMap.get(feedItemUpdate.getResourceId());
                if (oldFeedItem != null) {
                    feedItemsMap.put(oldFeedItem.getResourceId(), feedItemUpdate);
                }
                new Handler(Looper.getMainLooper()).postDelayed(this::notifyDataSetChanged, 2000);

            }
        }

    }

    /**
     * Null posts and ids already in the map are skipped. Nothing is refreshed here, so callers
     * notify when they are done.
     */
    public void addFeedItem(FeedItem newFeedItemToAdd) {

        if (newFeedItemToAdd != null) {
            String newFeedItemResourceId = newFeedItemToAdd.getResourceId();
            if (!feedItemsMap.containsKey(newFeedItemResourceId)) {
                feedItems.add(newFeedItemToAdd);
                feedItemsMap.put(newFeedItemResourceId, newFeedItemToAdd);
            }
        }
    }


    /**
     * Appends in order through addFeedItem, so duplicates are dropped.
     */
    public void appendFeedItems(List<FeedItem> newFeedItems) {
        for (FeedItem newFeedItem : newFeedItems) {
            addFeedItem(newFeedItem);
        }
    }

    /**
     * Returns the post with the smallest timestamp, keeping the earlier one on ties (timestamps
     * 50, 30, 30 give the second post), or null for an empty list.
     */
    public FeedItem getOldestFeedItem() {
        FeedItem oldestFeedItem = (feedItems.size() > 0) ? feedItems.get(0) : null;
        if (oldestFeedItem != null) {

            long oldestTimestamp = oldestFeedItem.getTimestamp();
            for (FeedItem feedItem : feedItems) {
                if (feedItem.getTimestamp() < oldestTimestamp) {
                    oldestFeedItem = feedItem;
                    oldestTimestamp = oldestFeedItem.getTimestamp();
                }
            }
        }

        return oldestFeedItem;
    }

    /**
     * Builds the edited-by line. It reads "Edited, <time>" for the owner and "Edited by <name>,
     * <time>" for others, with "Unknown User" when the editor cannot be resolved. When the last
     * share is later than the last modification, it reads "Shared, <share time>" or "Shared by
     * <name>, <share time>".
     */
    private void updateEditedByInfo(FeedItem feedItem) {

        User editorUser = getUserManager().getUserFromId(feedItem.getUpdatedBy());
        if (editorUser == null) {
            editorUser = feedItem.getEditor();
        }
        String editedByNameText = (editorUser != null) ? editorUser.getDisplayName() : "Unknown User";
        StringBuilder stringBuilder = new StringBuilder("Edited");
        // The default time is the cached relative post time, so it must already be set; both the
        // timer tasks and first header bind set it before calling this.
        String editorNameWithTimeStamp = feedItem.getDisplayProperties().getPostUpdatedDisplayTimestamp();
        if(feedItem.getLast_shared_by() != null && !feedItem.getLast_shared_by().isEmpty() && Long.parseLong(feedItem.getLast_shared_timestamp()) > TimeUtils.getDateFromString(feedItem.getLastModifiedDate()).getTime())
        {
            User shared_by_user = getUserManager().getUserFromId(feedItem.getLast_shared_by());
            String shareName = shared_by_user != null ? shared_by_user.getDisplayName() : "Unknown User";
            if(feedItem.getLast_shared_by().equals(feedItem.getCreatedBy()))
                stringBuilder = new StringBuilder("Shared");
            else
                stringBuilder = new StringBuilder("Shared by "+ shareName);
            editorNameWithTimeStamp = TimeUtils.getTimeStampForPost(Long.parseLong(feedItem.getLast_shared_timestamp()));
        }
        else {
            if (!feedItem.getDisplayProperties().isEditorOwner()) {
                stringBuilder.append(" by");
                stringBuilder.append(" ");
                stringBuilder.append(editedByNameText);
            }
        }
        stringBuilder.append(", ");
        stringBuilder.append(editorNameWithTimeStamp);

        feedItem.getDisplayProperties().setEditorNameTimeText(stringBuilder.toString());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Returns the show-post-contents flag; false causes the blurred placeholder and hides the
     * actions row.
     */
    private boolean isAckPost(FeedItem feedItem) {
        if (feedItem.getShow_post_contents())
            return true;
        return false;
    }

    /**
     * Colors the first occurrence of the substring; it must occur in the text, otherwise indexOf
     * gives -1 and the span range is invalid.
     */
    private void setSpanColor(TextView tv, String text, String subtextToModify) {
        tv.setText(text, TextView.BufferType.SPANNABLE);
        Spannable sbb = (Spannable) tv.getText();
        int ind = text.indexOf(subtextToModify);
        sbb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.draft_text_color)), ind, ind + subtextToModify.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Prefers the hierarchy title span when the post has a hierarchy. Email-origin posts get an
     * "Email: " prefix, or "Email: (No Subject)" when showTitle is "0".
     */
    private void setTitleText(FeedItem feedItem, TextView title) {

        if (feedItem.getHierarchy() != null && feedItem.getHierarchy().size() > 0 && feedItem.getDisplayProperties().getPostProcessedTitleTextSpan() != null) {
            title.setText(feedItem.getDisplayProperties().getPostProcessedTitleTextSpan());
        } else {

            if (EmailIntegrationEnum.isEmailReplyEnable(feedItem.getOrigin())) {

                if (feedItem.getData().getShowTitle() != null && feedItem.getData().getShowTitle().equals("0"))
                    title.setText("Email: (No Subject)");
                else
                    title.setText("Email" + ": " + feedItem.getTitle());
            } else {
                title.setText(feedItem.getTitle());
            }

        }
    }

    /**
     * 3 of 12 gives 25.0; a total of 0 would give infinity or NaN, which is why callers skip
     * totals of "0".
     */
    private double calculatePercentage(double obtained, double total) {
        return obtained * 100 / total;
    }

    /**
     * Used by the rewards badge listener; it shares the one-second debounce and sends the badge
     * view's own screen position with the action from its position_feed tag.
     */
    private void onClickFeedItem(View view, FeedItem feedItem) {
        long currentTimestamp = System.currentTimeMillis();
        // ignore repeated clicks within a second
        if (currentTimestamp - lastClickActionTime < 1000) {
            return;
        }

        lastClickActionTime = currentTimestamp;

        final int[] screenLocation[] = {{0, 0}};
        view.getLocationOnScreen(screenLocation[0]);
        int orientation = context.getResources().getConfiguration().orientation;
        FeedItemActionOption action = (FeedItemActionOption) view.getTag(R.id.position_feed);
        optionActionListener.onClickAction(feedItem, false, null, null, action, orientation, 0, screenLocation[0][0], screenLocation[0][1], view.getWidth(), (feedItem.getDisplayProperties().getFeedItemContentHeight() + feedItem.getDisplayProperties().getFeedItemHeaderHeight()), feedItem.getDisplayProperties().getFeedItemCommentsHeight(), false, feedItem.getDisplayProperties().getFeedItemCommentStripHeight(), feedItem.getDisplayProperties().getFeedItemImageCrousalHeight(),false);

    }

    /**
     * Joins the main text and the address, with null treated as empty, and colors everything after
     * the main text black; "3h - at " plus "Park" colors only "Park". The start offset uses
     * String.valueOf so it matches the concatenated length.
     */
    private void doStyleSpanForSecondString(String text1, String textaddress, TextView tv) {

       String text =text1+(textaddress == null ? "" : textaddress);
        Spannable colorSpannable = new SpannableString(text);
        colorSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), String.valueOf(text1).length(),text.length(),0);
        tv.setText(colorSpannable);
    }
}

/*
 * Shows one post in detail: a header with author, addressees, edit time and location, the body as
 * styled HTML in a WebView, an optional map, and a horizontal attachment list for note posts. The
 * fragment receives a serialized DetailResponse in its arguments and fills the header and body
 * from it in onViewCreated. It runs populateView again whenever user data changes or a background
 * scrub of the body text completes. After the page loads, the WebView reports its content height
 * through a JavaScript bridge, detail_tv is hidden, and the map is created if the post has a
 * location. Fields such as AddressStr, atStr, isFirstTime, contentWebViewHeight and mapCreated
 * carry state between these passes.
 */
package com.synodor.android.ui.pinpost;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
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
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.ItemDetail;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.link.LinkItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.WebView;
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
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rewardsbadge.RewardsBadge;
import com.synodor.rewardsbadge.RewardsBadgeView;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * Detail screen fragment; it expects its arguments to carry a DetailResponse under
 * ARG_DETAIL_RESPONSE and keeps view references that inflateResources finds once.
 */
public class DetailPinPostFragment extends ConvoBaseFragment {
    public static final int NON_FILE_TOP_ITEMS_COUNT = 3;
    View gallery_error_layout;
    RelativeLayout header_layout;
    SimpleDraweeView owner_dp_iv;
    SimpleDraweeView editor_dp_iv;
    SimpleDraweeView fav_icon;
    RelativeLayout editor_dp_iv_container;
    WebView link_detail_WebView;
    TextView owner_name_tv;
    TextView addressees_names_tv;
    TextView update_info_tv;
    TextView title_tv;
    TextView detail_tv;
    RelativeLayout link_detail_layout;
    RelativeLayout map_layout;
    MapView map;
    RewardsBadgeView rewardsBadgeView;
    ImageView star_view;
    ImageView mute_view;
    /**
     * Set by the MORE link in the addressees line; populateHeaderView shows the expanded addressee
     * HTML only while this is true.
     */
    private boolean showAllAddresses = false;
    private Button errorViewPost;
    private TextView errorText;
    private View detail_item_content_layout;
    /**
     * Becomes true the first time a known WebView height is applied; after that
     * populateContentView falls back to WRAP_CONTENT so the height reported from JavaScript can
     * take over.
     */
    private boolean contentWebViewHeightSet;
    /**
     * Kept from onCreateView so the map can be created with it later, when the body animation
     * ends.
     */
    private Bundle savedInstanceState;

    private boolean loadFinished = false;
    /**
     * Guards the delayed fade in onPageFinished so a second page-finished event does not start
     * another fade while one runs; reset in the animator's onAnimationEnd.
     */
    private boolean isAnimatingWebViewAlpha = false;
    /**
     * True until the first ScrubDisplayText completes; populateContentView starts the scrub and
     * strips paragraph tags only while it is true.
     */
    private boolean isFirstTime = true;
    /**
     * Tracks whether map.onCreate has run, so the lifecycle methods forward resume, pause and
     * destroy only to a created map; onDestroyView resets it.
     */
    private boolean mapCreated = false;
    /**
     * Bundle key for the serialized DetailResponse read in onViewCreated.
     */
    public static final String ARG_DETAIL_RESPONSE = "detail_response";

    /**
     * Height in device pixels for the body WebView, or 0 when unknown; written by
     * JavaScriptInterface.resize and seeded from the response in populateContentView.
     */
    public int getContentWebViewHeight() {
        return contentWebViewHeight;
    }

    public void setContentWebViewHeight(int contentWebViewHeight) {
        this.contentWebViewHeight = contentWebViewHeight;
    }

    RecyclerView attachment_rv;
    private int contentWebViewHeight = 0;

    /**
     * Overwritten by the response's own id in onViewCreated when arguments are present.
     */
    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Id used by feedItemsChanged to reload this post; starts empty.
     */
    private String resourceId = "";
    /**
     * Response being shown; null until onViewCreated reads it, then read by the populate methods,
     * the listeners and the JavaScript bridge.
     */
    private DetailResponse detailResponse = null;
    public String TAG = DetailPinPostFragment.class.getSimpleName();
    /**
     * Handles FILTER, GO_BACK and external links; built in initMethods.
     */
    private ConvoLinkMovementMethod convoLinkMovementMethod;
    /**
     * Attached to the addressees line; handles HASH_TAG and MORE links.
     */
    private ConvoLinkMovementMethod convoLinkMovementMethodInternal;
    /**
     * Current user-update listener, kept so it can be unregistered before being replaced and in
     * onDestroy.
     */
    private AbstractUserManagerCallback userManagerCallback;

    private View rootView;

    /**
     * Sets the view's text to firstString followed by secondString, with only the second part
     * colored black; a null secondString adds nothing. For example "2h - at " and "Park" give "2h
     * - at Park" with the span over characters 8 to 12. A null firstString still lines up, because
     * the concatenation writes "null" and String.valueOf gives the same four characters.
     */
    private void doStyleSpanForSecondString(String firstString, String secondString, TextView tvWhichNeedsToBeStyled) {
        String temp = firstString + (secondString != null ? secondString : "");

        Spannable spannable = new SpannableString(temp);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        spannable.setSpan(foregroundColorSpan, String.valueOf(firstString).length(), temp.length(), 0);
        tvWhichNeedsToBeStyled.setText(spannable);
    }

    /**
     * Builds both link movement methods. Must run before inflateResources, which attaches
     * convoLinkMovementMethodInternal to the addressees view and would otherwise attach null.
     */
    private void initMethods() {

        this.convoLinkMovementMethod = new ConvoLinkMovementMethod(ConvoMain.context, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView tv, String linkStr) {
                // Filter links are colon separated as FILTER:<type>:<id>, so the handler expects
                // at least three parts; only USER and GROUP types act, and an id the manager does
                // not know is ignored.
                if (linkStr.startsWith("FILTER")) {
                    String s[] = linkStr.split(":");
                    String idType = s[1];
                    String id = s[2];
                    if (idType.equals("USER")) {
                        User user = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getUserFromId(id);
                        if (user != null) {
                            ConvoMain.applyFilter(user);
                        }
                    } else if (idType.equals("GROUP")) {
                        Group group =
                                ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().getGroupFromId(id);
                        if (group != null) {
                            ConvoMain.applyFilter(group);
                        }
                    }
                } else if (linkStr.startsWith("GO_BACK")) {
                    onBackPressed();
                } else {
                    // Anything that is neither a filter link nor a back link goes to
                    // UrlUtils.handleLink.
                    UrlUtils.handleLink(ConvoMain.context, linkStr);
                }
            }
        });

        this.convoLinkMovementMethodInternal = new ConvoLinkMovementMethod(ConvoMain.context, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView tv, String linkStr) {
                // HASH_TAG:<tag> applies a hashtag filter with the text between the first and
                // second colon.
                if (linkStr.startsWith("HASH_TAG")) {
                    String s[] = linkStr.split(":");
                    String hashTag = s[1];
                    ConvoMain.applyHashTagFilter(hashTag);
                } else if (linkStr.equals("MORE")) {
                    // Only sets the flag; the expanded addressees appear the next time
                    // populateHeaderView runs, for example after a user update.
                    showAllAddresses = true;
                } else {
                    ConvoLinkMovementMethod method = convoLinkMovementMethod;
                }
            }
        });
    }

    /**
     * Feed listener registered in onCreateView and removed in onDestroy; on any feed change it
     * reloads this post's detail by resourceId and the current response's resource type.
     */
    private ConvoFilteredWebViewFragment.FeedManagerListener feedManagerDetailListener =
            new ConvoFilteredWebViewFragment.FeedManagerListener() {
                @Override
                public void onPostDeleted(String resourceId) {
                    super.onPostDeleted(resourceId);
                }

                @Override
                public void feedItemsChanged() {
                    FeedManager mgr = ConvoInstanceFactory.getInstance().getFeedManager();
                    // Registers the same listener again before the reload; the call relies on
                    // detailResponse having been set in onViewCreated.
                    mgr.registerListener(feedManagerDetailListener);
                    mgr.loadDetail(null, resourceId,detailResponse.getResourceType());
                }

                @Override
                public void onNotificationUpdateSuccess(DetailResponse response) {
                }
            };
    /**
     * Used by the error page button: it leaves this screen, then switches the tab to the news
     * feed.
     */
    private View.OnClickListener errorViewPostOnClickListenerFeed = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            onBackPressed();
            ConvoMain.changeActiveViewInTab(ConvoMain.Tab.NewsFeed, true);
        }
    };
    /**
     * Inflates the layout, finds views and registers the feed and user listeners; data is bound
     * later, in onViewCreated, once the arguments are read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.detail_pin_post_fragment, container, false);
        // Saved state is kept for map.onCreate, which runs much later in the WebView animation
        // callback.
        this.savedInstanceState = savedInstanceState;
        // Order matters: inflateResources uses the movement method created here.
        initMethods();
        inflateResources();
        ConvoInstanceFactory.getInstance().getFeedManager().registerListener(feedManagerDetailListener);
        registerLoginSuccessCallback();
        return rootView;
    }

    /**
     * Binds the response from the arguments. With no arguments nothing is shown; with arguments
     * the serialized response must be present, since its id is read at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            detailResponse = (DetailResponse) args.getSerializable(ARG_DETAIL_RESPONSE);
            resourceId = detailResponse.getResourceId();
            // Only note responses carry files: image sizes and requests are computed first, so the
            // attachment adapter built next sees filled display properties and per-file image
            // requests.
            if (detailResponse instanceof NoteResponse){
                setImageRelatedDimensions();
                populateFileView();
            }
            populateView();
        }
    }

    /**
     * Looks up the views by id once, then applies the fonts, sizes, background and link handling
     * that do not depend on the post data.
     */
    private void inflateResources() {
        header_layout = rootView.findViewById(R.id.header_layout);
        owner_dp_iv = rootView.findViewById(R.id.owner_dp_iv);
        editor_dp_iv = rootView.findViewById(R.id.editor_dp_iv);
        editor_dp_iv_container = rootView.findViewById(R.id.editor_dp_iv_container);
        owner_name_tv = rootView.findViewById(R.id.owner_name_tv);
        addressees_names_tv = rootView.findViewById(R.id.addressees_names_tv);
        update_info_tv = rootView.findViewById(R.id.update_info_tv);
        fav_icon = rootView.findViewById(R.id.fav_icon);
        title_tv = rootView.findViewById(R.id.title_tv);
        link_detail_layout = rootView.findViewById(R.id.link_detail_layout);
        link_detail_WebView = rootView.findViewById(R.id.link_detail_WebView);
        detail_tv = rootView.findViewById(R.id.detail_tv);
        map_layout = rootView.findViewById(R.id.map_layout);
        map = rootView.findViewById(R.id.map);
        star_view = rootView.findViewById(R.id.star_view);
        mute_view = rootView.findViewById(R.id.mute_view);
        attachment_rv = rootView.findViewById(R.id.attachment_rv);
        gallery_error_layout = rootView.findViewById(R.id.gallery_error_layout);
        errorViewPost = rootView.findViewById(R.id.gallery_view_post);
        errorText = rootView.findViewById(R.id.galley_oops_content);
        detail_item_content_layout = rootView.findViewById(R.id.detail_item_content_layout);
        rewardsBadgeView = rootView.findViewById(R.id.rewards_badge_view);

        // Before Jelly Bean the WebView background is fully transparent; from Jelly Bean on it is
        // black with alpha 0x01, nearly but not fully transparent.
        if (link_detail_WebView instanceof WebView) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                link_detail_WebView.setBackgroundColor(0x00000000);
            } else
                link_detail_WebView.setBackgroundColor(Color.argb(0x01, 0, 0, 0));
        }

        StylesConfig.applyBodyTitleTextStyle(title_tv);

        StylesConfig.applyRegularFont(detail_tv);

        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        float newTextSize = ConvoMain.context.getResources().getDimension(R.dimen.kRegularFontSize);
        detail_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);

        // 101 / 100 gives a line spacing multiplier of 1.01 with no added pixels.
        int value = 101;
        float sp = (float) value / 100;
        detail_tv.setLineSpacing(0, sp);

        // Addressee names are links; their link color matches the text color and clicks go to the
        // internal handler.
        addressees_names_tv.setTextColor(StylesConfig.toTextColor);
        addressees_names_tv.setLinkTextColor(StylesConfig.toTextColor);
        addressees_names_tv.setMovementMethod(convoLinkMovementMethodInternal);
    }

    /**
     * Location suffix for the update line and the separator placed before it; populateHeaderView
     * and populateContentView both write them, and the update line reads them.
     */
    private String AddressStr = "";
    private String atStr  = "";

    /**
     * Header runs before content; populateContentView then rewrites AddressStr and atStr for
     * detail responses.
     */
    private void populateView() {
        populateHeaderView();
        populateContentView();
    }

    /**
     * Computes, for each attached file of a note response, a thumbnail size that fits a 284 by 299
     * box scaled by screen density and a container size of at least 170 by 180 dp. Results are
     * appended to the display property lists in file order, and the tallest container is stored as
     * maxHeight. It also builds a thumbnail and a full image request for each file.
     */
    private void setImageRelatedDimensions(){
        List<ConvoFile> files = ((NoteResponse) detailResponse).getFiles().getFiles();
        int fileCount = files.size();
        // Display properties are created on demand so the lists written below exist.
        if (detailResponse != null && detailResponse.getDisplayProperties() == null) {
            detailResponse.setDisplayProperties(new DetailResponse.DisplayProperties());
        }
        // density converts dp to pixels; at density 2 the minimum container is 340 by 360 pixels.
        float scale = ConvoMain.context.getResources().getDisplayMetrics().density;
        int MIN_DP_HEIGHT_FILE_ITEM = 180;
        int MIN_DP_WIDTH_FILE_ITEM = 170;
        int MIN_HEIGHT_FILE_ITEM = (int) (MIN_DP_HEIGHT_FILE_ITEM * scale);
        int MIN_WIDTH_FILE_ITEM = (int) (MIN_DP_WIDTH_FILE_ITEM * scale);
        int maxHeight = 0;
        String resourceId = detailResponse.getResourceId();

        for (int i = 0; i < fileCount; i++) {
            FeedItemFile file = (FeedItemFile) files.get(i);
            int fileWidth = file.getWidth();
            int fileHeight = file.getHeight();

            // A video that cannot be played is sized 0 by 0, which takes the small-file branch and
            // ends at the minimum container size.
            if (file.isVideo() && !file.isPlayableVideo()) {
                fileWidth = 0;
                fileHeight = 0;
            }

            int thumbWidth;
            int thumbHeight;

            // Files larger than the box on either side are scaled to fit it. At density 2, a 568
            // by 299 image has proportion about 1.90, above 284/299 (about 0.95), so the thumbnail
            // is 568 wide and about 299 high (284 / 1.90 * 2). A 300 by 600 image has proportion
            // 0.5, so its height becomes 598 and its width 299 (299 * 0.5 * 2). A height of 0 with
            // a width over 284 makes the proportion infinite and the thumbnail height 0.
            if (!(fileWidth <= 284 && fileHeight <= 299)) {
                float proportionThumb = (float) fileWidth / (float) fileHeight;
                if (proportionThumb >= 284f / 299f) {
                    thumbWidth = (int) (284 * scale);
                    thumbHeight = (int) (284 / proportionThumb * scale);
                } else {
                    thumbHeight = (int) (299 * scale);
                    thumbWidth = (int) (299 * proportionThumb * scale);
                }
            } else {
                thumbWidth = (int) (fileWidth * scale);
                thumbHeight = (int) (fileHeight * scale);
            }
            // The four lists are appended to, not cleared, so entry i in each matches file i only
            // when they start empty.
            detailResponse.getDisplayProperties().getThumbWidths().add(thumbWidth);
            detailResponse.getDisplayProperties().getThumbHeights().add(thumbHeight);
            // Containers take the minimum where the thumbnail is smaller: the 200 by 400 thumbnail
            // above gets a 340 by 400 container at density 2.
            detailResponse.getDisplayProperties().getContainerWidths().add(thumbWidth < MIN_WIDTH_FILE_ITEM ? MIN_WIDTH_FILE_ITEM : thumbWidth);
            int containerHeight = thumbHeight < MIN_HEIGHT_FILE_ITEM ? MIN_HEIGHT_FILE_ITEM : thumbHeight;
            detailResponse.getDisplayProperties().getContainerHeights().add(containerHeight);
            if (containerHeight > maxHeight)
                maxHeight = containerHeight;
            if (file != null && file.getType() != null)
                if (file.getType().equals("gif")) {
                    detailResponse.getDisplayProperties().setHasGif(true);
                }

            // A missing app instance id is set to 0 so intValue() below has a value to read.
            if (file.getAppInstanceId() == null) {
                file.setAppInstanceId(0);
            }

            // The thumbnail request uses the file URL for this resource; the main request uses the
            // local path FileUtils builds from resource id, original name and instance id.
            String thumbPath = file.getFileUrl(resourceId, ConvoMain.context, null);
            Uri thumbUri = Uri.parse(thumbPath);
            String file_location = FileUtils.getFilePath(resourceId, file.getOriginalName(), file.getAppInstanceId().intValue());
            ImageRequest requestThumb = ImageRequestBuilder.
                    newBuilderWithSource(thumbUri).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build();
            ImageRequest requestMain = ImageRequestBuilder.
                    newBuilderWithSource(Uri.parse(file_location)).setCacheChoice(ImageRequest.CacheChoice.DEFAULT).build();
            file.setRequestThumb(requestThumb);
            file.setRequestMain(requestMain);
        }
        // maxHeight is the tallest container across all files, or 0 when there are none.
        detailResponse.getDisplayProperties().setMaxHeight(maxHeight);
    }

    /**
     * Fills the header: location suffix, star and mute icons, author avatar and name, rewards
     * badges, addressee line and the created-or-edited line. It runs again after the scrub
     * finishes and on every user update, so each run sets these views from the current response
     * again.
     */
    private void populateHeaderView() {
        UserManager userManager = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager();
        if (detailResponse != null) {
            ItemDetail detailItem = detailResponse.getItem();

            // An address is used only when latitude and longitude are present and latitude is not
            // empty; the location title becomes AddressStr, preceded by " - at ".
            if (detailItem.getLocation() != null && detailItem.getLocation().getLat() != null &&
                    detailItem.getLocation().getLng() != null) {
                if (!detailItem.getLocation().getLat().equalsIgnoreCase("")) {
                    AddressStr = detailItem.getLocation().getTitle();
                    atStr = " - at ";
                } else {
                    AddressStr = "";
                    atStr = "";
                }
            } else {
                AddressStr = "";
                atStr = "";
            }
            // An ivl of 0 or -1 replaces AddressStr with a resource message led by a space, while
            // atStr keeps what the location check set; with no location the line ends in the
            // timestamp followed by that message.
            if (detailItem.getIvl() == 0) {
                AddressStr = " "+ConvoMain.context.getResources().getString(R.string.location_permission_not_granted);
            } else if (detailItem.getIvl() == -1) {
                AddressStr = " "+ConvoMain.context.getResources().getString(R.string.location_not_fetched);
            }

            star_view.setVisibility(detailResponse.isStarred() ? View.VISIBLE : View.GONE);
            mute_view.setVisibility(detailResponse.isMuted() ? View.VISIBLE : View.GONE);

            String userId = detailItem.getCreatedBy();
            // The author block, with avatar, name and badges, is filled only when the post has a
            // creator id.
            if (userId != null && !userId.isEmpty()) {
                owner_name_tv.setTag(userId);
                User user = userManager.getUserFromId(detailItem.getCreatedBy());
                StylesConfig.applyRegularLargeFont(owner_name_tv);

                FrescoLoader.setHierarchy(owner_dp_iv, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
                if (user != null) {
                    String url = UserUtils.getUserImageUrl(user, null);
                    Drawable fallbackImage = ImageUtil.getDrawableWithNameInitials(ConvoMain.context, user);
                    FrescoLoader.setImages(owner_dp_iv, url, fallbackImage);
                    owner_name_tv.setText(user.getDisplayName());
                    owner_dp_iv.setTag(R.id.tag_user,user);
                }else {
                    FrescoLoader.setImages(owner_dp_iv, null, ImageUtil.getDrawableWithNameInitials(ConvoMain.context, "Unknown User"));
                    owner_name_tv.setText("Unknown User");
                }

                // rewards badge
                if (LoginInformation.getCurrentLoginData().getNetwork_settings().Is_awards_feature_enabled()) {
                    // One badge per award of the author, with title, icon and assigned date; the
                    // timestamp string is parsed as a long, so a non-numeric value throws
                    // NumberFormatException. A missing author gives an empty list.
                    ArrayList<RewardsBadge> rewardsBadgeList = new ArrayList<>();
                    if (user != null) {
                        for (AccountRewardsData rewardsData : user.getAwardsArray()) {
                            RewardsBadge badge = new RewardsBadge(userManager.getUserRewardTitle(rewardsData.getAward_id()),
                                    FileUtils.getAwardIcon(rewardsData.getAwardId()),
                                    TimeUtils.getRewardAssignDate(Long.parseLong(rewardsData.getAssigned_timestamp())),
                                    userId);
                            rewardsBadgeList.add(badge);
                        }
                    }
                    // Tooltips are off for this view; on tablets the count text gets a 5 dp size.
                    rewardsBadgeView.setBadgesList(rewardsBadgeList);
                    rewardsBadgeView.setEnableToolTip(false);
                    if (DeviceUtils.isTablet())
                        rewardsBadgeView.setCountTextSize(UIUtils.dpToPx(5));
                } else {
                    // With awards turned off for the network the badge view is hidden.
                    rewardsBadgeView.setVisibility(View.GONE);
                }
            }

            // Style and handler are set again here because the header may be repopulated.
            addressees_names_tv.setTextColor(StylesConfig.toTextColor);
            StylesConfig.applyRegularMediumFont(addressees_names_tv);
            addressees_names_tv.setLinkTextColor(StylesConfig.toTextColor);
            addressees_names_tv.setMovementMethod(convoLinkMovementMethodInternal);
            // The expanded addressee HTML is used once the MORE link has been clicked and that
            // entry exists; otherwise the collapsed HTML is shown, but only when the expanded
            // entry also exists, so with no expanded entry the view keeps its previous text.
            if (showAllAddresses && detailResponse.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtmlExpanded") != null) {
                addressees_names_tv.setText(
                        Html.fromHtml((String) detailResponse.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtmlExpanded")));
            } else {
                if (detailResponse.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtmlExpanded") != null) {
                    addressees_names_tv.setText(Html.fromHtml(
                            (String) detailResponse.getAddresseesNamesStringMap().get("addresseesNamesStringBuilderHtml")
                    ));
                }
            }
            // Runs after setText so the new link spans lose their underline.
            URLSpanNoUnderline.stripUnderlines(addressees_names_tv);

            StylesConfig.applyRegularMediumFont(update_info_tv);
            update_info_tv.setTextColor(StylesConfig.toTextColor);
            FrescoLoader.setHierarchy(editor_dp_iv, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);
            // The editor avatar starts hidden and is shown only for an edit by someone other than
            // the author.
            editor_dp_iv_container.setVisibility(View.GONE);
            // With both edit date and editor present, an edit date equal to the creation date
            // counts as unedited, and the line is the timestamp, the separator and the address.
            if (detailItem.getLastEditDate() != null && !detailItem.getLastEditDate().isEmpty() && detailItem.getLastEditBy() != null && !detailItem.getLastEditBy().isEmpty()) {
                if (detailItem.getLastEditDate().equals(detailItem.getCreatedDate())) {
                    //user just created recently
                    if (detailItem != null && detailItem.getLastEditDate() != null &&
                            TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime()) != null &&
                            !StringUtil.isBlank(detailItem.getLastEditDate())) {
                        String firstString = TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime())
                                + atStr;
                        update_info_tv.setText(firstString + AddressStr);
                        doStyleSpanForSecondString(firstString, AddressStr, update_info_tv);
                    } //end of if condition -- date is available
                } else { //-- user edited recently
                    //get info about the editor
                    User editorUser = userManager.getUserFromId(detailItem.getLastEditBy());
                    // Known editor: the line reads "Edited, " or, when the editor is not the
                    // author, "Edited by <display name>, ", followed by the timestamp and
                    // separator, and doStyleSpanForSecondString colors the address. An unknown
                    // editor falls back to the plain timestamp line.
                    if (editorUser != null) {
                        StringBuilder lastEditStringBuilder = new StringBuilder("Edited");
                        if (!editorUser.getUserId().equals(userId)) {
                            editor_dp_iv_container.setVisibility(View.VISIBLE);
                            String url = UserUtils.getUserImageUrl(editorUser, null);
                            Drawable fallbackImage = ImageUtil.getDrawableWithNameInitials(ConvoMain.context, editorUser);
                            FrescoLoader.setImages(editor_dp_iv, url, fallbackImage);
                            lastEditStringBuilder.append(" by ").append(editorUser.getDisplayName());
                            editor_dp_iv.setTag(R.id.tag_user,editorUser);
                        }
                        lastEditStringBuilder.append(", ");

                        if (detailItem != null && detailItem.getLastEditDate() != null &&
                                TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime()) != null &&
                                !StringUtil.isBlank(detailItem.getLastEditDate())) {
                            lastEditStringBuilder.append(TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime()))
                                    .append(atStr);

                            String firstString;
                            firstString = lastEditStringBuilder.toString();

                            update_info_tv.setText(firstString + AddressStr);
                            doStyleSpanForSecondString(firstString, AddressStr, update_info_tv);
                        }else {
                            update_info_tv.setText(lastEditStringBuilder.toString() + AddressStr);
                            doStyleSpanForSecondString(lastEditStringBuilder.toString(), AddressStr, update_info_tv);
                        }
                    } else {
                        if (detailItem != null && detailItem.getLastEditDate() != null &&
                                TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime()) != null &&
                                !StringUtil.isBlank(detailItem.getLastEditDate())) {
                            String firstString =
                                    TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime())
                                            + atStr;
                            update_info_tv.setText(firstString + AddressStr);
                            doStyleSpanForSecondString(firstString, AddressStr, update_info_tv);
                        }
                    }
                } // end of else, -- user edited recently
            }        //end of if condition - edit info is available

            else { //edit info is not provided

                // Without edit info, the line is built from the last edit date alone when it is
                // present and yields a timestamp.
                if (detailItem != null && detailItem.getLastEditDate() != null) {
                    if (TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime()) != null &&
                            !StringUtil.isBlank(detailItem.getLastEditDate())) {
                        String firstString =
                                TimeUtils.getTimeStampForPost(TimeUtils.getDateObjectFromDateString(detailItem.getLastEditDate()).getTime())
                                        + atStr;
                        update_info_tv.setText(firstString + AddressStr);
                        doStyleSpanForSecondString(firstString, AddressStr, update_info_tv);
                    }
                }
            }
        }   //end of if detailResponse != null
    }   //end of populateHeaderView

    /**
     * Second content pass, run from ScrubDisplayText once the scrubbed text exists. It sets
     * favicon and title and picks the plain text for detail_tv: the scrubbed text for detail
     * responses, otherwise the feed item's processed span or text, or the preview HTML turned into
     * text. The WebView is left INVISIBLE, keeping its layout space, until the delayed fade in
     * onPageFinished shows it.
     */
    private void populateContentViewForAnimation() {
        link_detail_WebView.setVisibility(View.GONE);

        if (resourceId != null) {
            detailResponse.setUpdated(true);
            if (detailResponse != null && detailResponse.isUpdated()) {
                ItemDetail detailItem = detailResponse.getItem();

                if (detailItem != null) {

                    if (ResourceUtils.isLink(detailItem.getType())) {
                        LinkItemDetail detailLinkItem = (LinkItemDetail) detailItem;
                        if (!TextUtils.isEmpty(detailLinkItem.getIcon())) {
                            fav_icon.setVisibility(View.VISIBLE);
                            FrescoLoader.load(fav_icon,FileUtils.getFaviconIconPath(detailLinkItem.getIcon()));
                        }
                    }

                    boolean showTitle = detailResponse.getItem().showTitle();
                    String parsedTitle = HtmlParserUtil.htmlToText(detailResponse.getItem().getTitle());

                    if (!TextUtils.isEmpty(parsedTitle) && showTitle) {
                        title_tv.setVisibility(View.VISIBLE);
                        title_tv.setText(parsedTitle);
                    } else {
                        title_tv.setVisibility(View.GONE);
                    }
                    link_detail_WebView.setVisibility(View.INVISIBLE);

                    // An empty or null complete text falls back to the preview text.
                    String completeText =  detailResponse.getItem().getCompleteText();
                    String previewText = detailResponse.getItem().getPreviewText();
                    String txt = null;
                    if (completeText != null){
                        if (completeText.isEmpty())
                            completeText = previewText;
                    } else {
                        completeText = previewText;
                    }
                    // For detail responses a blank body hides the text area; a body with no
                    // scrubbed text yet leaves txt null and detail_tv unchanged.
                    if (detailResponse.isDetailResponse()) {
                        if (!StringUtil.isBlank(completeText))
                        {
                            if (detailResponse.getDisplayProperties() != null  && detailResponse.getDisplayProperties().getScrubbedDisplayText() != null) {
                                txt = detailResponse.getDisplayProperties().getScrubbedDisplayText();
                            }
                        } else {
                            link_detail_layout.setVisibility(View.GONE);
                        }
                    } else {
                        // Non-detail responses prefer the feed item's styled span, then its
                        // processed text, and hide the area when both are blank.
                        if(detailResponse.getBaseFeedItem()!=null){
                            if (detailResponse.getBaseFeedItem().displayProperties.getPostProcessedTextSpan() != null) {
                                txt = detailResponse.getBaseFeedItem().displayProperties.getPostProcessedTextSpan().toString();
                            } else
                            if (!StringUtil.isBlank(detailResponse.getBaseFeedItem().displayProperties.getPostProcessedText())) {
                                txt = detailResponse.getBaseFeedItem().displayProperties.getPostProcessedText();
                            } else {
                                link_detail_layout.setVisibility(View.GONE);
                            }
                        }else {
                            // With no feed item, the preview HTML is turned into text and the area
                            // is shown only when that text is not blank.
                            String htmlStr = detailResponse.getItem().getPreviewText();
                            String temp = HtmlParserUtil.htmlToText(htmlStr);
                            if (!StringUtil.isBlank(temp)) {
                                link_detail_layout.setVisibility(View.VISIBLE);
                                txt=temp;
                            } else {
                                link_detail_layout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // detail_tv keeps its current text when no text was chosen.
                    if (!StringUtil.isBlank(txt))
                        detail_tv.setText(txt);
                }
            }
        }
    }

    /**
     * Builds the body HTML and loads it into the WebView, for detail responses only; other
     * responses leave the content views as they are. The body is the complete text or the preview,
     * plus a link for link posts; with no body, no link and no location the WebView is not loaded.
     * On the first run it also starts ScrubDisplayText, whose result drives
     * populateContentViewForAnimation.
     */
    private void populateContentView() {
        ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
        ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager();

        if (detailResponse != null && detailResponse.isDetailResponse()) {
            ItemDetail detailItem = detailResponse.getItem();
            if (detailItem != null) {
                // A location with non-empty latitude sets AddressStr and atStr when longitude is
                // also present; a missing location or empty latitude clears both.
                if (detailItem.getLocation() != null && detailItem.getLocation().getLat() != null &&
                        !detailItem.getLocation().getLat().equalsIgnoreCase("")) {
                    if (detailItem.getLocation().getLat() != null && detailItem.getLocation().getLng() != null) {
                        AddressStr = detailItem.getLocation().getTitle();
                        atStr = " - at ";
                    }
                } else {
                    AddressStr = "";
                    atStr = "";
                }
            }

            if (detailItem != null) {
                String link = null;
                boolean isLink = ResourceUtils.isLink(detailItem.getType());
                boolean showTitle = detailResponse.getItem().showTitle();
                String parsedTitle = HtmlParserUtil.htmlToText(detailItem.getTitle());

                // Link posts store their source URL as a tag on the title; other posts drop any
                // click listener on it.
                if (isLink) {
                    link = ((LinkItemDetail) detailItem).getSource();
                    title_tv.setTag(R.id.url,link);
                } else {
                    title_tv.setOnClickListener(null);
                }

                if (!TextUtils.isEmpty(parsedTitle) && showTitle) {
                    title_tv.setVisibility(View.VISIBLE);
                    title_tv.setText(parsedTitle);
                } else {
                    title_tv.setVisibility(View.GONE);
                }
                ConvoMain.context.getLastFragment();
                fav_icon.setVisibility(View.GONE);
                if (isLink) {
                    LinkItemDetail detailLinkItem = (LinkItemDetail) detailItem;
                    if (!TextUtils.isEmpty(detailLinkItem.getIcon())) {
                        fav_icon.setVisibility(View.VISIBLE);
                        FrescoLoader.load(fav_icon,FileUtils.getFaviconIconPath(detailLinkItem.getIcon()));
                    }
                }

                // hasCompleteText ends false when both complete and preview text are blank.
                boolean hasCompleteText = true;
                String completeText = detailResponse.getItem().getCompleteText();
                String previewText = detailResponse.getItem().getPreviewText();
                if (completeText != null){
                    if (completeText.isEmpty())
                        completeText = previewText;
                } else
                    completeText = previewText;

                if (StringUtil.isBlank(completeText)) {
                    hasCompleteText = false;
                }

                // A location alone is enough to load the WebView, so onPageFinished can still
                // create the map for a post with no text.
                if (hasCompleteText || isLink || detailItem.getLocation() != null) {
                    String strippedHtml;
                    strippedHtml = hasCompleteText ? completeText : "";
                    String startBR = "<br>";
                    // Only on the first pass: the scrub starts in the background with the raw
                    // text, paragraph openings are removed and closings become line breaks, so
                    // "<p>Hi</p>" becomes "Hi<br>".
                    if (hasCompleteText && isFirstTime) {
                        new ScrubDisplayText().execute(completeText);
                        strippedHtml = completeText.replaceAll("<p[^>]*>", "");
                        strippedHtml = strippedHtml.replaceAll("<\\/p>", "<br>");
                    }
                    // Link posts append their source as a link; a <br> separates it from a
                    // non-empty body, so "Hi<br>" becomes "Hi<br><br>" followed by the markup from
                    // CustomTextUtils.createSimpleLink.
                    if (isLink) {
                        String strippedLink = "";

                        if (hasCompleteText) { //if size of body is 0, don't add startBR
                            strippedLink += startBR;
                        }
                        strippedLink += CustomTextUtils.createSimpleLink(link, link);

                        if (strippedHtml != null) {
                            strippedHtml += strippedLink;
                        } else {
                            strippedHtml = strippedLink;
                        }
                    }
                    link_detail_layout.setVisibility(View.VISIBLE);
                    link_detail_WebView.getViewTreeObserver();
                    final WebSettings settings = link_detail_WebView.getSettings();
                    settings.setUseWideViewPort(false);
                    settings.setDefaultFontSize(15);
                    // JavaScript is turned on so the page can call back through the object exposed
                    // as Android.
                    link_detail_WebView.getSettings().setJavaScriptEnabled(true);
                    link_detail_WebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
                    // A height saved on the response by an earlier load is reused when this
                    // fragment has none yet.
                    if (getContentWebViewHeight() == 0 && detailResponse.getDetailWebViewHeight() != 0) {
                        setContentWebViewHeight(detailResponse.getDetailWebViewHeight());
                    }

                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) link_detail_WebView.getLayoutParams();
                    // A known height is applied only once, on the first pass after it is known;
                    // with no height, or on later passes, the WebView wraps its content. Both
                    // branches change the same layout params object.
                    if ((!(getContentWebViewHeight() != 0)) || contentWebViewHeightSet) {
                        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    } else {
                        contentWebViewHeightSet = true;
                        link_detail_WebView.getLayoutParams().height = getContentWebViewHeight();
                    }
                    link_detail_WebView.setLayoutParams(layoutParams);

                    // Links in the body become anchors, the body style is applied, and any
                    // remaining <p>/<P> tags are removed, with closing tags replaced by <br />.
                    final String linkifiedBody = HtmlParserUtil.linkifyForWebview(strippedHtml);

                    displayBodyText = StylesConfig.applyHtmlBodyTextStyle(linkifiedBody, ConvoMain.context);
                    displayBodyText = displayBodyText.replaceAll("<p>|<P>", "");
                    displayBodyText = displayBodyText.replaceAll("</p>|</P>", "<br />");
                    link_detail_WebView.setVisibility(View.VISIBLE);
                    // With a null base URL the page loads as data, decoded as UTF-8.
                    link_detail_WebView.loadDataWithBaseURL(null,
                            displayBodyText, "text/html", "utf-8", null);

                    link_detail_WebView.setWebViewClient(new WebViewClient() {
                        // Every link tap ends here and returning true keeps the WebView from
                        // navigating: geo URLs open map options, all others go to
                        // UrlUtils.handleLink.
                        @Override
                        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                            if (url.startsWith("geo")) {
                                HtmlParserUtil.showMapOptions(ConvoMain.context, url);
                            } else {
                                UrlUtils.handleLink(ConvoMain.context, url);
                            }
                            return true;
                        }

                        // Asks the page for its body height, which comes back through
                        // JavaScriptInterface.resize, calls init() on API 23 and up, and sets the
                        // height back to WRAP_CONTENT. After 500 ms it hides detail_tv and, if the
                        // post has a location, creates and shows the map.
                        @Override
                        public void onPageFinished(android.webkit.WebView view, String url) {
                            loadFinished = true;
                            link_detail_WebView.loadUrl("javascript:Android.resize(document.body.getBoundingClientRect().height)");

                            if (!DeviceUtils.isBelowApiLevel(23)) {
                                link_detail_WebView.loadUrl("javascript:(init())");
                            }

                            link_detail_WebView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            link_detail_WebView.invalidate();

                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Runs only when no fade is in progress and either the text
                                    // view is still visible or the WebView is hidden.
                                    if (!isAnimatingWebViewAlpha && (detail_tv.getVisibility() == View.VISIBLE || link_detail_WebView.getVisibility() == View.INVISIBLE || link_detail_WebView.getVisibility() == View.GONE)) {
                                        link_detail_WebView.setVisibility(View.VISIBLE);

                                        ObjectAnimator anim = ObjectAnimator.ofFloat(link_detail_WebView, View.ALPHA, 0.0f, 1.0f);
                                        anim.setDuration(10);

                                        isAnimatingWebViewAlpha = true;
                                        // Zero duration: detail_tv is hidden as the animation
                                        // starts, and the map work runs when it ends.
                                        ObjectAnimator anim_detail_tv = ObjectAnimator.ofFloat(detail_tv, View.ALPHA, 1.0f, 0.0f);
                                        anim_detail_tv.setDuration(0);
                                        anim_detail_tv.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                detail_tv.setVisibility(View.GONE);

                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                isAnimatingWebViewAlpha = false;
                                                // A location with non-empty latitude gets a live
                                                // map; any other post collapses the map container to
                                                // 0 height.
                                                if (detailItem.getLocation() != null && detailItem.getLocation().getLat() != null &&
                                                        !detailItem.getLocation().getLat().equalsIgnoreCase("")) {
                                                    if (detailItem != null && detailItem.getLocation() != null) {
                                                        // onCreate runs once per view with the state saved
                                                        // in onCreateView; later passes only resume the map.
                                                        if (!mapCreated) {
                                                            map.onCreate(savedInstanceState);
                                                            mapCreated = true;
                                                        }
                                                        map.onResume();
                                                        map.setEnabled(true);
                                                        map.getMapAsync(new OnMapReadyCallback() {
                                                            // When the map is ready, gestures are enabled, the
                                                            // container is set to 140 dp, and a pin marker is
                                                            // placed at the location with the camera at zoom 15.
                                                            @Override
                                                            public void onMapReady(GoogleMap googleMap) {

                                                                googleMap.getUiSettings().setAllGesturesEnabled(true);
                                                                MapsInitializer.initialize(ConvoMain.context);

                                                                map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                                                ViewGroup.LayoutParams params = map_layout.getLayoutParams();
                                                                int mapHeight = UIUtils.dpToPx(140);
                                                                params.height = mapHeight;
                                                                map_layout.setLayoutParams(params);

                                                                Drawable defaultPinnedVector = ContextCompat.getDrawable(ConvoMain.context, R.drawable.map_pin);
                                                                if (!detailItem.getLocation().getLat().isEmpty() && !detailItem.getLocation().getLat().isEmpty()) {
                                                                    googleMap.addMarker(new MarkerOptions().position(detailItem.getLocation().getLocation()).icon(MapUtil.bitmapDescriptorFromVector(ConvoMain.context, defaultPinnedVector)));
                                                                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(detailItem.getLocation().getLocation(), 15));
                                                                }
                                                            }
                                                        });
                                                    }

                                                } else {

                                                    map_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                                                    ViewGroup.LayoutParams params = map_layout.getLayoutParams();
                                                    int mapHeight = UIUtils.dpToPx(0);
                                                    params.height = mapHeight;
                                                    map_layout.setLayoutParams(params);
                                                }

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        });
                                        anim_detail_tv.start();

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        }, 75);

                                    }
                                }
                            }, 500);

                        }

                        // Returning true means the WebView does not process key events itself.
                        @Override
                        public boolean shouldOverrideKeyEvent(android.webkit.WebView view, KeyEvent event) {
                            return true;
                        }
                    });

                    // The body acts as static content: no focus, long presses are consumed, and
                    // the text selection menu and haptic feedback are off.
                    link_detail_WebView.setFocusable(false);
                    link_detail_WebView.setFocusableInTouchMode(false);
                    link_detail_WebView.setLongClickable(false);
                    link_detail_WebView.setOnLongClickListener(v -> true);
                    link_detail_WebView.setTextSelectionMenuEnabled(false);
                    link_detail_WebView.setHapticFeedbackEnabled(false);
                }
            } else {
                // With no item, the text area is hidden.
                link_detail_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs FeedDisplayUtils.scrubDetailText on the body off the main thread; on the main thread it
     * stores the result in the response's display properties, creating them if needed, and
     * repopulates the screen.
     */
    class ScrubDisplayText extends AsyncTask<String, Integer, String> {

        /** The task run in the background. */
        protected String doInBackground(String... text) {
            String translatedTxt = FeedDisplayUtils.scrubDetailText(text[0]);
            return translatedTxt;
        }

        /** Once the task done, update the view. */
        protected void onPostExecute(String translatedTxt) {
            if (detailResponse != null) {
                if (detailResponse.getDisplayProperties() == null) {
                    detailResponse.setDisplayProperties(new DetailResponse.DisplayProperties());
                }
                detailResponse.getDisplayProperties().setScrubbedDisplayText(translatedTxt);
            }
            // populateContentView, reached through populateView, reads isFirstTime, so both calls
            // still see it as true; it is cleared only afterwards.
            populateContentViewForAnimation();
            populateView();
            isFirstTime = false;

        }
    }

    /**
     * The styled HTML last loaded into the WebView.
     */
    private String displayBodyText = "";

    /**
     * Object exposed to page scripts as Android; the WebView calls its annotated methods on a
     * background thread, not the main thread.
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void log(String message) {
            Log.d("ConsoleLog: ", message);
        }

        /**
         * Receives the body height in CSS pixels and converts it with screen density, so 300 at
         * density 2.5 gives 750. The height is stored on the fragment and the response, and
         * applied to the WebView through the main looper, since views may only change there.
         */
        @JavascriptInterface
        public void resize(final float height) {
            setContentWebViewHeight(((int) (height * ConvoMain.context.getResources().getDisplayMetrics().density)));
            detailResponse.setDetailWebViewHeight(((int) (height * ConvoMain.context.getResources().getDisplayMetrics().density)));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) link_detail_WebView.getLayoutParams();
                    layoutParams.height = getContentWebViewHeight();
                    link_detail_WebView.setLayoutParams(layoutParams);
                }
            });
        }

        @JavascriptInterface
        public void top(final float height) {
        }

        @JavascriptInterface
        public void tooltipSelectionLoaded(final float top, final float left, final float width, final float height) {

        }

    }

    /**
     * Replaces the post content with the error layout after setting its text and button.
     */
    private void showErrorNotAccessible(){
        detail_item_content_layout.setVisibility(View.GONE);
        formatErrorPage();
        gallery_error_layout.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the error page with a fixed message and wires the Go to Feed button to
     * errorViewPostOnClickListenerFeed.
     */
    private void formatErrorPage(){
        String errorMsg = "This post may not be shared with you or may have been removed.";
        SpannableString errorMsgSS = new SpannableString(errorMsg);
        errorViewPost.setText("Go to Feed");
        errorViewPost.setOnClickListener(errorViewPostOnClickListenerFeed);
        errorViewPost.setVisibility(View.GONE);
        errorText.setText(errorMsgSS);
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * A MapView needs its host's lifecycle forwarded; these calls run only after map.onCreate has
     * been called.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapCreated) {
            map.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapCreated) {
            map.onPause();
        }
        super.onPause();
    }

    /**
     * Destroys the map together with the view and clears mapCreated so a new view creates the map
     * again.
     */
    @Override
    public void onDestroyView() {
        if (mapCreated) {
            map.onDestroy();
            mapCreated = false;
        }
        super.onDestroyView();
    }

    /**
     * Removes the listeners registered in onCreateView; they stay registered while the view is
     * gone but the fragment is alive.
     */
    @Override
    public void onDestroy() {
        ConvoInstanceFactory.getInstance().getFeedManager().unregisterListener(feedManagerDetailListener);
        if (userManagerCallback != null) {
            ConvoInstanceFactory.getInstance().getUserManager().unregisterListener(userManagerCallback);
        }
        super.onDestroy();
    }

    /**
     * Registers a user-update listener that reruns populateView, so names and avatars refresh when
     * user data changes; any earlier listener is removed first so only one stays registered.
     */
    private void registerLoginSuccessCallback() {
        if (userManagerCallback != null) {
            ConvoInstanceFactory.getInstance().getUserManager().unregisterListener(userManagerCallback);
        }
        userManagerCallback = new AbstractUserManagerCallback() {
            @Override
            public void usersDidUpdate(UserManager mgr, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
                populateView();
            }

        };
        ConvoInstanceFactory.getInstance().getUserManager().registerListener(userManagerCallback);
    }

    /**
     * Shows the attachments in a horizontal list. The list is hidden at first; with files, the
     * existing adapter is reused or a new one is built from the response, and the list appears
     * after 1.5 seconds. With no files it stays hidden.
     */
    private void populateFileView() {
        List<ConvoFile> files = ((NoteResponse) detailResponse).getFiles().getFiles();
        int fileCount = files.size();
        attachment_rv.setVisibility(View.GONE);
        if (fileCount == 0) {
            attachment_rv.setVisibility(View.GONE);
        } else {
                final AttachmentPagerAdapter adapter = (AttachmentPagerAdapter) attachment_rv.getAdapter();
                attachment_rv.setLayoutManager(new LinearLayoutManager(ConvoMain.context, LinearLayoutManager.HORIZONTAL, false));
                final AttachmentPagerAdapter aioAdapter = adapter == null ? new AttachmentPagerAdapter(ConvoMain.context, detailResponse) : adapter;
                attachment_rv.setAdapter(aioAdapter);

                attachment_rv.getOnFlingListener();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        attachment_rv.setVisibility(View.VISIBLE);

                    }
                }, 1500);
            }
        }
}

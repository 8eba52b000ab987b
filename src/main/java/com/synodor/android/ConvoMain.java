package com.synodor.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.AbstractSettingsPanelCallBack;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.AudioCallInterface;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.listeners.PollListener;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.CommentDiskManager;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.resource.feed.Feed;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.widgets.CallTimerTextView;
import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.NoInternetConnectivityFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.binders.ItemBinder;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.group.CreateGroupFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.onboarding.OnBoardingLessAnimation;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;
import com.synodor.android.ui.widget.ConfettiDialog;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.PermissionDialog;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Main activity. It implements the listener and callback interfaces itself, so any component
 * handed this instance calls straight back into it.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements
        OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener,
        FeedManagerListener,
        RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private final static String LOG_TAG = ConvoMain.class.getSimpleName();

    /**
     * Tab indexes held in currentViewIndex. They share a range with the VIEW_FEEDS_* sub-states,
     * so the two sets must not be mixed in one variable.
     */
    public static final int VIEW_FEEDS = 0;
    public static final int VIEW_STARED = 1;
    public static final int VIEW_CHATS = 2;
    /**
     * CHAT_WINDOW and VIEW_SEARCH both equal 3, so the value alone cannot tell them apart, and
     * Java rejects both as case labels in the same switch.
     */
    public static final int CHAT_WINDOW = 3;
    public static final int VIEW_SEARCH = 3;
    public static final int VIEW_NOTIFICATIONS = 4;
    public static final int VIEW_COMPOSE = 5;
    /**
     * Sub-states of the feed tab, held in currentFeedViewState rather than currentViewIndex.
     */
    public final static int VIEW_FEEDS_FEED = 0;
    public final static int VIEW_FEEDS_SEARCH = 1;
    public final static int VIEW_FEEDS_GROUP = 2;
    /**
     * These labels are used as values, so renaming one changes every match made against it.
     */
    public static final String OPTIONS_SHARE = "Share";
    public static final String OPTIONS_GO_TO_POST = "Go to post";
    public static final String OPTIONS_GO_TO_IMAGE = "Go to image";
    public static final String OPTIONS_GO_TO_VIDEO = "Go to video";
    public static final String OPTIONS_DOWNLOAD = "Download";
    public static final String OPTIONS_GO_TO_CHAT = "Go to chat";
    public static final String OPTIONS_GO_TO_CHAT_REPLY = "Reply";
    public static final String OPTIONS_GO_TO_CHAT_REPLY_PRIVATELY = "Reply privately";
    public static final String OPTIONS_COPY_LINK = "Copy link";
    public static final String OPTIONS_VIEW = "View";

    private static final int NOTIFICATION_TIME = 6000;
    private static AudioCallInterface audioCallListener;
    private static Chat callChat;
    private static User callUser;

    /**
     * Lint flags static fields that hold views. This suppression covers only this field.
     */
    @SuppressLint("StaticFieldLeak")
    private static WebView commentSnippetHighlightHandlerWebView;
    /**
     * On the 0 to 1 view-alpha scale, 0.3 shows unselected tabs at 30% opacity and selected tabs
     * fully opaque.
     */
    private static final float TAB_BAR_UNSELECTED_ALPHA = 0.3f;
    private static final float TAB_BAR_SELECTED_ALPHA = 1f;
    public static CreateGroupFragment createGroupFragment;

    static boolean isInactiveForTooLong = false;
    private static ChatManager mChatManager;

    private static boolean isVideoOnForCall = false;

    public static boolean isNewPostOpenByUser = false;

    public static RadioButton btn_feedview;

    /**
     * -1 means no position has been stored yet. Portrait and landscape each keep their own value,
     * and being static both outlive a recreated activity within the same process.
     */
    private static int firstTabBarLocationPortrait = -1;
    private static int firstTabBarLocationLandscape = -1;

    private View.OnClickListener radioButtonOnClickListener = null;
    private RadioGroup.OnCheckedChangeListener navBarOverlayOnCheckedChangeListener = null, navBarOnCheckedChangeListener = null;

    private View.OnClickListener settingsPanelOveralyOnClickListener = null, overlayGotItOnClickListner = null, inviteOverlayOnClickListener = null;

    private int containerViewOriginalHeight;

    Runnable headerBarRunnable = null;
    Runnable tabBarRunnable = null;

    XMPPService mMainService = null;
    private boolean mIsLoggedIn = false;
    private boolean mJSCodeLoaded = true, mWebLoginCredentialReceived = true;

    public static boolean isConvoCallingFragmentOpen = false;

    private String teammates;
    private String notifications;

    private boolean isOnActivityResult = true;
    private boolean indexChangedByFeed = false;

    private static boolean isDrawerOpenFromButton = false;

    RadioButton Started_Btn;
    RadioButton chat_Btn;
    static boolean shouldSendOnlinePresence = false;
    private NotificationCenterFragment mNotificationFragment = null;
    private ConvoFilteredWebViewFragment staredPostsFragment = null;

    LeftNavDrawerListAdapter leftNavDrawerListAdapter;

    private boolean isOnStop = false;

    private NewPostFragment currentNewPostfragment = null;

    public static Handler handler;
    private Handler tabBartimer;
    View tabbarView;

    static boolean isUiHidden = false;

    /**
     * The tab index, the three tab tags and activeTabId all start on the feed tab. Change them
     * together so the starting state stays consistent.
     */
    public static int currentViewIndex = VIEW_FEEDS;

    /**
     * Static, so these deferred-restart flags and the pending chat id survive a new instance of
     * this activity, but not a new process.
     */
    private static boolean restartIntentOnLogin = false;
    private static boolean restartIntentOnChatLoad = false;
    private static boolean restartIntentOnUsersLoad = false;
    private static boolean restartIntentOnComposeFinish = false;
    private static boolean restartIntentOnHTMLLoad = false;
    private static boolean restartIntentOnJSCodeLoaded = false;
    private static boolean restartIntentOnResume = false;
    private static String notificationChatId = null;

    public static boolean isOpenFeed = true;

    private static int keyboardHeight = 0;

    private static boolean appEnding = false;

    private boolean appUpdateDialogDisplayed = false;

    private static boolean keyboardVisible = false;


    public static boolean isRestartingAfterKilledByOS = false;

    private int handleOrientationAfterResumeCounter = 0;

    /**
     * Static maps shared by every instance of this activity for as long as the process lives.
     */
    public static Map<String, String> openChatsInStackMap = new HashMap<>();


    private PermissionDialog permissionDialog = null;
    private LayoutInflater layoutInflater = null;
    private Set<PermissionListener> permissionListeners;
    private Set<PollListener> pollListeners;

    /**
     * Per-tab fragment stacks, keyed by string.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<String, List<Fragment>>();


    /**
     * Static reference to the current instance. Each new instance that assigns it replaces the
     * previous one.
     */
    public static ConvoMain context = null;

    public static String currentSelectedTabTag = "VIEW_FEEDS";//currently selected tab
    public static String currentNotifiedTabTag = "VIEW_FEEDS";//tab selected from notification
    public static String previousSelectedTabTag = "VIEW_FEEDS";
    public static int activeTabId = R.id.btn_feedview;
    private static boolean IsGroupCall = false;


    public FrameLayout fragContainer, fragContainerFullScreen;

    public boolean useConfigFromWeb = false;
    private boolean isChildScrolling = false;

    //Executor service for threads
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private NoInternetConnectivityFragment mNoInternetConnectivityFragment = null;
    private ConvoWebViewFragment mFeedViewFragment = null;
    private ChatWindowFragment mChatWindowFragment = null;
    private ChatsListFragment mChatsFragment = null;
    private SearchFragment mSearchFragment = null;
    private ConvoLoginFragment mConvoLoginFragment = null;
    private OnBoardingLessAnimation mOnBoardingLessAnimation = null;
    private Fragment mResultAwaitingFragment = null;
    private View interactionBlockingOverlay = null;


    private boolean didConnected = false;

    private boolean isShowOverlayScreen;

    /**
     * Starts on the plain feed sub-state, matching currentViewIndex on VIEW_FEEDS.
     */
    private int currentFeedViewState = VIEW_FEEDS_FEED;
    int prevViewHeight = 0;
    /**
     * Created when the instance is constructed and final, so this field always holds the same
     * single transaction object.
     */
    public final FragmentTransaction transactionMain = getSupportFragmentManager().beginTransaction();
    private boolean xmppReceiverRegistered = false;
    private static boolean mIsInForegroundMode = true;

    LeftPanelSettingsFragment leftPanelSettingsFragment = null;
    private boolean enableNativeLeftDrawer = true;
    private int REFRESH_TIMEOUT = 10000;
    private boolean isLoadMoreBtn = false;

    private boolean commentBoxShowState = false;
    public int firstVisiblePosition = 0;

    private boolean enableNativeRightDrawer = true;

    private boolean isEmptyCommentPanelView = false;
    private boolean isSelectedTabChanged = false;
    public Feed saveFeedInstance;
    public boolean requestForMoreSent = false;
    public boolean moreCommentsLoaded = false;
    public boolean resumed;

    private FeedActionListenerImpl feedActionListener;

    public boolean drawerSliding = false;
    public boolean reloadneeded = true;

    boolean IsPdfFileLoading = false;

    private boolean isSSoLoginRequire = false;
    public boolean themeReloaded = false;

    /**
     * Blank finals. Java requires every constructor to assign each of these exactly once.
     */
    private final int PLAY_SERVICES_REQUEST;
    PermissionUtilsMap permissionUtils;


    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;

    private final int REQUEST_CHECK_SETTINGS;
    long LOCATION_INTERVAL;


    boolean firstInstall = false;
    private boolean defaultViewApplied = false;

    private boolean isPollSelected = false;
    private long mLastClickTime = 0;
    public FrameLayout topContainer;

    String conversationID;
    String fileID;
    private boolean isNewPostInitializing = false;
    public ArrayList<String> permissionsArray = null;

    private Handler headerBartimer;
    Timer currentTimer = null;

    private BroadcastReceiver mLocationProviderChangeReceiver = null;


    double latitude, longitude;

    private Location mLastLocation = null;
    private boolean switchingNetworkAsRequired = false;

    /**
     * The XMPP receiver, connection receiver and service connection are final and fixed for the
     * lifetime of the instance. The boolean flags record registration, so registering and
     * unregistering stay paired.
     */
    private final BroadcastReceiver mXmppreceiver;
    private boolean connectionReceiverRegistered;
    private final BroadcastReceiver mConnectionReceiver;
    private final ServiceConnection mMainServiceConnection;

    XMPPSession xmppSession;


    private boolean cameraActivityRunning = false;


    private boolean frontCamera = false;

    ScheduledExecutorService threadExecutor;


    View.OnClickListener inAppOnClickListener;
    private boolean badAuthHandled = false;
    private CommentDiskManager.CommentsCacheListener commentsCacheListener = null;
    private AbstractSettingsPanelCallBack settingsPanelCallBack = null;

    private GroupManagerListener groupManagerListener = null;
    private UserManagerCallback userManagerCallback = null;

    List<ItemBinder> updatedItemBInder = null;

    private boolean usersPresenceCallPending = false;
    private boolean isLocationServiceBound = false;
    private AppSessionManager.SsoEventListener ssoEventListener = null;
    private String chats;
    private String starredStr;

    private String search;

    private String feeds;

    private String groups;

    Chat chat;

    public ConvoLinkMethod convoLinkMovementMethod = null;
    ConfettiDialog confettiDialog;
    LockedTouchIDOverlay dialogTouch;

    /**
     * Lint's static-view warning is suppressed here as well. The text field is shared by every
     * instance of this activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static MultiAutoCompleteTextView text;
    private LocationService locationService;
    private ExpandableListView leftDrawerLV;
    private OrientationEventListener mOrientationListener = null;
    private ServiceConnection serviceConnection = null;
    //PDF Specific variables
    private String pdfResourceId = null;
    private FeedItem pdfFeedItem = null;
    private FeedItemFile pdfFile = null;
    /**
     * Page image data for the PDF being shown, with pdfSelectedNumber starting at the first entry,
     * 0.
     */
    private int[] pdfImageData;
    private int pdfSelectedNumber = 0;

    private GalleryFragment.PositionRectProvider pdfPostionProvider;
    private Conversation pdfSnippetConversation;
    private FrameLayout overlayDialogFragmentContainer;
    private RelativeLayout overlayLayout;
    private LinearLayout bottom_layout;
    private FrameLayout call_strip;
    private CallTimerTextView call_timer_topbar;
    public boolean isFromSplash = false;

    public static boolean shouldCloseAfterSharing = false;
    public static boolean isBottomBarVisible = false;
    boolean isPermissionGranted = false;
    static boolean isFromIntent = false;

    static long lastLeftPanelOpenTime = 0;
    private static int heightDifference = 0;
    public DrawerLayout mRDrawerLayout;
    private DrawerLayout mDrawerLayout;

    private static boolean cameraDone = false;
    DrawerLayout.DrawerListener myRightDrawerListener;


    SHashTagManager hashTagManager;
    FeedItem SnippetFeedItem;
    EmailIntegrationManager emailIntegrationManager;

    private static boolean isNativeInitialized = false;

}

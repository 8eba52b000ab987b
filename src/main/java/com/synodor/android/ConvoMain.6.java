package com.synodor.android;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.listeners.PollListener;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.LeftDrawerListItem;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.resource.feed.Feed;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.widgets.CallTimerTextView;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.NotificationHandler;
import com.synodor.android.util.Config;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.google.android.gms.common.api.GoogleApiClient;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import org.json.JSONException;

/**
 * Main activity that hosts the tab bar, the left and right drawers, in-app chat notifications and
 * the call strip, and receives session, feed, search, permission and email callbacks.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,OnClickIndicator,StandardizedHashTagListner, DefaultViewCallback,
        OnEmailActionListener {
    public static Handler handler;
    private static ChatManager mChatManager;
    /**
     * -1 means not measured yet; onCreate sets both back to -1.
     */
    private static int firstTabBarLocationPortrait = -1;
    private static int firstTabBarLocationLandscape = -1;
    public static int currentViewIndex = 0;
    /**
     * Holds the current activity; onCreate assigns it, and other code reaches the activity through
     * it.
     */
    public static ConvoMain context = null;
    private static int heightDifference = 0;
    private FeedActionListenerImpl feedActionListener;
    public ConvoLinkMethod convoLinkMovementMethod;
    public Feed saveFeedInstance;
    public FrameLayout fragContainer;
    public FrameLayout fragContainerFullScreen;
    public FrameLayout topContainer;
    public DrawerLayout mRDrawerLayout;
    LeftNavDrawerListAdapter leftNavDrawerListAdapter;
    public boolean drawerSliding = false;
    public boolean reloadneeded = true;
    boolean firstInstall;
    XMPPSession xmppSession;
    public ArrayList<String> permissionsArray;
    public boolean isFromSplash;
    Chat chat;
    View tabbarView;
    EmailIntegrationManager emailIntegrationManager;
    RadioButton chat_Btn, Started_Btn;
    public static RadioButton btn_feedview;
    private static final String LOG_TAG = ConvoMain.class.getSimpleName();
    public boolean useConfigFromWeb = false;
    private static boolean isDrawerOpenFromButton;
    private ChatsListFragment mChatsFragment = null;
    private FrameLayout call_strip;
    private CallTimerTextView call_timer_topbar;
    private ConvoFilteredWebViewFragment staredPostsFragment = null;
    private View interactionBlockingOverlay = null;
    private String feeds, search, groups, teammates, chats, starredStr, notifications;
    private boolean enableNativeLeftDrawer = true;
    private boolean enableNativeRightDrawer = true;
    private DrawerLayout mDrawerLayout;
    private ExpandableListView leftDrawerLV;
    DrawerLayout.DrawerListener myRightDrawerListener;
    private View.OnClickListener radioButtonOnClickListener;
    private RadioGroup.OnCheckedChangeListener navBarOnCheckedChangeListener;
    public static boolean isNewPostOpenByUser = false;
    public static boolean shouldCloseAfterSharing = false;
    private static boolean appEnding = false;
    /**
     * True when onCreate received saved state.
     */
    public static boolean isRestartingAfterKilledByOS = false;
    private static boolean cameraDone = false;
    private LinearLayout bottom_layout;
    private Handler headerBartimer;
    private LayoutInflater layoutInflater;
    private Set<PermissionListener> permissionListeners;
    PermissionUtilsMap permissionUtils;
    private Set<PollListener> pollListeners;
    private Handler tabBartimer;
    private ConvoWebViewFragment mFeedViewFragment = null;
    private SearchFragment mSearchFragment = null;
    private ConvoLoginFragment mConvoLoginFragment = null;
    private NotificationCenterFragment mNotificationFragment = null;
    private boolean mIsLoggedIn = false;
    Runnable headerBarRunnable = null;
    Runnable tabBarRunnable = null;
    /**
     * Time of the last accepted drawer click, used to drop repeats within 1000 ms.
     */
    private long mLastClickTime;
    View.OnClickListener inAppOnClickListener;
    private boolean cameraActivityRunning;
    private boolean frontCamera;
    private BroadcastReceiver mLocationProviderChangeReceiver;

    // Sets up session, theme, tabs, navigation bar, drawers and overlays.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first because later steps, such as
        // ConvoInstanceFactory.getInstance(ConvoMain.context) and Config.init, read the static
        // context.
        ConvoMain.context = this;
        isNewPostOpenByUser = false;
        LoginInformation.getCurrentLoginResponse().setLogInFailureData(LoginUrlsPrefrence.getLoginFailureData(this));
        NetworkUtil.init();
        android.util.Log.d(LOG_TAG, "onCreate called.");
        final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(this);
        instance.setConvoMainContext(this);
        final AppSessionManager appSessionManager = instance.getAppSessionManager();
        appSessionManager.loadRmcCookieFromCache(null);
        appSessionManager.removeAccountIdIfNotLoggedInPreviously();
        boolean loginCredentialSaved = false;
        boolean isLoginRequired = false;
        if (mConvoLoginFragment == null) {
            // Installs a process-wide java.net cookie store so HTTP requests share cookies; it
            // must be in place before the login calls below send anything.
            java.net.CookieManager manager = new java.net.CookieManager();
            CookieHandler.setDefault(manager);
            loginCredentialSaved = appSessionManager.loginCredentialSaved();
            boolean isConnectionAvailable = isConnectionAvailable();
            registerWithSessionManager();

            // With saved credentials but no connection, no login is tried here, and the login
            // screen is not opened later either, because that needs no saved credentials.
            if (loginCredentialSaved && isConnectionAvailable) {
                if (appSessionManager.isSSoLogin()) {
                    // SSO login only goes ahead when the cached response reports isLoggedIn as
                    // "1"; otherwise isLoginRequired defers a full login to the end of onCreate,
                    // after fragments and drawers exist.
                    if (appSessionManager.isSSoLogin() && LoginInformation.getCurrentLoginResponse() != null && LoginInformation.getCurrentLoginResponse().isLoggedIn.equals("1")) {
                        appSessionManager.updateAuCookie(false);
                        appSessionManager.ssoLogin(appSessionManager.getUserEmail(), appSessionManager.getAccountId(), null);
                        appSessionManager.signUpCompleted(appSessionManager.getUserEmail());
                    } else {
                        isLoginRequired = true;

                    }

                } else {
                    Intent intent = getIntent();
                    // When switchNetworkIfrequired returns true, the plain login is skipped.
                    if (!switchNetworkIfrequired(intent)) {
                        appSessionManager.login();
                    }
                }
            }
            if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getUser() != null) {
                connectToXMPP(LoginInformation.getCurrentLoginData().getUser());
            }

            LoginData localusedata = null;
            if (appSessionManager.getLoginData() != null && reloadneeded) {
                // getLocalData and if reload needed then reload and pass data.
                localusedata = ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().getLoginData();
                if (localusedata != null && reloadneeded) {
                    reloadActivity(localusedata);
                }
            }
            // The theme has to be chosen before super.onCreate and setContentView, because
            // setTheme has no effect on views that are already inflated.
            SharedPreferences themepref = getApplicationContext().getSharedPreferences("themepref", Context.MODE_PRIVATE);
            // This first init uses only the stored preference flag; when cached login data has
            // network settings, the second init below replaces it with those feature flags.
            new ThemeUtil(themepref.getBoolean("themebitenable", false)).init();
            if (localusedata != null && localusedata.getNetwork_settings() != null
                    ) {
                new ThemeUtil( themepref.getBoolean("themebitenable", false),localusedata.getNetwork_settings().getIs_gify_enabled(),
                        localusedata.getNetwork_settings().getIs_chat_enabled(),
                        localusedata.getNetwork_settings().is_feed_toggle_enabled(),
                        localusedata.getNetwork_settings().is_polls_feature_enabled(),
                        localusedata.getNetwork_settings().getUsers_can_remove_other_users(),
                        localusedata.getNetwork_settings().getIs_email_masking_enabled(),
                        localusedata.getNetwork_settings().getIs_ack_post_feature_enabled()
                ).init();
            }
            if (ThemeUtil.customThemeEnabled)
                setTheme(R.style.AppThemeHM);
            else
                setTheme(R.style.AppTheme);

            // CookieSyncManager must exist before the WebView CookieManager is used on older
            // platform versions.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            firstInstall = appSessionManager.isFirstInstall();
            // On first install the dashboard overlay is marked as not shown, so it appears again.
            if (firstInstall) {
                LoginData.DashboardOverLayshown(false,getActivity());
            }

        }
        Config.init(ConvoMain.context);
        StylesConfig.init(this);

        boolean isPortraitMode;
        // Tablet and orientation flags are set before super.onCreate and the layout, so code
        // running during setup sees them.
        DeviceUtils.setIsTablet(ConvoMain.this.getResources().getBoolean(R.bool.is_tablet));
        isPortraitMode = ConvoMain.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        UIUtils.setIsPortrait(isPortraitMode);
        // Passing null instead of savedInstanceState stops the framework from restoring the old
        // fragments, so the tab fragments below are always built fresh; whether state existed is
        // still kept in isRestartingAfterKilledByOS.
        super.onCreate(null);
        xmppSession = new XMPPSession();
        emailIntegrationManager = EmailIntegrationManager.getInstance(this, this);
        Log.i("Convo:ConvoMain", "Convo App launched");
        FrescoLoader.initialize(this);
        permissionListeners = new HashSet<>();
        pollListeners = new HashSet<>();
        registerConnectionReceiver();
        MixPanelEventSender.setContext(this);
        // -1 marks the tab bar position as not yet measured for this instance.
        firstTabBarLocationPortrait = -1;
        firstTabBarLocationLandscape = -1;
        // True whenever the system hands back saved state; the feed fragment receives this flag.
        isRestartingAfterKilledByOS = savedInstanceState != null;
        // Static flags outlive the activity within the same process, so each new instance resets
        // them.
        appEnding = false;

        shouldCloseAfterSharing = false;
        cameraDone = false;
        frontCamera = false;
        cameraActivityRunning = false;
        Log.v("ConvoMain", ": onCreate " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
        ThumbnailUtils.init(this);
        FontsUtil.initFonts(this);
        handler = getMainHandler(true);
        tabBartimer = new Handler();
        headerBartimer = new Handler();
        headerBarRunnable = null;
        tabBarRunnable = null;
        initUserGroupCallbacks();
        addUserGroupListeners();
        feedActionListener = new FeedActionListenerImpl();
        setContentView(R.layout.activity_fragment_base);
        final View rootView = findViewById(R.id.drawer_parent);
        // Records the root view size once, after the first layout pass, then removes itself so
        // later layouts don't overwrite it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                DeviceUtils.setAvailableAppWidth(rootView.getMeasuredWidth());
                DeviceUtils.setAvailableAppHeight(rootView.getMeasuredHeight());

                // Before Jelly Bean the removal method has the older name
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // The overlay takes clicks so views beneath it don't receive them; its listener only logs.
        interactionBlockingOverlay = findViewById(R.id.interaction_blocking_overlay);
        interactionBlockingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "Clicking on blocking Overlay");
            }
        });
        mIsLoggedIn = false;

        call_strip = (FrameLayout) findViewById(R.id.call_strip);
        call_timer_topbar = (CallTimerTextView) findViewById(R.id.call_timer_topbar);
        // While the call service runs, a tap reopens the call screen through the same path as an
        // incoming-call intent; otherwise the strip hides and the timer base is set to -1.
        call_strip.setOnClickListener(view -> {
            if (isServiceRunning(ConvoCallService.class)) {
                Intent intent = new Intent(context, ConvoMain.class);
                intent.setAction("CALL_INCOMING");
                checkForCallIntent(intent);

            } else {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1);
            }
        });
        radioGroup = (RadioGroup) findViewById(R.id.navbar);
        radioGroup.setOnCheckedChangeListener(navBarOnCheckedChangeListener);

        layoutInflater = (LayoutInflater) ConvoMain.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The right drawer starts locked closed; only the left drawer is unlocked further down.
        mRDrawerLayout.requestDisallowInterceptTouchEvent(true);
        mRDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRDrawerLayout.setDrawerListener(myRightDrawerListener);

        unreadCountTV = (TextView) findViewById(R.id.chats_unread_count);
        unreadCountTV.setBackground(ThemeUtil.getNotificationIcon(context,ContextCompat.getDrawable(context, R.drawable_2.chats_list_unread_bg)));
        notificationCountTV = (TextView) findViewById(R.id.notification_count);
        notificationCountTV.setBackground(ThemeUtil.getNotificationIcon(context,ContextCompat.getDrawable(context, R.drawable_2.chats_list_unread_bg)));
        feedCountTV = (TextView) findViewById(R.id.feed_count);
        feedCountTV.setBackground(ThemeUtil.getNotificationIcon(context,ContextCompat.getDrawable(context, R.drawable_2.chats_list_unread_bg)));
        // Tags are the tab indexes handled by radioButtonOnClickListener
        findViewById(R.id.btn_chats).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_chats).setTag(Integer.valueOf(2));
        findViewById(R.id.btn_feedview).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_feedview).setTag(Integer.valueOf(0));
        findViewById(R.id.btn_searchview).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_searchview).setTag(Integer.valueOf(3));
        findViewById(R.id.btn_notifications).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_notifications).setTag(Integer.valueOf(4));
        findViewById(R.id.btn_star).setOnClickListener(radioButtonOnClickListener);
        // Tag values are 0 feeds, 1 starred, 2 chats, 3 search, 4 notifications and 5 compose.
        findViewById(R.id.btn_star).setTag(Integer.valueOf(1));
        findViewById(R.id.btn_compose).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_compose).setTag(Integer.valueOf(5));

        feeds = getString(R.string.navbar_feeds);
        search = getString(R.string.navbar_search);
        groups = getString(R.string.navbar_groups);
        teammates = getString(R.string.navbar_teammates);
        chats = getString(R.string.navbar_chats);
        chats = getString(R.string.navbar_chats);
        starredStr = getString(R.string.left_drawer_views_starred_text);
        notifications = getString(R.string.navbar_notifications);
        RadioButton btn_compose = (RadioButton) findViewById(R.id.btn_compose);
        chat_Btn = (RadioButton) findViewById(R.id.btn_chats);
        Started_Btn = (RadioButton) findViewById(R.id.btn_star);
        btn_feedview=(RadioButton) findViewById(R.id.btn_feedview);
        initBottomBar(radioGroup);
        btn_compose.setCompoundDrawablesWithIntrinsicBounds(null, ThemeUtil.getDrawableColor(ConvoMain.context,ContextCompat.getDrawable(ConvoMain.context, R.drawable_2.compose)), null, null);
        adjustUnreadCountIndicator();
        convoLinkMovementMethod = new ConvoLinkMethod(this);
        // useConfigFromWeb is false at this point, so onCreate always loads the XMPP settings
        // here.
        if (!useConfigFromWeb) {
            initXMPPSettings();
        }

        fragContainer = (FrameLayout) findViewById(R.id.llFragmentContainer);
        fragContainerFullScreen = (FrameLayout) findViewById(R.id.full_screen_fragment_container);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        topContainer = (FrameLayout) findViewById(R.id.full_screen_top_fragment_container);
        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.llFragmentContainer);
        tabbarView = (View) findViewById(R.id._navbar);
        keyboardObserver(R.id.llFragmentContainer, heightDifference);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each tab follows the same order: select its tag, create its stack, then push its root
        // fragment.
        if (mFeedViewFragment == null) {
            createStackForTab("VIEW_FEEDS");
        }
        if (mFeedViewFragment == null) {
            setCurrentSelectedTabTag("VIEW_FEEDS");
            mFeedViewFragment = new ConvoWebViewFragment();
            mFeedViewFragment.setFeedActionListener(feedActionListener);
            mFeedViewFragment.setConvoLinkMovementMethodListener(this);
            mFeedViewFragment.setFeedManagerListenerMain(this);
            ((ConvoWebViewFragment) mFeedViewFragment).setRestartingAfterKilledByOS(isRestartingAfterKilledByOS);
            // The feed fragment receives the launching intent's extras.
            mFeedViewFragment.setArguments(getIntent().getExtras());
            addFragmentToStack(mFeedViewFragment);
            // When the default view is chats or starred, the feed tab is reselected and the
            // fragment at currentViewIndex is made visible.
            if (defaultViewActive())
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().
                        getOption_value().
                        equalsIgnoreCase("chats") ||
                        ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().
                                getOption_value().
                                equalsIgnoreCase("starred")) {
                    setCurrentSelectedTabTag("VIEW_FEEDS");
                    setVisibleFragment(getSupportFragmentManager().beginTransaction(), currentViewIndex);
                }
        }
        if (mSearchFragment == null) {
            setCurrentSelectedTabTag(Tab.getTabTag(Tab.Search));
            createStackForTab(Tab.getTabTag(Tab.Search));
            mSearchFragment = new SearchFragment();
            addFragmentToStack(mSearchFragment);
            ft.add(mainFrameLayout.getId(), mSearchFragment);
        }

        if (mNotificationFragment == null) {
            setCurrentSelectedTabTag(Tab.getTabTag(Tab.Notifications));
            createStackForTab(Tab.getTabTag(Tab.Notifications));
            mNotificationFragment = new NotificationCenterFragment();
            addFragmentToStack(mNotificationFragment);
            ft.add(mainFrameLayout.getId(), mNotificationFragment);

        }

        if (staredPostsFragment == null) {
            setCurrentSelectedTabTag(Tab.getTabTag(Tab.Stared));
            createStackForTab(Tab.getTabTag(Tab.Stared));
            // The starred tab is a filtered feed restricted to starred posts.
            PostSearchFilterWrapper starredFilterWrapper = SearchUtil.createFilterWrapper("in", "starred",
                    "starred", "Starred");
            staredPostsFragment = new ConvoFilteredWebViewFragment();
            // This is the root of the starred tab, so it has no back button.
            staredPostsFragment.hideBackBtn(true);
            staredPostsFragment.setConvoLinkMovementMethodListener(this);
            staredPostsFragment.setFeedActionListener(feedActionListener);
            staredPostsFragment.setPostSearchFilterWrapper(starredFilterWrapper);
            staredPostsFragment.setRunOnDismiss(null);
            addFragmentToStack(staredPostsFragment);
            ft.add(mainFrameLayout.getId(), staredPostsFragment);

        }
        if (mChatsFragment == null) {
            setCurrentSelectedTabTag("VIEW_CHATS");
            createStackForTab("VIEW_CHATS");
            mChatsFragment = new ChatsListFragment();
            addFragmentToStack(mChatsFragment);
            ft.add(mainFrameLayout.getId(), mChatsFragment);

        }

        // Chats and starred share one slot in the bar: chats shows only when chat is explicitly
        // enabled, and missing login data shows starred.
        if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null
                && LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled() == true) {
            chat_Btn.setVisibility(View.VISIBLE);
            Started_Btn.setVisibility(View.GONE);
        } else {
            chat_Btn.setVisibility(View.GONE);
            Started_Btn.setVisibility(View.VISIBLE);
        }


        ConvoMain.context = this;
        mChatManager = ConvoInstanceFactory.getInstance(this).getChatManager();
        // A reply sends the text and marks the chat read. Closing clears
        // currentNotificationChatId, so a tap after closing does nothing.
        notificationLayout = new NotificationHandler(this, new NotificationHandler.OnReplyListener() {

            @Override
            public void onClickReplyButton(String st, ChatMessage chatMessage, Chat chat) {
                mChatManager.sendMessage(st, chat, null);
                mChatManager.chatRead(chat);
            }

            @Override
            public void onNotificationClosed() {
                currentNotificationChatId = null;
            }

            @Override
            public void onTapNotification() {

                if (currentNotificationChatId != null) {
                    startNewChat(currentNotificationChatId, false, null, null);
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    showHideBottomBar(true);
                    hideBottomBar(View.VISIBLE);
                }
            }
        });

        notificationLayout.setDefaultOnClickListener(inAppOnClickListener);
        if (enableNativeLeftDrawer) {
            leftDrawerLV = (ExpandableListView) findViewById(R.id.left_drawer);
            this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The left drawer can be opened by swipe; onDrawerOpened relocks it when the right
            // drawer opens.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
            leftNavDrawerListAdapter = new LeftNavDrawerListAdapter(this, this);

            collapseLastItem();

            leftDrawerLV
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(
                                ExpandableListView parent, View v, int groupPosition,
                                long id) {

                            try {
                                leftNavDrawerListAdapter.isSHashtagUpdated = true;
                                LeftDrawerListItem listItem = LeftNavDrawerListAdapter.getLeftDrawerListItems().get(groupPosition);
                                int actionType = listItem.getItemType();
                                String key = listItem.getKey();
                                // The "Wforms" item keeps the drawer open and is never passed to
                                // selectItem.
                                if (!Objects.equals(key, "Wforms"))
                                    mDrawerLayout.closeDrawers();
                                // item type 11 is not selectable
                                if (actionType != 11 && !Objects.equals(key, "Wforms") && key != null) {
                                    try {
                                        // Drops a second drawer click within 1000 ms of the last
                                        // accepted one, using elapsedRealtime, which is not moved
                                        // by wall-clock changes. Example: accepted at 5000 ms, a
                                        // click at 5600 is ignored and does not reset the timer,
                                        // so the next click is accepted only at 6000 or later.
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                            // do nothing, we don't want the same click twice
                                        } else {
                                            mLastClickTime = SystemClock.elapsedRealtime();
                                            selectItem(key, actionType);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // Returning false lets ExpandableListView apply its default expand or
                            // collapse for the group.
                            return false;
                        }
                    });
        }
        if (enableNativeRightDrawer) {
            saveFeedInstance = new Feed();
            myRightDrawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View view) {
                    drawerSliding = false;
                    if (view.equals(leftDrawerLV)) {
                        // A left-drawer open counts as a swipe unless a button set
                        // isDrawerOpenFromButton; the flag is cleared after each open.
                        if (! isDrawerOpenFromButton){
                            MixPanelEventSender.sendOpenLeftMenuEvent("Swipe");
                        }
                        isDrawerOpenFromButton = false;
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
                    } else {

                        // While the right drawer is open, the left drawer is locked closed.
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLV);
                    }
                }

                @Override
                public void onDrawerClosed(View view) {
                    // On close the list scrolls back to the top, locks are restored to suit the
                    // last fragment, and focus returns to the fragment container.
                    leftDrawerLV.smoothScrollToPosition(0);
                    mRDrawerLayout.setOnTouchListener(null);
                    drawerSliding = false;
                    if (!view.equals(leftDrawerLV)) {
                        // The keyboard is hidden only after the right drawer closes.
                        hideKeyboard();
                    }
                    updateLeftDrawerLocks(getLastFragment());
                    findViewById(R.id.llFragmentContainer).requestFocus();
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            mRDrawerLayout.setDrawerListener(myRightDrawerListener);

        } else {
            // With the native right drawer disabled, the drawer layout stays locked closed.
            mRDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            mRDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The launching intent is handled only after every tab fragment exists.
        startNewIntent(getIntent(), true);
        // First install shows onboarding; otherwise missing credentials open the login screen.
        if (firstInstall)
            openOnboardingFragment();
        if (!loginCredentialSaved && !firstInstall)
            openLogin();



        if (loginCredentialSaved && !firstInstall) {
            ConvoInstanceFactory.getInstance(this).getMixpanelEventManager().initMixPanelBatchTask();
        }
        // This is the deferred login for the SSO case that had no valid cached session.
        if (isLoginRequired) {
            ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().login();
        }
        initOverlayComponents();

        ConvoInstanceFactory.getInstance(this).getMixpanelEventManager().initMixPanelBatchTask();
        UIUtils.initializeValues();
        permissionUtils = new PermissionUtilsMap(ConvoMain.this);
        // The Google API client is built only when Play Services are available.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
        }


        showOverlayScreen();


        final String action = getIntent().getAction();
        final Uri data = getIntent().getData();
        scheduleJobForPdfFilesDeletion();

        permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // While offline, the notification badge is filled from the cached count.
        if (!instance.getNetworkConnectivityManager().isConnected()) {
            instance.getNotificationCenterManager().getCachedNotificationCount();
        }

        // Defaults to false when the activity was not started from the splash screen.
        isFromSplash = getIntent().getBooleanExtra(SplashActivity.ISFROMSPLASH, false);

        // Listens for location providers being switched on or off.
        this.registerReceiver(mLocationProviderChangeReceiver, new IntentFilter(
                android.location.LocationManager.
                        PROVIDERS_CHANGED_ACTION));

    }


}

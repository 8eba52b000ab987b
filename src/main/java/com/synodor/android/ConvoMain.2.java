package com.synodor.android;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AbstractSettingsPanelCallBack;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.CommentDiskManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.ptcl_group_member_loc.LocationService;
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
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SearchUtil;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main activity that hosts the tab fragments (feeds, chats, search, notifications, starred and
 * compose), binds XMPPService and LocationService, and reacts to XMPP and network broadcasts. It
 * implements many callback interfaces so that it can pass itself as the listener to the fragments
 * and managers it creates.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private static final String LOG_TAG = ConvoMain.class.getSimpleName();

    /**
     * When true, regaining the network does not send a connect request to the XMPP service.
     */
    static boolean isInactiveForTooLong = false;

    /**
     * Set to true on every bottom bar tap, including a tap on the tab that is already selected.
     */
    public static boolean isNewPostOpenByUser = false;

    /**
     * These are static, so they are shared by every instance of this activity. The previous tag is
     * copied from the current one at the start of each tab change, which lets compose return to
     * the tab that was showing before.
     */
    public static String currentSelectedTabTag = "VIEW_FEEDS";
    public static String previousSelectedTabTag = "VIEW_FEEDS";
    /**
     * Set when the screen turns off. While it is true, a CONNECTED broadcast does not call
     * focusGained on the chat manager.
     */
    static boolean isUiHidden = false;
    public static int currentViewIndex = 0;
    private static ChatManager mChatManager;
    public static RadioButton btn_feedview;
    private String feeds;
    private String chats;
    private String notifications;
    private String search;
    private String starredStr;
    /**
     * Sent as "chatId" to processRemoteNotification on every CONNECTED broadcast while logged in,
     * and may be null.
     */
    private static String notificationChatId = null;

    XMPPService mMainService;

    /**
     * Static reference to the activity. Several handlers pass ConvoMain.context to the factory
     * instead of this.
     */
    public static ConvoMain context = null;
    private ConvoWebViewFragment mFeedViewFragment = null;
    private ChatsListFragment mChatsFragment = null;
    private SearchFragment mSearchFragment = null;
    private NotificationCenterFragment mNotificationFragment = null;
    private ConvoFilteredWebViewFragment staredPostsFragment = null;

    private FeedActionListenerImpl feedActionListener;

    private Fragment mResultAwaitingFragment = null;
    private boolean didConnected = false;
    private boolean mIsLoggedIn = false;
    private DrawerLayout mDrawerLayout;
    private boolean indexChangedByFeed = false;
    // This variable is used to check what is current state is in feed view.
    // possible values: 0 (feeds), 1 (search)
    private int currentFeedViewState = 0;
    private boolean isNewPostInitializing = false;

    LeftPanelSettingsFragment leftPanelSettingsFragment = null;
    LeftNavDrawerListAdapter leftNavDrawerListAdapter;

    private boolean isSelectedTabChanged = false;
    private final int PLAY_SERVICES_REQUEST = 1000;
    private final int REQUEST_CHECK_SETTINGS = 2000;
    private LocationService locationService;
    boolean IsPdfFileLoading = false;
    private boolean isSSoLoginRequire = false;
    private boolean isPollSelected = false;
    private long mLastClickTime = 0;
    boolean firstInstall = false;
    /**
     * Set when XMPP connects before login, so that the presence refetch can be done after the user
     * has logged in.
     */
    private boolean usersPresenceCallPending;
    private boolean defaultViewApplied = false;

    private boolean isLocationServiceBound;

    public ArrayList<String> permissionsArray =  new ArrayList<>();

    long LOCATION_INTERVAL = 0;

    private boolean isOnStop = false;
    public boolean isFromSplash = false;
    private NewPostFragment currentNewPostfragment = null;

    public ConvoMain() {

    }

    /**
     * Handles three broadcasts: XMPP connection state, network connectivity and screen off.
     */
    private final BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // All three broadcasts are ignored while the no-internet or login screen is on top. In
            // that case the connection status, presence and connect requests are left unchanged.
            if((getLastFragment() instanceof NoInternetConnectivityFragment) || (getLastFragment() instanceof ConvoLoginFragment)) {
                return;
            }
            if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")) {
                // A missing extra reads as 0, which matches no case and falls through to default.
                final int status = intent.getIntExtra("new_state", 0);

                switch (status) {
                    case 2: // CONNECTING
                        Log.d(LOG_TAG,
                                "Connectivity - CONNECTING Broadcast Received");
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(2);
                        break;
                    case 3: // CONNECTED
                        // The chat manager regains focus only while the UI is visible, so a
                        // connection made with the screen off does not mark the user as present.
                        if (!isUiHidden && mChatManager != null) {
                            mChatManager.focusGained();
                        }
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(3);
                        // The pending notification chat id is only replayed, and presence only
                        // refetched, when logged in. Otherwise the refetch is deferred through
                        // usersPresenceCallPending.
                        if (mIsLoggedIn) {
                           Map<String, String> map = new HashMap<>();
                            map.put("chatId", notificationChatId);
                            ConvoInstanceFactory.getInstance(ConvoMain.this).getChatManager().processRemoteNotification(map, false);
                            ConvoInstanceFactory.getInstance(ConvoMain.this).getUserManager().refetchUsersPresence();
                        } else {
                            usersPresenceCallPending = true;
                        }

                        // Set on every CONNECTED broadcast. Nothing in this class resets it.
                        didConnected = true;
                        Log.d(LOG_TAG,
                                "Connectivity - CONNECTED Broadcast Received");
                        // Redraws the drawer rows once the connection is up.
                        if (leftNavDrawerListAdapter != null) {
                            leftNavDrawerListAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1: // DISCONNECTED
                        Log.d(LOG_TAG,
                                "Connectivity - DISCONNECTED Broadcast Received");
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(1);
                        break;
                    case 8: // WAITING_TO_RECONNECT
                        Log.d(LOG_TAG,
                                "Connectivity - WAITING_TO_RECONNECT Broadcast Received");
                        // Reports 1, the same value as DISCONNECTED, so the rest of the app treats
                        // the reconnect wait as disconnected.
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(1);
                        break;
                    case 5: // WAITING_TO_LOGIN
                        // Logged only when the network is up. No status is passed on for this
                        // state.
                        if (ConvoInstanceFactory.isNetworkConnected()) {
                            Log.d(LOG_TAG,
                                    "Connectivity - WAITING_TO_LOGIN Broadcast Received");
                        }
                        break;

                    default:
                        break;
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(LOG_TAG, "Connectivity - ACTION_CONNECTIVITY_CHANGE");
                int status = NetworkUtil
                        .getConnectivityStatus(context);

                // The network manager receives true for any status other than TYPE_NOT_CONNECTED.
                if(ConvoInstanceFactory.getInstance(ConvoMain.context).getNetworkConnectivityManager() != null)
                    ConvoInstanceFactory.getInstance(ConvoMain.context).getNetworkConnectivityManager().connectivityChanged(status != NetworkUtil.TYPE_NOT_CONNECTED);

                // The chats fragment is updated only while it is attached to the activity.
                if (mChatsFragment != null && mChatsFragment.isAdded()) {
                    Log.d("Connectivity", "Connectivity - Status changed: action = "
                            + action + " - status = " + status);
                    mChatsFragment.setConnectivityStatus(action, status);
                }
                // On network loss the only state change here is clearing the factory flag. No
                // intent is sent to the service.
                if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                    ConvoInstanceFactory.setNetworkConnected(false);
                    if (ConvoInstanceFactory.isXmppContextReady() && mMainService != null) {
                        Log.i(LOG_TAG, "BroadcastReceiver:onReceive, Connectivity - Network not connected, Sending disconnect call");
                    }
                } else if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    ConvoInstanceFactory.setNetworkConnected(true);
                    // A connect request is sent only when the session has not been inactive too
                    // long, the XMPP context is ready and the service is bound.
                    if (!isInactiveForTooLong && ConvoInstanceFactory.isXmppContextReady() && mMainService != null) {
                        Log.i(LOG_TAG, "BroadcastReceiver:onReceive Connectivity - Network connected, Sending connect Call");

                        XMPPUtils.sendToServiceHandler(context,
                                new Intent(
                                        "com.synodor.android.action.CONNECT"));
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // The guard makes focusLost run once per hide, even if several screen-off
                // broadcasts arrive.
                if (isUiHidden == false) {
                    isUiHidden = true;
                    if (mChatManager != null) {
                        mChatManager.focusLost();
                    }
                }
            }

        }
    };

    private boolean connectionReceiverRegistered = false;
    /**
     * A separate receiver for the logged-out flow that ignores XMPP connection changes. Whether it
     * is registered is tracked in connectionReceiverRegistered.
     */
    private final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")) {

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(LOG_TAG, "ACTION_CONNECTIVITY_CHANGE");
                int status = NetworkUtil
                        .getConnectivityStatus(context);
                if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                    // The low connectivity notice is shown only on the login screen.
                    if (getLastFragment() instanceof ConvoLoginFragment) {
                        showLowConnectivity();
                    }
                } else if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    // Logs in automatically when the network returns, but only when all of these
                    // hold: not on the login screen, not logged in, no login call pending, not
                    // switching networks on purpose, and credentials saved. The pending check
                    // keeps repeated broadcasts from issuing a second login.
                    if (!(getLastFragment() instanceof ConvoLoginFragment) && !ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoggedIn()
                            && !ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoginCallPending() && !switchingNetworkAsRequired &&
                            ConvoInstanceFactory.getInstance(context).getAppSessionManager().loginCredentialSaved()) {
                        ConvoInstanceFactory.getInstance(context).getAppSessionManager().login();
                        showBottomBar(true);
                    }
                }
            }
        }
    };

    private final ServiceConnection mMainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(LOG_TAG, "XMPPService connected");
            mMainService = ((XMPPService.LocalBinder) service).getService();

            // --Open XMPP connection
            if (ConvoInstanceFactory.getInstance(context).getConnectionManager() == null
                    || ConvoInstanceFactory.getInstance(context).getConnectionManager().getConnectionStatus() == 1) {
                // A connect request is sent when there is no connection manager yet, or when it
                // reports status 1, the value the receiver labels DISCONNECTED.
                Log.i(LOG_TAG, "Sending Connect Call to service.");
                Intent intent = new Intent("com.synodor.android.action.CONNECT");
                XMPPUtils.sendToServiceHandler(context, intent);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, ": XMPPService disconnected");
            // Cleared so that the connectivity receiver stops sending connect requests while the
            // service is unbound.
            mMainService = null;
        }
    };

    /**
     * While true, mConnectionReceiver does not start an automatic login.
     */
    private boolean switchingNetworkAsRequired = false;

    /**
     * Runs after the checked-change listener on the same tap, because a RadioButton updates its
     * checked state before its click listener is called. A tap on the tab that is already checked
     * changes nothing and reaches only this listener.
     */
    private View.OnClickListener radioButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            hideKeyboard();
            RadioButton radioButton = ((RadioButton) view);
            isNewPostOpenByUser = true;
            // Only a checked button acts, which a RadioButton always is after a tap.
            if (radioButton.isChecked()) {
                Tab selectedTab = getTabFromRadioId(radioButton.getId());

                if (radioButton.getId() == R.id.btn_chats) {
                    if (mChatsFragment != null) {
                        if (mChatsFragment.isVisible()) {
                            if (getLastFragment() == mChatsFragment) {
                                mChatsFragment.scrollListToTop();
                            }
                        } else if(!mChatsFragment.isVisible()) {
                            MixPanelEventSender.sendOpenChatsListEvent();
                        }
                    }
                } else if (radioButton.getId() == R.id.btn_feedview) {

                    MixPanelEventSender.sendEvent("Tap On Home");
                    if(getLastFragment().getClass().equals(ConvoWebViewFragment.class)) {
                        showHintsView();
                    }
                    if (mFeedViewFragment.isVisible() && getLastFragment() == mFeedViewFragment) {
                        goHome();
                    }
                } else if (radioButton.getId() == R.id.btn_notifications) {
                    if (mNotificationFragment != null) {
                        MixPanelEventSender.sendTapOnNotificationsEvent();
                        if (mNotificationFragment.isVisible() && getLastFragment() == mNotificationFragment) {
                            mNotificationFragment.scrollToTop();
                        }
                    }
                } else if (radioButton.getId() == R.id.btn_star) {
                    if (staredPostsFragment != null) {
                        MixPanelEventSender.sendTapOnStarredEvent();
                    }

                } else if (radioButton.getId() == R.id.btn_searchview) {
                    if (mSearchFragment != null) {
                        MixPanelEventSender.sendTapOnSearchEvent();
                    }
                } else if (radioButton.getId() == R.id.btn_compose) {
                    MixPanelEventSender.sendTapCreatePostEvent();
                }
                // check tab click event
                switch (selectedTab) {
                    case NewsFeed:
                    case Notifications:
                    case Compose:
                    case Chats:
                    case Stared:
                    case Search:

                        // isSelectedTabChanged is true only when this tap switched tabs. If it is
                        // false, the tap was on the current tab, so search is committed and reset,
                        // or the tab's stack is cleared. The flag is then cleared for the next
                        // tap.
                        if (!isSelectedTabChanged) {
                            if (selectedTab.equals(Tab.Search)) {
                                ConvoInstanceFactory.getInstance(ConvoMain.this).getConvoSearchManager()
                                        .commitCurrentRecent(true);
                                resetSearchState();
                            } else {
                                clearTabStack(selectedTab, true);
                                showHintsView();
                            }
                        }
                        isSelectedTabChanged = false;
                        break;

                    default:
                        break;
                }


            }

        }
    };



    /**
     * Forwards a tap on the overlay copy of the bottom bar to the real button. Checking that
     * button fires navBarOnCheckedChangeListener. The starred entry hides overlay_layout instead
     * of interaction_blocking_overlay and also opens the starred view directly.
     */
    private RadioGroup.OnCheckedChangeListener navBarOverlayOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.overlay_btn_chats:
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_chats)).setChecked(true);
                    break;
                case R.id.overlay_btn_compose:
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_compose)).setChecked(true);
                    break;
                case R.id.overlay_btn_notifications:
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_notifications)).setChecked(true);
                    break;
                case R.id.overlay_btn_stared:
                    findViewById(R.id.overlay_layout).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_star)).setChecked(true);
                    openStarredFragment();
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener navBarOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Tells the click listener, which runs next, that this tap changed the tab, so the
            // tab's stack is not cleared.
            isSelectedTabChanged = true;

            // Saved before any branch below changes the current tag.
            previousSelectedTabTag = currentSelectedTabTag;

            int radioButtonId = radioGroup.getCheckedRadioButtonId();

            boolean indexChanged = indexChangedByFeed;

            // The checked id is -1 when the group is cleared, so only a real selection is handled.
            if (radioButtonId > 0) {
                // Now check what is the index of the
                // selected view.
                RadioButton radiobtn = (RadioButton) findViewById(radioButtonId);
                radiobtn.setAlpha(1.0f);
                String label = radiobtn.getText().toString();

                // The tag holds the tab index. A missing tag becomes -1, which leaves only the
                // label or the id to match.
                Integer index = (Integer) radiobtn.getTag();
                if (index == null) {
                    index = new Integer(-1);
                }

                // A branch matches on the label, the tag index or the button id, and any one of
                // these is enough. The branches are tested in order, so a button that matches
                // several goes to the first. Index values: 0 feeds, 1 starred, 2 chats, 3 search,
                // 4 notifications, 5 compose.
                if (feeds.equals(label) || index == 0 || (radioButtonId == R.id.btn_feedview)) {
                    setStateForFeedViewToForeground();
                    setCurrentSelectedTabTag("VIEW_FEEDS");
                    currentFeedViewState = 0;
                    resetFeedCounter();
                    // refresh the FeedViewFragment
                    mFeedViewFragment.refresh();
                    if(getLastFragment() instanceof ConvoWebViewFragment && defaultViewActive() && ( defaultViewName().equals("feed") || defaultViewApplied)) {
                        showHintsView();
                    }
                } else if (search.equals(label) || index == 3 || (radioButtonId == R.id.btn_searchview)) {
                    setCurrentSelectedTabTag(Tab.getTabTag(Tab.Search));
                    // Search results are delivered to the feed view fragment.
                    mResultAwaitingFragment = mFeedViewFragment;
                    currentViewIndex = 3;
                    // 1 marks the feed view as being in search state, as the field comment
                    // describes.
                    currentFeedViewState = 1;
                    if (mSearchFragment == null) {
                        mSearchFragment = new SearchFragment();

                    }

                } else if (chats.equals(label) || index == 2 || (radioButtonId == R.id.btn_chats)) {
                    currentViewIndex = 2;
                    currentSelectedTabTag = "VIEW_CHATS";
                    if (mChatsFragment == null) {
                        mChatsFragment = new ChatsListFragment();
                    }

                } else if (starredStr.equals(label) || index == 1 || (radioButtonId == R.id.btn_star)) {
                    currentViewIndex = 1;
                    currentSelectedTabTag = "VIEW_STARRED";
                    // Called before the fragment below is created, so on the first visit it runs
                    // while staredPostsFragment is still null.
                    openStarredFragment();
                    if (staredPostsFragment == null) {

                        PostSearchFilterWrapper wrapper = SearchUtil.createFilterWrapper("in", "starred",
                                "starred", "Starred");

                        staredPostsFragment = new ConvoFilteredWebViewFragment();
                        staredPostsFragment.hideBackBtn(true);
                        staredPostsFragment.setConvoLinkMovementMethodListener(context);
                        staredPostsFragment.setFeedActionListener(feedActionListener);
                        staredPostsFragment.setPostSearchFilterWrapper(wrapper);
                        staredPostsFragment.setRunOnDismiss(null);
                    }
                } else if (notifications.equals(label) || index.equals(4) || (radioButtonId == R.id.btn_notifications)) {
                    currentViewIndex = 4;
                    setCurrentSelectedTabTag(Tab.getTabTag(Tab.Notifications));
                    if (mNotificationFragment == null) {
                        mNotificationFragment = new NotificationCenterFragment();

                    }

                    if (ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null &&
                            ConvoInstanceFactory.getInstance().getNotificationCenterManager().getNotificationDiskManager() != null) {
                        // Opening the notifications tab saves an unread count of 0, provided both
                        // managers exist.
                        ConvoInstanceFactory.getInstance().getNotificationCenterManager().getNotificationDiskManager().saveNotificationsUnReadCount(0);
                    }

                } else if (index == 5 || (radioButtonId == R.id.btn_compose)) {
                    ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager();
                    isNewPostInitializing = false;
                    ShareBase defaultDirectedTo = null;

                    // The default audience is taken from the feed fragment only when that fragment
                    // is on top.
                    if (getLastFragment() instanceof ConvoWebViewFragment) {
                        defaultDirectedTo = ((ConvoWebViewFragment)getLastFragment()).getDefaultDirectedTo();
                    }
                    if (getCurrentFragment().equals(ConvoWebViewFragment.class)) {
                        dismissReel();
                    }


                    openNewPostDirectedTo(defaultDirectedTo, null, Tab.getTabFromTabTag(previousSelectedTabTag), null, null, false);
                    return;
                }
                // Every tab except compose shows the fragment for currentViewIndex and persists
                // the checked button id.
                setVisibleFragment(getSupportFragmentManager().beginTransaction(), currentViewIndex);
                save(radioButtonId);
            }
        }
    };

    private int containerViewOriginalHeight = 0;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a LocationService binding sets the field, matched by the end of the fully
            // qualified class name.
            if (className.getClassName().endsWith("LocationService")) {
                locationService = ((LocationService.LocationServiceBinder) service).getService();
                isLocationServiceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The component name is fully qualified, so match on its suffix as on connect
            if (className.getClassName().endsWith("LocationService")) {
                locationService = null;
                isLocationServiceBound = false;
            }
        }
    };

    View.OnClickListener inAppOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a notification chat id is set.
            if (currentNotificationChatId != null) {
                startNewChat(currentNotificationChatId, false, null, null);
                mDrawerLayout.closeDrawer(3);
                showHideBottomBar(true);
                hideBottomBar(0);

            }
        }
    };

    private boolean badAuthHandled = false;

    /**
     * Hands the comments and files loaded from disk to CommentBox, along with the factory's main
     * thread.
     */
    private CommentDiskManager.CommentsCacheListener commentsCacheListener = new CommentDiskManager.CommentsCacheListener() {
        @Override
        public void commentsCacheLoaded(Map<String, String> dBcommentMap, Map<String, List<File>> dbCommentsFileMap) {

            ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(ConvoMain.context);

            CommentBox.processCommentsAndUpdateCache(ConvoMain.this, dBcommentMap, dbCommentsFileMap, factory.getMainThread());

        }
    };

    private AbstractSettingsPanelCallBack settingsPanelCallBack = new AbstractSettingsPanelCallBack() {
        @Override
        public void profileImageUpdated() {
            if (leftNavDrawerListAdapter != null) {
                leftNavDrawerListAdapter.notifyDataSetChanged();
            }
        }
    };

    private boolean cameraActivityRunning = false;

    private boolean frontCamera = false;

    private View.OnClickListener settingsPanelOveralyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The overlay stays up unless the user is logged in, the application is in a valid
            // state, and either the feed or the settings panel is visible.
            if (ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoggedIn() && ConvoMain.isApplicationInValidState() && ((mFeedViewFragment != null && mFeedViewFragment.isVisible()) || (leftPanelSettingsFragment != null && leftPanelSettingsFragment.isVisible())
                    )) {
                //  Show SettingsPanel here
                findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);

                showSettingPanel(true, true, true);
            }

        }
    };

    private View.OnClickListener overlayGotItOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
            // The overlay is hidden first, then the notifications prompt is shown if it is needed.
            showEnableNotificationsIfRequired();

        }
    };

    private View.OnClickListener inviteOverlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoggedIn() && ConvoMain.isApplicationInValidState() && ((mFeedViewFragment != null && mFeedViewFragment.isVisible()) || (leftPanelSettingsFragment != null && leftPanelSettingsFragment.isVisible())
                    )) {
                findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                MixPanelEventSender.sendTapOnInviteTeammateEvent("Getting Started");
                openInviteView();
            }
        }
    };

    private AppSessionManager.SsoEventListener ssoEventListener = new AppSessionManager.SsoEventListener() {
        @Override
        public void openSsoSignPage(boolean isPendingSso, String link) {
            handleSsoSignIn(isPendingSso, link);
        }
    };

    private BroadcastReceiver mLocationProviderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts or stops the location service to follow the current provider state, whichever
            // way it changed.
            if (LocationHelper.isLocationEnabled(ConvoMain.this)) {
                startLocationService();
            } else {
                stopLocationService();
            }
        }
    };
}

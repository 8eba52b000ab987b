package com.synodor.android;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.session.DefaultViewLoginModel;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.psPdfKit.PdfGalleryFilesDeletionService;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.widget.ConfettiDialog;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private ConvoWebViewFragment mFeedViewFragment = null;
    private ChatsListFragment mChatsFragment = null;
    private SearchFragment mSearchFragment = null;
    private ConvoFilteredWebViewFragment staredPostsFragment = null;

    /**
     * Back stacks per tab tag, static so every ConvoMain instance shares them. In each list the
     * last element is the top fragment.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<>();

    /**
     * Static and settable to null. getLastFragment treats a null tag as a case of its own.
     */
    public static String currentSelectedTabTag = "VIEW_FEEDS";
    public static String previousSelectedTabTag = "VIEW_FEEDS";
    public static int activeTabId = R.id.btn_feedview;

    private boolean isSelectedTabChanged = false;
    private boolean defaultViewApplied;

    static boolean isUiHidden = false;

    public static int currentViewIndex = 0;

    private static boolean restartIntentOnLogin = false;

    /**
     * Static handle to the activity. postToHandler, postDelayedToHandler and getCurrentFragment
     * depend on it.
     */
    public static ConvoMain context = null;

    public boolean isFromSplash;

    private FeedActionListenerImpl feedActionListener;
    private ExpandableListView leftDrawerLV;
    private final BroadcastReceiver mXmppreceiver;
    private final ServiceConnection mMainServiceConnection;
    private boolean switchingNetworkAsRequired;

    private boolean defaultViewActive() {
        // All three links must be non-null. When any is null, defaultViewName returns an empty
        // string.
        return ConvoInstanceFactory.getInstance().getAppSessionManager() != null
                && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null
                && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view() != null;
    }

    private String defaultViewName() {
        if (defaultViewActive()) {
            return ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().getOption_value();
        }
        return "";
    }

    private void setDefaultView() {
        // Runs at most once per applied default view. Only the paths that set defaultViewApplied
        // stop later calls.
        if (defaultViewApplied) {
            return;
        }
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With no session, login data or default view, the feeds tab is selected and the fragment
        // at currentViewIndex is shown.
        if (ConvoInstanceFactory.getInstance().getAppSessionManager() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view() == null) {
            setCurrentSelectedTabTag("VIEW_FEEDS");
            setVisibleFragment(fragmentTransaction, currentViewIndex);
        } else {
            DefaultViewLoginModel defaultViewLoginModel = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view();
            activeTabId = swithtoSelectedView(defaultViewLoginModel);
            // "feed" needs no filter. Switching the tab in swithtoSelectedView is enough, so it is
            // marked applied here.
            if (defaultViewLoginModel.getOption_value().equalsIgnoreCase("feed")) {
                defaultViewApplied = true;
            }
            if (defaultViewLoginModel.getOption_value().equalsIgnoreCase("atmentions")) {
                applyFilter("direc");
                defaultViewApplied = true;
                isSelectedTabChanged = false;
            } else if (defaultViewLoginModel.getOption_value().equalsIgnoreCase("custom")) {
                isSelectedTabChanged = false;
                if ("group".equalsIgnoreCase(defaultViewLoginModel.getCustom_value_type())) {
                    String id = defaultViewLoginModel.getCustom_value();
                    if (id != null) {
                        if (defaultViewApplied) {
                            return;
                        }
                        applyFilter(defaultViewLoginModel.getCustom_value_name(), id, null);
                        defaultViewApplied = true;
                    }
                } else if ("user".equalsIgnoreCase(defaultViewLoginModel.getCustom_value_type())) {
                    String user_uuid = defaultViewLoginModel.getCustom_value();
                    if (user_uuid != null) {
                        applyFilterUser(defaultViewLoginModel.getCustom_value_name(), user_uuid);
                        defaultViewApplied = true;
                    }
                } else if (defaultViewLoginModel.getCustom_value_type().equalsIgnoreCase("hashtag")) {

                    isSelectedTabChanged = false;
                    // new Handler() binds to the Looper of the calling thread, so the delayed
                    // filter runs on that thread.
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // the stored hashtag value starts with '#', which is stripped
                            applyHashTagFilter(defaultViewLoginModel.getCustom_value().substring(1));
                            defaultViewApplied = true;
                        }
                    };
                    // The hashtag filter runs 1000 ms later. defaultViewApplied stays false until
                    // then, so calls within that second are not blocked by the guard.
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }

    private void scheduleJobForPdfFilesDeletion() {
        JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceComponent = new ComponentName(this, PdfGalleryFilesDeletionService.class);
        // Scheduling again with the same job id replaces the existing job instead of adding
        // another. Interval: TimeUnit.DAYS.toMillis(1) = 86,400,000 ms.
        JobInfo jobInfo = new JobInfo.Builder(121472, serviceComponent)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setPersisted(true)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    private boolean switchNetworkIfrequired(Intent intent) {
        String targetAccountId = intent.getStringExtra("accountId");
        // Switching happens only when the intent carries a non-empty accountId that differs from
        // the current account. restartIntentOnLogin is static and is only ever set to true here.
        boolean switchingAccount = !TextUtils.isEmpty(targetAccountId) && switchNetworkIfrequired(targetAccountId);
        if (switchingAccount) {
            restartIntentOnLogin = true;
        }
        switchingNetworkAsRequired = switchingAccount;
        return switchingAccount;
    }

    private boolean switchNetworkIfrequired(String targetAccId) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(ConvoMain.context);
        AppSessionManager appSessionManager = convoInstanceFactory.getAppSessionManager();
        // The UI is reset before logout: upload container hidden, news feed tab selected, all tab
        // stacks cleared, notification counter reset. Only then is the session logged out to the
        // target account.
        if (!TextUtils.isEmpty(targetAccId) && appSessionManager != null && !targetAccId.equals(appSessionManager.getAccountId())) {
            hideUploadContainer(true);
            changeActiveViewInTab(Tab.NewsFeed);
            clearFragmentsStack();
            NotificationCenterManager notificationCenterManager = convoInstanceFactory.getNotificationCenterManager();
            if (notificationCenterManager != null) {
                notificationCenterManager.resetCounter();
            }
            appSessionManager.logout(targetAccId);
            return true;
        }
        return false;
    }

    private void initOverlayComponents() {
        overlayLayout = findViewById(R.id.main_overlay_layout);
        ImageView settingsPanelBtn = findViewById(R.id.overlay_settings_panel_btn);
        ImageView inviteBtn = findViewById(R.id.overlay_invite_btn);
        settingsPanelBtn.setOnClickListener(settingsPanelOveralyOnClickListener);
        inviteBtn.setOnClickListener(inviteOverlayOnClickListener);
        RadioGroup radioGroup = findViewById(R.id.overlay_navbar_bottom);
        radioGroup.setOnCheckedChangeListener(navBarOverlayOnCheckedChangeListener);
        Button gotItBtn = findViewById(R.id.overelay_got_it_btn);
        gotItBtn.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.text_button_drawable_blue_rounder_corners)));
        gotItBtn.setOnClickListener(overlayGotItOnClickListner);
        applyStylesOnOverlay();
    }

    private void hideInviteOverlayButton(boolean hide) {
        // Hides only. Passing false leaves the current visibility as it is.
        if (hide) {
            findViewById(R.id.overlay_invite_btn).setVisibility(View.GONE);
            findViewById(R.id.invite_overlay_text).setVisibility(View.GONE);
            findViewById(R.id.invite_overlay_line).setVisibility(View.GONE);
        }
    }

    private void updateDrawerData() {
        updateSettingsData();
        leftNavDrawerListAdapter.updateListsAfterLogin();
        // The adapter is attached only when the list has none. After that, or when leftDrawerLV is
        // null, only notifyDataSetChanged is called.
        if (leftDrawerLV != null && leftDrawerLV.getAdapter() == null) {
            leftDrawerLV.setAdapter(leftNavDrawerListAdapter);
        } else {
            leftNavDrawerListAdapter.notifyDataSetChanged();
        }
    }

    LeftNavDrawerListAdapter leftNavDrawerListAdapter;

    private RadioGroup.OnCheckedChangeListener navBarOverlayOnCheckedChangeListener;

    private View.OnClickListener settingsPanelOveralyOnClickListener;

    private View.OnClickListener overlayGotItOnClickListner;
    private View.OnClickListener inviteOverlayOnClickListener;

    private void initUserGroupCallbacks() {
        // Each callback is created once and reused. removeUserGroupListeners then unregisters the
        // same instance that addUserGroupListeners registered.
        if (userManagerCallback == null) {
            userManagerCallback = new AbstractUserManagerCallback() {
                @Override
                public void didReady(UserManager userManager) {
                    loadCommentsFromCache();
                    if (userManager.getThisUser() != null && LoginInformation.getCurrentLoginData() != null) {
                        updateDrawerData();
                    }
                    redoDirectShareIntent();
                }

                @Override
                public void loginUserUpdated(User user) {

                    ArrayList<AccountRewardsData> rewardPoints = new ArrayList<>();
                    // Only awards flagged for animation are collected. If none are, no dialog is
                    // shown.
                    for (AccountRewardsData data : user.getAwardsArray()) {
                        if (data.isAnimate()) {
                            rewardPoints.add(data);
                        }
                    }

                    if (rewardPoints.size() > 0) {
                        // Dialog work is posted to the main thread. Any dialog still showing is
                        // dismissed first, so at most one confetti dialog is open.
                        ConvoInstanceFactory.getInstance().getMainThread().post(() -> {
                            if (confettiDialog != null) confettiDialog.dismiss();
                            confettiDialog = new ConfettiDialog(ConvoMain.context, rewardPoints);
                            confettiDialog.show();

                        });
                    }
                }
            };

        }

        if (groupManagerListener == null) {
            groupManagerListener = new GroupManagerListenerAdapter() {
                @Override
                public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> changed, List<Group> deleted, String source) {
                    if (LoginInformation.getCurrentLoginData() != null) {
                        updateDrawerData();
                    }

                }

                @Override
                public void didReady(GroupManager groupManager) {
                    loadCommentsFromCache();
                    if (LoginInformation.getCurrentLoginData() != null) {
                        updateDrawerData();
                    }
                }

                @Override
                public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest detailUpdateRequest) {
                    // The feed is re-polled only after a successful group change. Failures leave
                    // it untouched.
                    if (success) {
                        pollForFeed();
                    }
                }

                @Override
                public void onLeaveGroupResult(GroupManager groupManager, String groupId, String errorMsg, boolean success) {
                    if (success) {
                        pollForFeed();
                    }
                }

                @Override
                public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {
                    if (success) {
                        pollForFeed();
                    }
                }
            };
        }
    }

    private void addUserGroupListeners() {
        ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().registerListener(userManagerCallback);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().registerListener(groupManagerListener);
    }

    private void removeUserGroupListeners() {
        // Unregistering is skipped entirely when the XMPP context is not ready.
        if (ConvoInstanceFactory.isXmppContextReady()) {
            ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().unregisterListener(userManagerCallback);
            ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().unregisterListener(groupManagerListener);
        }
    }

    public void addFragmentToStack(Fragment fragment) {
        // Needs a stack for currentSelectedTabTag already in fragmentsStack. The tag must be set
        // and the stack created before this call.
        fragmentsStack.get(ConvoMain.currentSelectedTabTag).add(fragment);
    }

    public static Class getCurrentFragment() {
        // Type of the fragment getLastFragment resolves, using the static activity reference.
        return context.getLastFragment().getClass();
    }

    public Fragment getPreviousFragment(int index) {
        List<Fragment> fragmentStack = fragmentsStack.get(ConvoMain.currentSelectedTabTag);
        if (fragmentStack != null) {
            if (fragmentStack.size() >= index) {
                // index counts from the top: 1 is the last fragment, 2 the one below it. With 3
                // fragments, index 3 gives position 0. An index above the size gives null.
                return fragmentStack.get(fragmentStack.size() - index);
            }
        }

        return null;
    }

    //If we need to see the last fragment of the curent tag or previous tag
    public Fragment getLastFragment() {
        // Lookup order: top of the current tab's stack; if that stack is empty, top of the chats
        // stack. If there is no stack for the tag: with a null tag, the previous tag's stack, or
        // the feeds stack when that is null too. For a known tag, a new stack is built with a
        // fresh root fragment.
        List<Fragment> fragmentStack = fragmentsStack.get(currentSelectedTabTag);
        if (fragmentStack != null) {
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            } else {
                // Assumes a chats stack exists whenever the current tab's stack is empty.
                fragmentStack = fragmentsStack.get("VIEW_CHATS");
                if (fragmentStack.size() > 0) {
                    return fragmentStack.get(fragmentStack.size() - 1);
                }
            }
        } else if (currentSelectedTabTag == null) {
            if (previousSelectedTabTag != null) {
                fragmentStack = fragmentsStack.get(previousSelectedTabTag);
                if (fragmentStack.size() > 0) {
                    return fragmentStack.get(fragmentStack.size() - 1);
                }
            } else {
                fragmentStack = fragmentsStack.get("VIEW_FEEDS");
                if (fragmentStack.size() > 0) {
                    return fragmentStack.get(fragmentStack.size() - 1);
                }
            }
        } else if ("VIEW_FEEDS".equals(currentSelectedTabTag)) {
            // The stack is created and the tag set before addFragmentToStack, which looks up the
            // stack by the current tag.
            createStackForTab("VIEW_FEEDS");
            setCurrentSelectedTabTag("VIEW_FEEDS");
            ConvoWebViewFragment feedFragment = new ConvoWebViewFragment();
            feedFragment.setFeedActionListener(feedActionListener);
            feedFragment.setConvoLinkMovementMethodListener(this);
            mFeedViewFragment = feedFragment;
            feedFragment.setFeedManagerListenerMain(this);
            feedFragment.setArguments(getIntent().getExtras());
            addFragmentToStack(mFeedViewFragment);
            fragmentStack = fragmentsStack.get("VIEW_FEEDS");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }

        } else if ("VIEW_CHATS".equals(currentSelectedTabTag)) {
            setCurrentSelectedTabTag("VIEW_CHATS");
            createStackForTab("VIEW_CHATS");
            mChatsFragment = new ChatsListFragment();
            addFragmentToStack(mChatsFragment);
            fragmentStack = fragmentsStack.get("VIEW_CHATS");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }
        } else if ("VIEW_STARRED".equals(currentSelectedTabTag)) {
            setCurrentSelectedTabTag("VIEW_STARRED");
            createStackForTab("VIEW_STARRED");
            PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("in", "starred", "starred", "Starred");
            staredPostsFragment = new ConvoFilteredWebViewFragment();
            staredPostsFragment.hideBackBtn(true);
            staredPostsFragment.setConvoLinkMovementMethodListener(this);
            staredPostsFragment.setFeedActionListener(feedActionListener);
            staredPostsFragment.setPostSearchFilterWrapper(postSearchFilterWrapper);
            staredPostsFragment.setRunOnDismiss(null);
            addFragmentToStack(staredPostsFragment);

            fragmentStack = fragmentsStack.get("VIEW_STARRED");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }
        } else if ("VIEW_SEARCH".equals(currentSelectedTabTag)) {
            // A search tag with no stack is resolved to the chats tab. The tag is switched to
            // VIEW_CHATS and a new chats stack is built.
            setCurrentSelectedTabTag("VIEW_CHATS");
            createStackForTab("VIEW_CHATS");
            mChatsFragment = new ChatsListFragment();
            addFragmentToStack(mChatsFragment);

            fragmentStack = fragmentsStack.get("VIEW_CHATS");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }
        }
        return null;
    }

    public void setCurrentSelectedTabTag(String tabTag) {
        ConvoMain.currentSelectedTabTag = tabTag;
    }

    public void createStackForTab(String tabTag) {
        List<Fragment> tabStack = new ArrayList<>();
        // Any stack already held for this tag is replaced with an empty list, and its fragments
        // are dropped from the map.
        fragmentsStack.put(tabTag, tabStack);
    }

    public static void postToHandler(Runnable runnable) {
        // While context is null the runnable is dropped silently, not queued.
        if (context != null) {
            getMainHandler().post(runnable);
        }
    }

    public static void postDelayedToHandler(Runnable runnable, int delayInMilliSeconds) {
        if (context != null) {
            getMainHandler().postDelayed(runnable, delayInMilliSeconds);
        }
    }

    public void initXMPPSettings() {
        // The receiver is registered before the bind. BIND_AUTO_CREATE starts XMPPService if it is
        // not already running.
        registerReceiver();
        Intent serviceIntent = new Intent("com.synodor.android.action.CONNECT");
        serviceIntent.setPackage(getPackageName());
        serviceIntent.setClass(this, XMPPService.class);
        bindService(serviceIntent, mMainServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // isUiHidden is only ever set to true here. At critical level only Fresco's memory caches
        // are cleared.
        if (level == TRIM_MEMORY_UI_HIDDEN)
            isUiHidden = true;
        else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.d("ConvoChat:ConvoMain:onTrimMemory", "Critical memory");
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.clearMemoryCaches();
        }
    }

    public void goHome() {
        // The feed counter is reset whenever the feed fragment is added. It is scrolled to the top
        // only while visible.
        if (mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
            if (mFeedViewFragment.isVisible()) {
                mFeedViewFragment.scrollFeedToTop();
            }
            resetFeedCounter();
        }
    }

    private void resetSearchState() {
        // The search tab stack is cleared first, then the search fragment's current search, if
        // that fragment exists.
        clearTabStack(Tab.Search, true);
        if (mSearchFragment != null) {
            mSearchFragment.clearCurrentSearch();
        }

    }

    private void registerIntents() {
        IntentFilter intentFilter = new IntentFilter("com.synodor.android.action.XMPP.CONNECTION_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        try {
            // Registration failures are printed and swallowed, so the activity carries on without
            // the receiver.
            registerReceiver(mXmppreceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent, true);
        // Reads getIntent(). After handleNotificationIntent this is the new intent, except for a
        // call intent, where the earlier intent remains.
        isFromSplash = getIntent().getBooleanExtra(SplashActivity.ISFROMSPLASH, false);
    }

    void handleNotificationIntent(Intent intent, boolean fromNew) {
        // Call intents skip everything below. The activity's intent is not replaced and no account
        // switch is attempted.
        if (!checkForCallIntent(intent)) {
            setIntent(intent);
            // While an account switch is under way, the intent is not started here.
            if (!switchNetworkIfrequired(intent)) {
                startNewIntent(intent, fromNew);
            }
            adjustOnConfigurationChanged();
        }
    }

    private RelativeLayout overlayLayout;
    ConfettiDialog confettiDialog;

    private GroupManagerListener groupManagerListener;
    private UserManagerCallback userManagerCallback;

}

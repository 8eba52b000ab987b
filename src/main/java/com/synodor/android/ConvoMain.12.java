package com.synodor.android;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.model.Integrations;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.AboutFragment;
import com.synodor.android.ui.AlertSettingsFragment;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.ConvoBaseFragment.FragmentAnimationType;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoSearchWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NetworkNotificationSettingsFragment;
import com.synodor.android.ui.NotificationSettings.ManageNotificationsForPostFragment;
import com.synodor.android.ui.NotificationSettings.ManageSubsriptionsFragment;
import com.synodor.android.ui.NotificationSettingsFragment;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.ui.SharePostFragment;
import com.synodor.android.ui.fragments.DefaultViewSelectionFragment;
import com.synodor.android.ui.fragments.IntegrationEmailFragment;
import com.synodor.android.ui.fragments.TrendsListFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;
import com.synodor.android.ui.touch_id.TouchIDSettingsFragment;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.android.ui.widget.NotificationHandler;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.ImageLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welrelor.notification.StatusBarNotification;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

import org.apachecordovacamera.CameraLauncher;
import org.greenrobot.eventbus.EventBus;

/**
 * Main tabbed activity. The static fields below are shared across the app, and the static helpers
 * reach the live instance through context.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private final static String LOG_TAG = ConvoMain.class.getSimpleName();
    public static RadioButton btn_feedview;
    /**
     * Fragment lists keyed by a string. onDestroy replaces the whole map, so a new activity
     * instance starts with empty stacks.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<>();
    public static Handler handler;
    /**
     * Defaults to the feed tab. onDestroy saves R.id.btn_feedview, so that is also the tab stored
     * on exit.
     */
    public static int activeTabId = R.id.btn_feedview;
    /**
     * The static helpers in this class dereference this directly, so they require an instance to
     * have been assigned first.
     */
    public static ConvoMain context = null;
    private static WebView commentSnippetHighlightHandlerWebView;
    private static boolean mIsInForegroundMode = true;
    static boolean isFromIntent = false;

    //Stores a reference to the current displayed timer
    Timer currentTimer;

    LockedTouchIDOverlay dialogTouch;
    XMPPService mMainService;

    ScheduledExecutorService threadExecutor;
    View.OnClickListener inAppOnClickListener;
    /**
     * Handler used for the header bar refresh
     */
    private Handler headerBartimer;
    private Handler tabBartimer;
    private ConvoWebViewFragment mFeedViewFragment = null;
    private ChatsListFragment mChatsFragment = null;
    private NotificationCenterFragment mNotificationFragment = null;

    Runnable headerBarRunnable = null;
    Runnable tabBarRunnable = null;

    private boolean xmppReceiverRegistered = false;

    LeftPanelSettingsFragment leftPanelSettingsFragment = null;

    public boolean reloadneeded = true;

    private FeedActionListenerImpl feedActionListener;

    private boolean defaultViewApplied;
    private boolean isOnStop;

    private ServiceConnection serviceConnection;
    public boolean isFromSplash;
    private BroadcastReceiver mLocationProviderChangeReceiver;

    private final ServiceConnection mMainServiceConnection;


    /**
     * To open fragment with custom post search query
     *
     * @param searchQuery
     * @param searchFilter
     */
    public void openSearchFilteredFragment(SearchQuery searchQuery, PostSearchFilterWrapper searchFilter) {
        ConvoSearchWebViewFragment convoSearchWebViewFragment = new ConvoSearchWebViewFragment();
        convoSearchWebViewFragment.setConvoLinkMovementMethodListener(this);
        convoSearchWebViewFragment.setFeedActionListener(feedActionListener);
        convoSearchWebViewFragment.setSearchQuery(searchQuery);
        convoSearchWebViewFragment.setPostSearchFilterWrapper(searchFilter);
        applyAnimationOnFilteredFeed(convoSearchWebViewFragment);
        addAndShowFragmentInTab(convoSearchWebViewFragment);

    }

    private void applyAnimationOnFilteredFeed(ConvoFilteredWebViewFragment convoFilteredWebViewFragment) {
        // Slide in from the right only when the current top fragment is not full screen. Otherwise
        // the default animation is kept.
        if (!isShowFullScreen(getLastFragment())) {
            convoFilteredWebViewFragment.setAnimationType(FragmentAnimationType.RightSlide);
        }
        convoFilteredWebViewFragment.setOverlay(true);
    }

    private void applyAnimationOnTrending(TrendsListFragment convoFilteredWebViewFragment) {
        if (!isShowFullScreen(getLastFragment())) {
            convoFilteredWebViewFragment.setAnimationType(FragmentAnimationType.RightSlide);
        }
        convoFilteredWebViewFragment.setOverlay(true);
    }

    public void showChangePasswordFragment(boolean forceReset) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setForceReset(forceReset);
        fragment.setOverlay(true);
        fragment.setIsBottomBarAllowed(false);
        fragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInCurrentTab(fragment);
        // Added to the current tab and also shown directly through the static context, without a
        // fragment transaction.
        context.showFragmentWithoutTransaction(fragment);
    }

    public void showSharePostFragment(DetailResponse detailResponse) {
        SharePostFragment sharePostFragment = new SharePostFragment();
        sharePostFragment.setLockedItems(detailResponse);
        addAndShowFragmentInTab(sharePostFragment);
    }


    /**
     * to show email integration fragment
     *
     * @param detailResponse
     * @param postCommentData
     * @param emailType
     */
    public static void showIntegrationEmailFragment(final DetailResponse detailResponse, final PostCommentData postCommentData, int emailType) {
        IntegrationEmailFragment integrationEmailFragment = new IntegrationEmailFragment();
        // The cast throws ClassCastException unless detailResponse is a NoteResponse.
        integrationEmailFragment.setNoteResponse((NoteResponse) detailResponse);
        integrationEmailFragment.setPostCommentData(postCommentData);
        integrationEmailFragment.setEmailType(emailType);
        // The originating tab is recorded only when one exists. Otherwise it stays unset.
        if (context.getCurrentTab() != null) {
            integrationEmailFragment.setOpenedFromTab(context.getCurrentTab());
        }
        context.addAndShowFragmentInTab(integrationEmailFragment);
    }

    /**
     * to compose email
     *
     * @param detailResponse
     * @param rtCommunicationManager
     */
    public static void editEmailPost(final DetailResponse detailResponse, RTCommunicationManager rtCommunicationManager) {
        IntegrationEmailFragment integrationEmailFragment = new IntegrationEmailFragment();
        // Same cast rule applies: the response must be a NoteResponse.
        integrationEmailFragment.setNoteResponse((NoteResponse) detailResponse);
        integrationEmailFragment.setComposeEmail(true);
        integrationEmailFragment.setDraftEmail(true);
        integrationEmailFragment.setRtCommunicationManager(rtCommunicationManager);
        if (context.getCurrentTab() != null) {
            integrationEmailFragment.setOpenedFromTab(context.getCurrentTab());
        }
        context.addAndShowFragmentInTab(integrationEmailFragment);
    }


    /**
     * for new post
     *
     * @param isComposeEmail
     * @param integrations
     */
    public static void showIntegrationEmailFragment(boolean isComposeEmail, Integrations integrations) {
        IntegrationEmailFragment integrationEmailFragment = new IntegrationEmailFragment();
        integrationEmailFragment.setComposeEmail(isComposeEmail);
        integrationEmailFragment.setIntegration(integrations);
        if (context.getCurrentTab() != null) {
            integrationEmailFragment.setOpenedFromTab(context.getCurrentTab());
        }
        context.addAndShowFragmentInTab(integrationEmailFragment);
    }

    /**
     * Show the banner containing an image, and the message
     * @param userAccount
     */
    public void showNotificationBanner(final UserAccount userAccount, final Intent intent) {

       // With no account, nothing is shown and the current timer is left untouched.
       if(userAccount==null){
           return;
       }

        // Cancel the previous timer so only the newest banner's timer stays referenced.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        currentTimer = new Timer();

        // Banner views are updated on the UI thread, because this method can be called off it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                notificationLayout.setIcon(ThemeUtil.getNotificationIcon(ConvoMain.this.getActivity(), ContextCompat.getDrawable(ConvoMain.this.getContext(), R.drawable.ipn_dot)), true);

                //Add the text of the notification
                notificationLayout.setTitleText(userAccount.getAccountName());

                notificationLayout.setMessageText("New Notifications", new NotificationHandler.OnReplyListener() {
                    @Override
                    public void onTapNotification() {
                        String getInAppNotificationEventOtherNetwork= MixPanelEventSender.getInAppNotificationEventOtherNetwork();
                        // Attach the analytics event name to the intent before it is handled.
                        intent.putExtra("Tap On Inapp Notification For Other Networks",getInAppNotificationEventOtherNetwork);
                        handleNotificationIntent(intent, false);
                    }

                    @Override
                    public void onClickReplyButton(String message, ChatMessage chatMessage, Chat currentChat) {

                    }

                    @Override
                    public void onNotificationClosed() {

                    }
                });

                //Animate the notification
                notificationLayout.show(false, null);
            }
        });


        //Let it be visible for the designated amount of time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationLayout.show(true, null);
            }
        }, 6000);
    }



    public void showLeftPanelSettingsFragment(Bitmap userImageBM) {
        leftPanelSettingsFragment = new LeftPanelSettingsFragment();
        leftPanelSettingsFragment.setUserImageBM(userImageBM);
        leftPanelSettingsFragment.setOverlay(true);
        leftPanelSettingsFragment.setIsBottomBarAllowed(false);
        leftPanelSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(leftPanelSettingsFragment);
        MixPanelEventSender.sendTapInLeftMenuEvent("Settings");
    }

    public void showNotificationSettingFragment() {
        NotificationSettingsFragment notificationSettingsFragment = new NotificationSettingsFragment();
        notificationSettingsFragment.setOverlay(true);
        notificationSettingsFragment.setIsBottomBarAllowed(false);
        notificationSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(notificationSettingsFragment);
    }

    public void showTouchIDSettingFragment() {
        TouchIDSettingsFragment touchIDSettingsFragment = new TouchIDSettingsFragment();
        touchIDSettingsFragment.setOverlay(true);
        touchIDSettingsFragment.setIsBottomBarAllowed(false);
        touchIDSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(touchIDSettingsFragment);
    }

    public void showDefaultViewFragment() {
        DefaultViewSelectionFragment defaultViewSelectionFragment = new DefaultViewSelectionFragment(context);
        defaultViewSelectionFragment.setIsBottomBarAllowed(false);
        defaultViewSelectionFragment.setFromSettings(true);
        defaultViewSelectionFragment.setOverlay(true);
        defaultViewSelectionFragment.setAnimationType(FragmentAnimationType.BottomSlide);
        defaultViewSelectionFragment.setDefaultViewCallback(this);
        // Unlike the other settings screens, this one is pushed onto the stack and shown without a
        // transaction, sliding from the bottom.
        addFragmentToStack(defaultViewSelectionFragment);
        showFragmentWithoutTransaction(defaultViewSelectionFragment);
    }

    public void showNetworkNotificationSettingsFragment() {
        NetworkNotificationSettingsFragment networkNotificationSettingsFragment = new NetworkNotificationSettingsFragment();
        networkNotificationSettingsFragment.setOverlay(true);
        networkNotificationSettingsFragment.setIsBottomBarAllowed(false);
        networkNotificationSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(networkNotificationSettingsFragment);
    }

    public void showAlertSettingsFragment() {
        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();
        alertSettingsFragment.setOverlay(true);
        alertSettingsFragment.setIsBottomBarAllowed(false);
        alertSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(alertSettingsFragment);
    }

    public void showManageSubscriptionFragment() {
        ManageSubsriptionsFragment manageSubsriptionsFragment = new ManageSubsriptionsFragment();
        manageSubsriptionsFragment.setOverlay(true);
        manageSubsriptionsFragment.setIsBottomBarAllowed(false);
        manageSubsriptionsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(manageSubsriptionsFragment);
    }

    public void showManagePostNotificationsFragment(String appInstanceID, String resourceID, int selectedNetworkBitPosition, boolean muteAllNotifications) {
        ManageNotificationsForPostFragment manageNotificationsForPostFragment = new ManageNotificationsForPostFragment();
        manageNotificationsForPostFragment.setOverlay(true);
        manageNotificationsForPostFragment.setIsBottomBarAllowed(false);
        manageNotificationsForPostFragment.setAnimationType(FragmentAnimationType.BottomSlide);

        Bundle args = new Bundle();
        args.putString("appInstanceId", appInstanceID);
        args.putString("resourceId", resourceID);
        // The bit position is stored under the key "notificationSettings", not under its own name.
        args.putInt("notificationSettings", selectedNetworkBitPosition);
        args.putBoolean("mute", muteAllNotifications);
        manageNotificationsForPostFragment.setArguments(args);

        addAndShowFragmentInTab(manageNotificationsForPostFragment);
    }

    public void showAboutFragment() {
        AboutFragment aboutFragment = new AboutFragment();
        aboutFragment.setOverlay(true);
        aboutFragment.setIsBottomBarAllowed(false);
        aboutFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(aboutFragment);
    }


    public static void openNewPost(ShareBase shareBase) {
        // Ignored when the application is not in a valid state.
        if (isApplicationInValidState()) {
            context.openNewPostDirectedTo(shareBase, null);
        }
    }

    public static void scrollTop() {
        // Ignored when the application is not in a valid state.
        if (isApplicationInValidState()) {
            context.goHome();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "Destroying Main activity");
        commentSnippetHighlightHandlerWebView = null;
        ImageLoader.getInstance(this, getResources()).destroy();
        isFromIntent = false;
        if (threadExecutor != null) {
            threadExecutor.shutdownNow();
        }
        StatusBarNotification.getInstance(this).persist(this);
        CookieManager.getInstance().removeSessionCookie();
        // Drop pending header and tab bar refresh posts so they cannot run after the activity is
        // gone.
        headerBartimer.removeCallbacksAndMessages(null);
        tabBartimer.removeCallbacksAndMessages(null);
        headerBarRunnable = null;
        tabBarRunnable = null;
        unregisterConnectionReceiver();

        // Chat state is torn down only when no call service is running, so an active call keeps
        // its chat session.
        if (mChatsFragment != null && mChatsFragment.isAdded() && !isCallServiceRuning(ConvoCallService.class)) {
            mChatsFragment.logoutPerformed();
        }

        if (mNotificationFragment != null && mNotificationFragment.isAdded()) {
            mNotificationFragment.logoutPerformed();
        }

        // A fresh map, not clear(), so any list still held elsewhere is detached from the new
        // stacks.
        fragmentsStack = new HashMap<String, List<Fragment>>();
        if (mMainService != null) {
            // unbindService throws IllegalArgumentException if the connection was never bound.
            // That case is logged and ignored.
            try {
                unbindService(mMainServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "Unbinding didn't work as most probably it was never registered");
            }
        }

        // Without a running call, XMPP is fully disconnected. During a call the connection stays
        // up and only the receiver is dropped.
        if (!isCallServiceRuning(ConvoCallService.class)) {
            disconnectToXMPP(true, false);
        } else {
            if (context != null && context.xmppReceiverRegistered) {
                context.unregisterReceiver();
            }
        }

        FileSelectionManager.destroy();
        CameraLauncher.destroy();

        ImageUtil.flush();
        save(R.id.btn_feedview);
        invalidateVideoCache();
        reloadneeded = false;
        // super.onDestroy runs before the core context is destroyed, so fragment teardown can
        // still use it.
        super.onDestroy();

        // The core context survives while a call is running or for SSO logins. Every factory
        // lookup is null-checked first, so a missing instance or session manager skips this step.
        if (!isCallServiceRuning(ConvoCallService.class) && ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getAppSessionManager() != null && !ConvoInstanceFactory.getInstance().getAppSessionManager().isSSoLogin()) {
            ConvoInstanceFactory.getInstance(this).destroyCoreContext();
        }
        // The location connection is unbound only while LocationService is running. Any failure is
        // printed and ignored.
        if (isServiceRunning(LocationService.class)) {
            if (serviceConnection != null) {
                try {
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Unregistering a receiver that is not registered throws. That is swallowed here.
        if (mLocationProviderChangeReceiver != null) {
            try {
                unregisterReceiver(mLocationProviderChangeReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes cached video files last modified more than 10 minutes ago. For example, at 10:30 a
     * file last modified at 10:15 is deleted, and one modified at 10:25 is kept.
     */
    private void invalidateVideoCache() {
        File videoCache = FileUtils.getVideoCachePath(this);
        if (videoCache.exists()) {
            File[] files = videoCache.listFiles();

            for (File file : files) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, -10);
                Date time = calendar.getTime();
                if (new Date(file.lastModified()).before(time)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Matches a running service by its fully qualified class name. Integer.MAX_VALUE places no cap
     * on how many services are listed.
     */
    private boolean isCallServiceRuning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        // Recent searches are saved before super.onStop. Each manager is skipped if the factory or
        // the manager is null.
        if (ConvoInstanceFactory.getInstance() != null
                && ConvoInstanceFactory.getInstance().getConvoSearchManager() != null) {
            ConvoInstanceFactory.getInstance().getConvoSearchManager().saveRecentSearches();
        }

        super.onStop();

        if (ConvoInstanceFactory.getInstance() != null
                && ConvoInstanceFactory.getInstance().getFeedManager() != null) {
            // The false argument is passed through to the feed cache update.
            ConvoInstanceFactory.getInstance().getFeedManager().updateOrClearCache(false);
        }

        if (ConvoInstanceFactory.getInstance() != null
                && ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null) {
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().saveNotifications();
        }
        isOnStop = true;
        isFromSplash = false;
        // Cancel a pending Touch ID prompt when leaving the foreground, except for SSO logins.
        if (dialogTouch != null && !ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().isSSoLogin()) {
            dialogTouch.cancelAuth();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ImageLoader.getInstance(this, getResources());

        // Register for event bus
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        // The overlay is applied before super.onPause so it is in place as the app leaves the
        // foreground.
        showWhiteOverlayIfTouchIDEnable();
        super.onPause();
        // Background time is recorded only when no Touch ID dialog exists and the login is not
        // SSO.
        if (dialogTouch == null && !ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().isSSoLogin()) {
            TouchIDPreferences.setAppTimeWentToBackground(this, System.currentTimeMillis());
        }

        // Any exception skips the remaining steps silently. If an earlier call throws,
        // mIsInForegroundMode can stay true and the banner stays visible.
        try {
            getXmppSession().paused();
            if (mFeedViewFragment != null) {
                mFeedViewFragment.appPaused();
            }
            notificationLayout.setOnClickListener(inAppOnClickListener);
            // Hide the in-app banner when pausing.
            notificationLayout.show(true, null);
            mIsInForegroundMode = false;
            SoftKeyboard.hideKeyBoard(context, null);

        } catch (Exception ignored) {
        }
    }

    protected void load() {
        // The default view is applied only when it is active, not yet applied, and enabled in the
        // current login's network settings. With no login data or no settings, neither branch
        // runs.
        if (defaultViewActive() && !defaultViewApplied && LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_default_view_enabled()) {
            // activeTabId takes the tab chosen for the saved default view.
            activeTabId = swithtoSelectedView(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view());

        } else if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && !LoginInformation.getCurrentLoginData().getNetwork_settings().is_default_view_enabled() && activeTabId > 0) {
            ((RadioButton) radioGroup.findViewById(activeTabId)).setChecked(true);

        }
    }
}

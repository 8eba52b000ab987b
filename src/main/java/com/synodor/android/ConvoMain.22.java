package com.synodor.android;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.text.style.BulletSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedActionListener;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.ResetPasswordResponse;
import com.synodor.android.model.session.SignupLoginData;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ptcl_group_member_loc.GroupLocationManager;
import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.SharePostFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.touch_id.BiometricAuthenticationManager;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;
import com.synodor.android.ui.widget.ClearableEditText;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TextViewCommentSnippet;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.workflow.WorkFlowFormFragment;
import com.synodor.android.workflow.models.FormProcess;
import com.synodor.android.workflow.models.WorkFlowFormResponse;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConvoMain extends ConvoBaseFragmentActivity
        implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback, AppSessionManagerCallback,
        ConvoLinkMovementMethodListener, FeedManagerListener,RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback, ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback,
        OnEmailActionListener

{
    private static final String LOG_TAG = ConvoMain.class.getSimpleName();
    /**
     * Process-wide flags shared by every instance. The timer in XMPPSession.paused sets
     * isInactiveForTooLong and resumed clears it.
     */
    static boolean isInactiveForTooLong = false;
    static boolean shouldSendOnlinePresence = false;
    static boolean isUiHidden = false;
    /**
     * Static handle to the current activity. openWorkFlowFragment, openWorkFormShareScreen and
     * XMPPSession dereference it, so it must be non-null when they run.
     */
    public static ConvoMain context = null;
    static boolean isFromIntent = false;

    /**
     * Read by the one-second runnable posted in XMPPSession.paused. If it is true by then, the
     * pause is dropped.
     */
    public boolean resumed;
    ScheduledExecutorService threadExecutor;
    XMPPService mMainService;


    /*Shows the dashboard hints overlay once, blocking UI interactions while it is visible*/
    private void showHintsView() {
        // Returns early when no login data exists. Past that point, network settings and, when
        // present, the pin post API link are dereferenced without null checks.
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(this).getAppSessionManager();
        LoginData loginData = appSessionManager.getLoginData();

        if (loginData == null) {
            return;
        }
        // Runs only while the overlay has not been shown and the custom theme flag matches
        // ThemeUtil.customThemeEnabled.
        if (!(LoginData.isDashboardOverLayshown(getActivity())) && (appSessionManager.getLoginData().isCustom_theme_enabled() == ThemeUtil.customThemeEnabled)) {
            if (!loginData.getNetwork_settings().isActivated_post_enabled() || loginData
                    .getPinPostApi() == null || loginData.getPinPostApi().getWelrelorLink().isEmpty()) {
                blockUiInteractions(true);
                // The shown flag is set only on this branch. When a pin post link is configured,
                // the check runs again on the next call.
                LoginData.DashboardOverLayshown(true, getActivity());
            }
        }
    }

    private boolean IsChatLeft(Chat chat) {
        // True only when this user's own participant entry in the chat has status Left.
        if (chat.participantForId(chat.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This overload always animates. Both overloads do nothing unless isApplicationInValidState
     * passes.
     */
    public static void openWorkFlowFragment(FormProcess process) {
        if (isApplicationInValidState()) {
            ConvoMain.context.openWorkFlowFragmentNewTab(process, true);
        }
    }

    public static void openWorkFlowFragment(FormProcess process, boolean isAnimating) {
        if (isApplicationInValidState()) {
            ConvoMain.context.openWorkFlowFragmentNewTab(process, isAnimating);
        }
    }

    public void openWorkFlowFragmentNewTab(FormProcess formProcess, boolean isAnimating) {
        WorkFlowFormFragment fragment = new WorkFlowFormFragment();
        // Closing always animates; the right-slide opening is applied only when isAnimating is
        // set.
        fragment.setAnimateClosing(true);
        if (isAnimating) {
            fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
        }
        fragment.setProcessObject(formProcess);
        // Opens as an overlay only for a process that already has a non-empty instance id. A null
        // or empty id opens it inline.
        fragment.setOverlay(!(formProcess.getProcessInstanceId() == null || formProcess.getProcessInstanceId().isEmpty
                ()));
        addAndShowFragmentInTab(fragment);
    }




    private LocationService locationService;

    private boolean mIsLoggedIn = false;

    private void startLocationService() {
        try {
            // Live tracking must be enabled in network settings with a value above zero. Otherwise
            // nothing starts and nothing is reported.
            if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null &&
                    LoginInformation.getCurrentLoginData().getNetwork_settings().getFeature_gpmembs_live_tracking() > 0) {
                if (PermissionUtils.hasLocationPermission(this)) {
                    // Avoids a second start while the service is already running, and skips
                    // starting while device location is off.
                    if (!isServiceRunning(LocationService.class) && LocationHelper.isLocationEnabled(this)) {
                        locationService();
                    }
                } else {
                    // Without permission the error is reported to the server and the service is
                    // not started.
                    new GroupLocationManager(ConvoMain.context)
                            .sendLocationErrorToServer("Location Permission is not granted");

                }
            }
        } catch (Exception e) {
            // Every failure here is swallowed, so startup continues without location tracking.
            e.printStackTrace();
        }
    }


    private void locationService() {
        try {
            Intent mServiceIntent = new Intent(this, LocationService.class);
            mServiceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            // Started and bound with the same intent. The start lets the service outlive this
            // binding, and unbinding alone leaves it running.
            startService(mServiceIntent);
            bindService(mServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void openWorkFormShareScreen(WorkFlowFormResponse response) {
        SharePostFragment fragment = new SharePostFragment();
        fragment.setLockedItems(null);
        fragment.setOverlay(true);
        fragment.setIsBottomBarAllowed(false);
        fragment.setWorkFlowFormResponse(response);
        // Static and unguarded, so context must already be set.
        context.addAndShowFragmentInTab(fragment);
    }


    LockedTouchIDOverlay dialogTouch;

    private void openTouchIDOverlay() {
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(this)
                && BiometricAuthenticationManager.Companion.isBiometricEnrolled(context)
                && TouchIDPreferences.isTouchIDEnableOnLogin(this) &&
                TouchIDPreferences.isTouchIDEnableOnUnlock(context) &&
                TimeUtils.isTouchIDLockedTimePassed(context) && dialogTouch == null) {


            dialogTouch = new LockedTouchIDOverlay(
                    new LockedTouchIDOverlay.DialogListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the reference here is what lets the overlay show again on
                            // the next unlock.
                            dialogTouch = null;
                        }

                        @Override
                        public void finishActivity() {
                            finish();
                        }

                    }
            );
            // Not cancelable, so back or an outside tap cannot bypass the lock. It closes only
            // through its own listener.
            dialogTouch.setCancelable(false);
            dialogTouch.show(getSupportFragmentManager(), "touchIDFragment");
        }
    }


    public void showWhiteOverlayIfTouchIDEnable() {
        if (LoginInformation.getCurrentLoginData() != null
                && BiometricAuthenticationManager.Companion.isHardWareSupported(this)
                && BiometricAuthenticationManager.Companion.isBiometricEnrolled(this)
                && TouchIDPreferences.isTouchIDEnableOnLogin(this)
                && TouchIDPreferences.isTouchIDEnableOnUnlock(context)) {
            // FLAG_SECURE keeps window content out of screenshots and the recent-apps thumbnail.
            // It is added only under the same conditions that enable biometric unlock.
            // clearSecureFlag removes it unconditionally.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void clearSecureFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private ServiceConnection serviceConnection;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Tapping outside the focused text field drops focus and hides the keyboard. Only
            // ACTION_DOWN is checked, so scrolls and drags that start inside the field are
            // unaffected.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText || v instanceof AutoCompleteTextView ||
                        v instanceof TextViewCommentSnippet) {
                    // These two widgets keep focus and the keyboard when the user taps elsewhere.
                    if (!(v instanceof MultiAutoCompleteTextView) && !(v instanceof ClearableEditText)) {
                        Rect outRect = new Rect();
                        v.getGlobalVisibleRect(outRect);
                        // Raw screen coordinates are compared with the global visible rect, so
                        // both are in screen space.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            v.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the event is reported as not consumed.
        return false;
    }

    public boolean isUserLoggedIn() {
        return mIsLoggedIn;
    }


    private void stopLocationService() {
        try {
            if (isServiceRunning(LocationService.class)) {
                // Stopping goes through startService with the stop action, so the service handles
                // its own shutdown. This runs only while the service is running.
                Intent serviceIntent = new Intent(this, LocationService.class);
                serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(serviceIntent);
                // Unbinds only when a connection object exists.
                if (serviceConnection != null) {
                    unbindService(serviceConnection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailedHashTag() {
    }

    public class XMPPSession {
        private static final String LOG_TAG = "XMPPSession";
        BulletSpan bullet;
        private static final int SESSION_TIMEOUT_MINS = 3;
        /**
         * 3 minutes * 60 * 1000 = 180000 ms of background time before the XMPP session is dropped.
         */
        private static final int SESSION_TIMEOUT_MS = SESSION_TIMEOUT_MINS * 60 * 1000;


        public void paused() {

            // Cleared even when context is null, because this runs before the null check.
            isFromIntent = false;
            if (context == null) return;

            resumed = false;

            if (!isUiHidden) {
                isUiHidden = true;
            }

            // Waits 1000 ms first, so a pause quickly followed by a resume never drops chat focus
            // or starts the timer.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed)
                        return;

                    ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
                    // Without an instance factory, the focus change and the disconnect timer are
                    // both skipped.
                    if (instanceFactory == null) return;
                    final ChatManager chatMgr = instanceFactory.getChatManager();
                    final UserManager userMgr = instanceFactory.getUserManager();

                    if (chatMgr.isAppFocused()) {
                        chatMgr.focusLost();
                    }
                    // A fresh executor is created on each pause. resumed() calls shutdownNow on
                    // it, which cancels the pending disconnect.
                    threadExecutor = Executors.newSingleThreadScheduledExecutor();
                    if (threadExecutor != null && !threadExecutor.isShutdown() && !threadExecutor.isTerminated())
                        threadExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // These flags are set before xmppSessionPaused, so anything it
                                // triggers already sees the session as inactive.
                                isInactiveForTooLong = true;
                                shouldSendOnlinePresence = false;
                                Log.i(LOG_TAG, "XMPP Session paused: disconnecting");
                                userMgr.xmppSessionPaused();
                            }
                        }, SESSION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                }
            }, 1000);
        }


        /**
         * Setting resumed makes a still-pending one-second runnable return early. shutdownNow then
         * cancels a disconnect that is already scheduled.
         */
        public synchronized void resumed(boolean surfacedFromBackgroundedState) {
            if (context == null) return;

            // isUiHidden is cleared only when surfacing from the background. A plain resume leaves
            // it set.
            if (surfacedFromBackgroundedState && isUiHidden) {
                isUiHidden = false;
            }

            resumed = true;

            if (threadExecutor != null) {
                threadExecutor.shutdownNow();
            }

            isInactiveForTooLong = false;
            ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
            final UserManager userMgr = instanceFactory.getUserManager();

            User currentUser = userMgr.getThisUser();
            XMPPService mainService = mMainService;
            if (currentUser != null) {
                // The status check only decides the log line. connectToXMPP is called for every
                // non-null current user.
                if (mainService != null && (mainService.getConnectionStatus() == 1 || mainService.getConnectionStatus() == 5)) {
                    Log.d(LOG_TAG, "XMPP Session resumed: connecting");
                }
                connectToXMPP(currentUser);
            }
            userMgr.xmppSessionResumed(surfacedFromBackgroundedState);

            final ChatManager chatMgr = instanceFactory.getChatManager();
            // Focus is regained only on return from the background, while focus is not already
            // held and XMPP is connected.
            if (surfacedFromBackgroundedState && !chatMgr.isAppFocused() && instanceFactory.isXMPPConnected()) {
                chatMgr.focusGained();
            }
        }
    }

    public enum Tab {
        NewsFeed, Chats, Search, Notifications, Compose, Stared;
        public static final String TAB_TAG_VIEW_FEEDS = "VIEW_FEEDS";
        public static final String TAB_TAG_VIEW_CHATS = "VIEW_CHATS";
        public static final String TAB_TAG_VIEW_SEARCH = "VIEW_SEARCH";
        public static final String TAB_TAG_VIEW_COMPOSE = "VIEW_COMPOSE";
        public static final String TAB_TAG_VIEW_NOTIFICATIONS = "VIEW_NOTIFICATIONS";
        public static final String TAB_TAG_VIEW_STARRED = "VIEW_STARRED";

        public static Tab getTabFromTabTag(String tabTag) {
            // A null or unrecognised tag yields NewsFeed.
            Tab selectedTab = NewsFeed;

            if (tabTag == null) {
                return selectedTab;
            }

            // Matching ignores case, so "view_chats" selects Chats.
            tabTag = tabTag.toUpperCase();


            switch (tabTag) {
                case TAB_TAG_VIEW_CHATS:
                    selectedTab = Chats;
                    break;
                case TAB_TAG_VIEW_SEARCH:
                    selectedTab = Search;
                    break;
                case TAB_TAG_VIEW_FEEDS:
                    selectedTab = NewsFeed;
                    break;
                case TAB_TAG_VIEW_COMPOSE:
                    selectedTab = Compose;
                    break;
                case TAB_TAG_VIEW_NOTIFICATIONS:
                    selectedTab = Notifications;
                    break;
                case TAB_TAG_VIEW_STARRED:
                    selectedTab = Stared;
                    break;
                default:
                    break;
            }

            return selectedTab;
        }

        private static String getTabTag(Tab tab) {
            // Any tab without its own case maps to VIEW_FEEDS. This mirrors getTabFromTabTag, so
            // tag-to-tab-to-tag round-trips.
            String tabTag = TAB_TAG_VIEW_FEEDS;
            switch (tab) {
                case Chats:
                    tabTag = TAB_TAG_VIEW_CHATS;
                    break;
                case Search:
                    tabTag = TAB_TAG_VIEW_SEARCH;
                    break;
                case Compose:
                    tabTag = TAB_TAG_VIEW_COMPOSE;
                    break;
                case Notifications:
                    tabTag = TAB_TAG_VIEW_NOTIFICATIONS;
                    break;
                case Stared:
                    tabTag = TAB_TAG_VIEW_STARRED;
                    break;
                default:
                    break;
            }
            return tabTag;
        }
    }


    @Override
    public void OnDefaultViewImplementedFailed(DefaultViewRequestModel defaultViewModel) {

    }


    public interface SearchedQueryDataObjectListener {
        void pass(SearchQueryItem obj, boolean isReadMore);
    }

    /**
     * Adapts feed callbacks to the activity's long openDetailViewWithFeedItem overload, filling
     * unused arguments with null or false.
     */
    private class FeedActionListenerImpl implements FeedActionListener {
        @Override
        public void openCommentPanelWithFeedItem(FeedItem feedItem, String feedInfo, boolean highlight,
                                                 String feedType, String postId, boolean isFromDeepLink) {
            openDetailViewWithFeedItem(feedItem, highlight, feedType, postId,
                    null, isFromDeepLink);
        }

        public void openDetailViewWithFeedItem(FeedItem feedItem, boolean highlight, String feedType,
                                               String postId, DetailFragment.AnimationData animationData,
                                               boolean isFromDeepLink) {
            // Passes 3 in the slot the other overload fills with showQuickReplyPosition.
            ConvoMain.this.openDetailViewWithFeedItem(feedItem, null, highlight, feedType, postId,
                    null, null, animationData, isFromDeepLink, false, null, null,
                    false, false, false, null, 3, null, null, false);
        }

        @Override
        public void openDetailViewWithFeedItem(FeedItem feedItem, boolean scrollToBottom,
                                               boolean highlightPost, String feedType, String feedSource,
                                               DetailFragment.AnimationData animationData,
                                               boolean isCommentEdit, boolean isForReply,
                                               OnclickReplyOptionListener replyOptionListener,
                                               int showQuickReplyPosition, String openingContext) {
            ConvoMain.this.openDetailViewWithFeedItem(feedItem, null,
                    highlightPost, feedType, feedSource,
                    null, null, animationData, false,
                    false, null, null,
                    scrollToBottom, isCommentEdit, isForReply, replyOptionListener, showQuickReplyPosition, openingContext, null, false);
            // The opened-post event is sent only from this overload. The comment-panel path above
            // does not send it.
            MixPanelEventSender.sendOpenedPost("NewsFeed");
        }


        @Override
        public void showFeedMenu(FeedItem feedItem, Callback onull, OnclickReplyOptionListener replyOptionListener) {
            ConvoMain.this.showFeedMenu(feedItem, onull, replyOptionListener);
        }

        @Override
        public void openLikesFragment(DetailResponse likeData, List<String> userIds, boolean isItem, String feedId, String feedType, FeedItem feedItem) {
            ConvoMain.this.openLikesFragment(likeData, userIds, isItem, feedId, feedType, feedItem, null);
        }

        @Override
        public void startChatWithSearch(HashMap<String, Object> obj) {
            // Always forwards true as the second argument.
            ConvoMain.startChatWithSearch(obj, true);
        }

        @Override
        public void openGalleryWithFeedItem(FeedItem feedItem, String imageUrl, int[] startingDimens,
                                            boolean isZoomOut, GalleryFragment.PositionRectProvider positionRectProvider) {
            // An empty string, not null, is passed as the last argument.
            ConvoMain.this.openGalleryWithFeedItem(feedItem, imageUrl, startingDimens, isZoomOut,
                    null, null, null, positionRectProvider, "");
        }



    }


    @Override
    public void handleIsThreadLink(TextView textView, String link, boolean isThreadLink) {

    }

    @Override
    public void handleIsReplyLink(TextView textView, String link) {

    }

    @Override
    public void handleIsReplyEmailLink(TextView textView, String link){


    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLoadingConversations(DetailResponse response) {

    }

    @Override
    public void chatTitleUpdated(ChatManager manager, Chat chat) {

    }

    @Override
    public void chatIconUpdated(ChatManager manager, Chat chat) {

    }

    @Override
    public void receivedAcksInGroupChat(ChatManager manager, Chat chat, List<ChatParticipant> pendingParticipants) {

    }

    @Override
    public void chatLoadFailed(ChatManager manager, String errorMessage) {
    }

    public Context getContext() {
        return this;
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public static void openChatImage(String imageLocalPath, String downloadUrl, String thumbnailUrl, String convoUrl) {

    }

    public void openChatImageInFeed(String imageLocalPath, String downloadUrl, String thumbnailUrl) {

    }

    public void openGalleryErrorLayout() {

    }

    @Override
    public void onFragmentResult(Fragment fragment, Object requestCode, Object resultObject, boolean isBackAllowed,
                                 boolean hasResultData) {

    }

    @Override
    public void onDetailUpdatedOnPollResponse(FeedManager feedPollMgr, DetailResponse detail, String postId) {

    }

    @Override
    public void onConversationStatusLoaded(String convoId, PostCommentStatusResponseData statusObj) {

    }

    @Override
    public void onLikeUsersLoaded(String feedItemId, ArrayList<String> likeUsersList) {

    }

    @Override
    public void onPasswordChanged() {

    }

    @Override
    public void onPasswordChangeFailure(ResetPasswordResponse resetPasswordResponse) {

    }

    @Override
    public void currentSearchDataUpdated(List<Object> listData) {

    }

    @Override
    public void onSearchDataUpdated() {

    }

    @Override
    public void onSearchQueryCommitted() {

    }

    @Override
    public void feedItemsChanged() {

    }

    @Override
    public void feedItemsReceivedOnLogin(List<FeedItem> groupResources,
                                         Map<String, User> userMap,
                                         Map<String, Group> groupMapping, List<PinnedContent> pinnedContents) {

    }

    @Override
    public void onDefaultViewLoadSuccess(DefaultViewCallback caller, DefaultViewListModel model) {

    }

    @Override
    public void onTrendsLoadError(DefaultViewCallback caller, DefaultViewListModel model) {

    }

    @Override
    public void NeverAskAgain(int requestCode) {

    }

    @Override
    public void onAcceptUsagePolicy(boolean isPolicyAccepted, boolean isInNotificationTab) {

    }

    @Override
    public void onNotificationLoadingStateChanged(boolean isNotificationLoading) {

    }

    /* Bridge exposed to the login web view to pass the entered credentials */
    class JavaScriptInterface{
        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public void setUserLoginInfo(String signupLoginDataJson){

            // Expects a JSON object carrying userEmail, userPassword and userAccount.
            SignupLoginData signupLoginData=JSONParserUtils.getSpecialGsonParser().fromJson(signupLoginDataJson, SignupLoginData.class);

            Log.d(LOG_TAG,"setUserLoginInfo signupLoginData.userEmail"+signupLoginData.userEmail);

            Log.d(LOG_TAG,"setUserLoginInfo signupLoginData.userAccount"+signupLoginData.userAccount);
            webViewLoginCredentials(signupLoginData.userEmail,signupLoginData.userPassword,signupLoginData.userAccount);
        }
    }
}

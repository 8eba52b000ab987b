package com.synodor.android;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.models.ConvoMainWantsCallState;
import com.synodor.android.native_call.widgets.CallTimerTextView;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.chat.ChatSettingsGroupFragment;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.model.ChatMatches;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.greenrobot.eventbus.EventBus;

/**
 * Main tabbed activity. Each tab holds its own stack of fragments.
 */
public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback,
        ConvoSearchManagerCallback, AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener,
        RTCNotificationManagerDelegate, PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener
{

    private final static String LOG_TAG = ConvoMain.class.getSimpleName();
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    public static RadioButton btn_feedview;
    static boolean shouldSendOnlinePresence = false;
    /**
     * Stacks are keyed by tab tag, and each list's last element is that tab's top fragment.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<String, List<Fragment>>();
    public static int currentViewIndex = 0;
    public static String currentSelectedTabTag = "VIEW_FEEDS";
    /**
     * Remember the current state if in foreground mode. This will prevent from
     * calling this activity methods as this is backgrounded and might fail.
     */
    private static boolean mIsInForegroundMode = true;
    /**
     * Whether the current intent should be started again on the next resume.
     */
    private static boolean restartIntentOnResume = false;
    private static int keyboardHeight = 0;
    private static boolean keyboardVisible = false;
    /**
     * -1 means no baseline has been measured yet. Both values are static, so they outlive this
     * instance.
     */
    private static int firstTabBarLocationPortrait = -1;
    private static int firstTabBarLocationLandscape = -1;
    public static boolean isRestartingAfterKilledByOS = false;
    /**
     * Static entry points reach the activity through this. null means no instance is available.
     */
    public static ConvoMain context = null;
    private static boolean cameraDone = false;
    private int handleOrientationAfterResumeCounter = 0;
    /**
     * The feed view, created once when needed.
     */
    private ConvoWebViewFragment mFeedViewFragment = null;
    /**
     * The chat window opened from a search.
     */
    private ChatWindowFragment mChatWindowFragment = null;
    Runnable tabBarRunnable = null;
    LeftPanelSettingsFragment leftPanelSettingsFragment = null;
    private Handler tabBartimer;
    private NewPostFragment currentNewPostfragment;
    private int containerViewOriginalHeight;

    // Call Strip (Native Calls)
    private FrameLayout call_strip;
    private CallTimerTextView call_timer_topbar;
    LockedTouchIDOverlay dialogTouch;
    private boolean isOnStop;
    public boolean isFromSplash;
    private boolean isPollSelected;
    private boolean cameraActivityRunning;
    private boolean frontCamera;
    private FeedActionListenerImpl feedActionListener;
    public ArrayList<String> permissionsArray;
    PermissionUtilsMap permissionUtils;

    @Override
    protected void onResume()
    {
        super.onResume();
        clearSecureFlag();

        EventBus.getDefault().post(new ConvoMainWantsCallState());

        ConvoMain.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Allows the layout observer to re-run onConfigurationChanged at most twice after this
        // resume.
        handleOrientationAfterResumeCounter = 2;

        // Send own presence again after resuming.
        shouldSendOnlinePresence = true;

        CookieSyncManager.getInstance().startSync();

        adjustOnConfigurationChanged();

        getXmppSession().resumed(true);

        load();

        mIsInForegroundMode = true;

        // After an OS-kill restart, feed polling, the intent restart and the camera restart are
        // skipped for one resume, and the flag is cleared.
        if (!isRestartingAfterKilledByOS)
        {
            pollForFeedOnUiThread();

            if (restartIntentOnResume)
            {
                Intent intent = getIntent();
                // Restart the intent only once.
                restartIntentOnResume = false;

                startNewIntent(intent, true);
            }

            if (cameraActivityRunning) {
                startCameraActivity(frontCamera, isPollSelected);
            }
        }
        else
        {
            isRestartingAfterKilledByOS = false;
        }

        // Cleared after the camera may have been restarted above, so the restart happens at most
        // once per stop.
        cameraActivityRunning = false;
        isOnActivityResult = false;

        if (ConvoMain.isLoggedIn()) {
            RateAppHandler.appLaunched(context);
        }
        // The call strip is hidden and its timer reset whenever ConvoCallService is not running.
        if (!isServiceRunning(ConvoCallService.class)) {
            call_strip.setVisibility(View.GONE);
            call_timer_topbar.setMBase(-1L);
        }

        // An existing overlay is resumed after onStop. Otherwise a new one opens only for a
        // logged-in, non-SSO session that did not come from the splash screen or a share intent
        // and has no login status recorded.
        if (dialogTouch != null && isOnStop) {
            dialogTouch.resume();
        } else if (LoginInformation.getCurrentLoginData() != null 
                && !TouchIDPreferences.getLoginStatus(getContext()) 
                && dialogTouch == null 
                && !isShareAction(this.getIntent())
                && !isFromSplash
                && !ConvoInstanceFactory.getInstance(context).getAppSessionManager().isSSoLogin()) {
            openTouchIDOverlay();
            isOnStop = false;
        }
        // The login status is cleared on every resume, so the next resume opens the overlay unless
        // the status is set again in between.
        TouchIDPreferences.setLoginStatus(getContext(), false);
    }

    public void dismissReel() {
        if (mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
            mFeedViewFragment.showReel(false);
        }
    }


    public ExecutorService getThreadPool()
    {
        return mThreadPool;
    }

    private boolean isOnActivityResult = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        isOnActivityResult = true;

        // Results for request code 10010 go to EditProfileFragment when it is on top, and
        // otherwise to the left panel. The return keeps FileSelectionManager from also handling
        // them. This applies only when the left panel exists.
        if (requestCode == 10010 && leftPanelSettingsFragment != null) {
            if (getLastFragment() instanceof EditProfileFragment) {
                getLastFragment().onActivityResult(requestCode, resultCode, data);
            } else
                leftPanelSettingsFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 10020 && getLastFragment() instanceof ChatSettingsGroupFragment) {
            Fragment fragment = getLastFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        // && binds tighter than ||, so this reads as "no camera running, or camera running and
        // done".
        if (!cameraActivityRunning || cameraActivityRunning && cameraDone) {
            cameraActivityRunning = false;
            FileSelectionManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }

        // The permission check is repeated for request code 2000 unless the result was cancelled.
        if (requestCode == 2000 && resultCode != RESULT_CANCELED) {
            permissionUtils.check_permission(permissionsArray, "Need GPS permission for getting your location", 1);
        }
    }

    /**
     * Creates the feed view fragment if it does not exist yet and selects the
     * feed view.
     */
    private void setStateForFeedViewToForeground() {

        // The fragment is created once. Its listeners are set only at creation.
        if (mFeedViewFragment == null) {

            mFeedViewFragment = new ConvoWebViewFragment();
            mFeedViewFragment.setFeedActionListener(feedActionListener);
            mFeedViewFragment.setConvoLinkMovementMethodListener(this);
            mFeedViewFragment.setFeedManagerListenerMain(this);
        }

        currentViewIndex = 0;
    }

    private int currentFeedViewState = 0;

    public void showBottomBar(final boolean show, boolean forcedToShow) {
        showBottomBar(show, 0, forcedToShow);
    }

    public void showBottomBar(final boolean show)
    {
        showBottomBar(show, 0, false);
    }

    public void showBottomBar(final boolean show, int delay, boolean forcedToShow) {

        // This returns early when the bar is already in the requested state. INVISIBLE matches
        // neither case and falls through.
        if (((radioGroup.getVisibility() == View.VISIBLE) && show) || ((radioGroup.getVisibility() == View.GONE) && !show))
        {
            return;
        }

        List<Fragment> fragmentsStackTmp = fragmentsStack.get(currentSelectedTabTag);
        // This proceeds only when the current tab's stack has fragments, or when the caller forces
        // it. The top fragment is the list's last element.
        if(fragmentsStackTmp != null && fragmentsStackTmp.size() > 0 || forcedToShow) {
            final ConvoBaseFragment fragment = (ConvoBaseFragment)fragmentsStackTmp.get(fragmentsStackTmp.size() - 1);

            if (!forcedToShow && fragment == null) {
                return;
            }

            // A top fragment that disallows the bar blocks showing it but never blocks hiding it.
            if (show && !fragment.isBottomBarAllowed()) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // This is checked when the runnable runs rather than when it is posted,
                    // because a delayed run may come after the activity left the foreground.
                    if (mIsInForegroundMode) {
                        if (show) {
                            // Alpha is zeroed before the views become visible, so the fade below
                            // starts from transparent instead of flashing at full opacity.
                            radioGroup.setAlpha(0);
                        }
                        if (show && unreadNotificationCount > 0) {
                            notificationCountTV.setAlpha(0.0f);
                        }

                        if (show && unreadCount > 0) {
                            unreadCountTV.setAlpha(0.0f);
                        }

                        if (show && unreadFeedCount > 0) {
                            feedCountTV.setAlpha(0.0f);
                        }

                        if (show && radioGroup.getVisibility() == View.GONE) {
                            radioGroup.setVisibility(View.VISIBLE);
                        } else if (!show) {
                            radioGroup.setVisibility(View.GONE);
                        }

                        if (unreadCount > 0) {
                            ConvoMain.this.unreadCountTV.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            ConvoMain.this.unreadCountTV.setVisibility(View.GONE);
                        }

                        if (unreadNotificationCount > 0) {
                            ConvoMain.this.notificationCountTV.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            ConvoMain.this.notificationCountTV.setVisibility(View.GONE);
                        }

                        if (unreadFeedCount > 0) {
                            ConvoMain.this.feedCountTV.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            ConvoMain.this.feedCountTV.setVisibility(View.GONE);
                        }

                        if (show) {
                            ObjectAnimator tabAnim = ObjectAnimator.ofFloat(radioGroup, View.ALPHA, 0f, 1f);
                            ObjectAnimator unreadCountAnim = ObjectAnimator.ofFloat(unreadCountTV, View.ALPHA, 0f, 1f);
                            ObjectAnimator notficationCountAnim = ObjectAnimator.ofFloat(notificationCountTV, View.ALPHA, 0f, 1f);
                            ObjectAnimator feedCountAnim = ObjectAnimator.ofFloat(feedCountTV, View.ALPHA, 0f, 1f);

                            DecelerateInterpolator interpolator = new DecelerateInterpolator();
                            AnimatorSet set = new AnimatorSet();
                            set.setInterpolator(interpolator);
                            // The tab bar and all three badges fade in together over 300 ms.
                            set.setDuration(300);
                            set.playTogether(tabAnim, unreadCountAnim, notficationCountAnim, feedCountAnim);
                            set.start();
                        }

                        // The top fragment is told the visibility the bar actually ended up with.
                        Fragment lastFragment = getLastFragment();
                        if (lastFragment instanceof ConvoBaseFragment)
                        {
                            ((ConvoBaseFragment) lastFragment).onBottomBarVisibilityChanged(radioGroup.getVisibility() == View.VISIBLE);
                        }
                    }
                }
            };

            // At most one delayed runnable is pending. Any call cancels the previous one, so the
            // latest request wins.
            if (tabBarRunnable != null) {
                tabBartimer.removeCallbacks(tabBarRunnable);
                tabBarRunnable = null;
            }

            if (delay > 0) {
                tabBarRunnable = runnable;
                tabBartimer.postDelayed(runnable, delay);
            } else
                ConvoMain.this.runOnUiThread(runnable);
        }
    }

    public void showKeyboard(final boolean show) {
        if (mIsInForegroundMode) {
            ConvoMain.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        SoftKeyboard.showKeyBoard(ConvoMain.this.getActivity(), ConvoMain.this.getCurrentFocus());
                    } else {
                        SoftKeyboard.hideKeyBoard(ConvoMain.this.getActivity(), ConvoMain.this.getCurrentFocus());
                    }
                }
            });

        }
    }

    /**
     * Static entry points do nothing while no ConvoMain instance is held in context.
     */
    public static void startChatWithSearch(Map<String, Object> searchChatObject) {
        if (context != null) {
            context.startChatWindowWithSearch(searchChatObject);
        }
    }

    public void startChatWindowWithSearch(Map<String, Object> searchChatObject) {
        startChatWindowWithSearch(searchChatObject, false);
    }

    /**
     * present is true here, so the chat window opens without its opening animation.
     */
    public static void startChatWithSearch(HashMap<String, Object> searchChatObject, boolean animation) {
        if (context != null) {
            context.startChatWindowWithSearch(searchChatObject, animation, true);
        }
    }

    public void startChatWindowWithSearch(Map<String, Object> searchChatObject, boolean animation) {
        startChatWindowWithSearch(searchChatObject, animation, false);
    }

    public void startChatWindowWithSearch(Map<String, Object> searchChatObject, boolean animation, boolean present) {

        // Clearing the Chats stack first leaves only this chat window in that tab. The field keeps
        // it so updateChatWindowSearch can pass matches on.
        clearTabStack(Tab.Chats, false);

        mChatWindowFragment = new ChatWindowFragment();

        // remove animation for refreshing chat from search
        if (present) {
            mChatWindowFragment.setShouldAnimateOpening(false);
        }

        mChatWindowFragment.setSearchChatObject(searchChatObject);
        // The destination is the tab active before switching to Chats.
        mChatWindowFragment.setClosingFragmentDestinationTab(getCurrentTab());

        addAndShowFragmentInSelectedTab(mChatWindowFragment, Tab.Chats);

        changeActiveView(Tab.Chats, false);
    }

    public void updateChatSearch(ChatMatches matches) {
        Log.v(LOG_TAG, "updateChatSearch" + matches.toString());

        if (context != null) {
            context.updateChatWindowSearch(matches);
        } else Log.e(LOG_TAG, "updateChatSearch: context = " + context);
    }

    public void updateChatWindowSearch(ChatMatches matches) {
        Log.v(LOG_TAG, "updateChatWindowSearch" + matches.toString());

        if (mChatWindowFragment != null) {

            mChatWindowFragment.updateMatches(matches);
        } else Log.e(LOG_TAG, "updateChatWindowSearch: mChatWindowFragment = " + mChatWindowFragment);
    }

    public void setTabBarState(final int state) {
        if (mIsInForegroundMode) {
            ConvoMain.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This acts only while the feed view index is selected and the state changed.
                    // State 0 checks the feed button and 1 checks the search button. Any other
                    // value is only recorded.
                    if (currentViewIndex == 0 && currentFeedViewState != state) {

                        currentFeedViewState = state;

                        switch (state) {
                            case 0:
                                RadioButton btn_feedview = (RadioButton) radioGroup.findViewById(R.id.btn_feedview);
                                btn_feedview.setChecked(true);
                                break;
                            case 1:
                                RadioButton btn_search = (RadioButton) radioGroup.findViewById(R.id.btn_searchview);
                                btn_search.setChecked(true);
                                break;
                        }
                    }
                }
            });
        }
    }

    int prevViewHeight = 0;

    /**
     * Update the tabbar positionings for keyboard hidding detection.
     */
    private void updateTabbarLocations(Rect bounds) {

        // Both baselines are recorded once, from the first measurement taken while the tab bar is
        // visible. Both orientations are derived from that single measurement.
        if (firstTabBarLocationPortrait == -1 && radioGroup != null && radioGroup.getVisibility() == View.VISIBLE) {

            int top = bounds.top;
            // For bounds (0, 1776, 1080, 1920) this gives 1080 - 144 = 936.
            int topLandscape = bounds.width() - bounds.height();

            // The measured top belongs to the current orientation, and the width-minus-height
            // estimate goes to the other one.
            if (UIUtils.isPortrait()) {
                firstTabBarLocationPortrait = top;
                firstTabBarLocationLandscape = topLandscape;

                // Not perfect but good enough!
                if (DeviceUtils.isTablet()) {
                    // On tablets the landscape baseline is moved up by 48 dp.
                    firstTabBarLocationLandscape -= UnitConversionUtils.dipToPixels(ConvoMain.this, 48);
                }
            } else {
                firstTabBarLocationPortrait = topLandscape;
                firstTabBarLocationLandscape = top;
            }
        }
    }

    public void keyboardObserver(int containerViewId, int layoutRelativeView) {
        final View containerView = ConvoMain.this.findViewById(containerViewId);
        final View tabbarView = ConvoMain.this.findViewById(R.id._navbar);

        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is captured on the first layout that reports a nonzero value. While
                // the container still measures 0, this retries on every layout.
                if (containerViewOriginalHeight == 0)
                    containerViewOriginalHeight = containerView.getHeight();

                int[] loc = new int[2];
                if (firstTabBarLocationPortrait == -1)
                {
                    tabbarView.getLocationOnScreen(loc);
                    Rect bounds = new Rect();
                    tabbarView.getGlobalVisibleRect(bounds);
                    updateTabbarLocations(bounds);
                }

                // On orientation restart.
                if (handleOrientationAfterResumeCounter > 0) {

                    if (prevViewHeight != containerView.getHeight()) {
                        handleOrientationAfterResumeCounter--;
                        ConvoMain.this.onConfigurationChanged(ConvoMain.this.getResources().getConfiguration());
                    }
                }

                ConvoBaseFragment fragment = null;
                if (getLastFragment() instanceof ConvoBaseFragment) {
                    fragment = (ConvoBaseFragment)getLastFragment();
                    // The prevent flag is reset on every layout pass, so a fragment's request to
                    // keep the bar only lasts until the next layout.
                    fragment.setPreventHidingBottomBarOnKeyboardDismiss(false);
                    fragment.onKeyboardVisibilityChanged(keyboardVisible);

                    if (fragment.isBottomBarAllowed() && (currentNewPostfragment == null || !currentNewPostfragment.isVisible())) {
                        // The keyboard height is estimated as the space the container lost. For
                        // example, an available height of 1920 px and a container of 1200 px gives
                        // 720. Since 720 > 300 and the screen is portrait, the bottom bar is
                        // hidden.
                        keyboardHeight = DeviceUtils.getAvailableAppHeight() - containerView.getHeight();

                        if (keyboardHeight > 300 && UIUtils.isPortrait())
                            showBottomBar(false);
                        else
                            showBottomBar(true, false);
                    }
                }

                // Keyboard detection runs only once the tab bar baseline is known. A tab bar drawn
                // higher on screen than its recorded baseline for the current orientation is taken
                // to mean the keyboard is shown.
                if (firstTabBarLocationPortrait != -1)
                {
                    if (prevViewHeight != containerView.getHeight()) {
                        tabbarView.getLocationOnScreen(loc);
                        Rect bounds = new Rect();
                        tabbarView.getGlobalVisibleRect(bounds);

                        // Recording the height here makes later layout passes with an unchanged
                        // height skip detection. The orientation handling above compares against
                        // this value as well.
                        prevViewHeight = containerView.getHeight();
                        // Detection is skipped while the feed view is both visible and the top
                        // fragment.
                        if (!mFeedViewFragment.isVisible() || getLastFragment() != mFeedViewFragment) {

                            if ((UIUtils.isPortrait() && loc[1] < firstTabBarLocationPortrait) || (!UIUtils.isPortrait() && loc[1] < firstTabBarLocationLandscape)) {
                                keyboardVisible = true;
                                Fragment lastFragment = getLastFragment();
                                if (fragment != null && !fragment.preventHidingBottomBarOnKeyboardDismiss())
                                    fragment.onKeyboardVisibilityChanged(keyboardVisible);
                                SoftKeyboard.setIsKeyboardShown(true);
                            } else {
                                keyboardVisible = false;
                                if (getLastFragment() instanceof ConvoBaseFragment) {
                                    ConvoBaseFragment finalFragment = (ConvoBaseFragment)getLastFragment();
                                    finalFragment.setPreventHidingBottomBarOnKeyboardDismiss(false);
                                    finalFragment.onKeyboardVisibilityChanged(keyboardVisible);

                                    if (finalFragment.isBottomBarAllowed() && (currentNewPostfragment == null || !currentNewPostfragment.isVisible())) {
                                        keyboardHeight = DeviceUtils.getAvailableAppHeight() - containerView.getHeight();

                                        if (keyboardHeight > 300 && UIUtils.isPortrait())
                                            showBottomBar(false);
                                        else
                                            showBottomBar(true, false);

                                    }
                                }
                                SoftKeyboard.setIsKeyboardShown(false);
                            }
                        }
                    }
                }
                else
                {
                    // Until a baseline exists, only the keyboard height estimate is refreshed.
                    keyboardHeight = DeviceUtils.getAvailableAppHeight() - containerView.getHeight();
                }
            }
        });
    }

    /**
     * Returns the last estimate, shared across instances. It is 0 until the first layout pass.
     */
    public static int getKeyboardHeight() {
        return keyboardHeight;
    }
}
